#!/usr/bin/env bash
# Unpacks the Android libraries (AARs, apklibs) that Maven copied to target/aars and builds the
# resources with Debian's aapt: R classes into target/generated-sources/r, the resource apk into
# target/resources.ap_ (read by Robolectric through com/android/tools/test_config.properties).
set -euo pipefail
base=$1; target=$2
aars=$target/aars; classes=$target/classes; r=$target/generated-sources/r
mkdir -p "$classes" "$r"
res_args=(); pkgs=()
for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for apklib in "$aars"/*.apklib; do
    [ -e "$apklib" ] || continue
    name=$(basename "$apklib" .apklib); name=${name%%.library-*}
    dir=$target/apklib/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$apklib" -d "$dir"
        # IcsLinearLayout overrides a method that is protected on API 35, and ActivitySearch uses the class itself
        find "$dir/src" -name IcsLinearLayout.java -exec sed -i -e 's/^\(\s*\)private boolean hasDividerBeforeChildAt/\1protected boolean hasDividerBeforeChildAt/' -e 's/^class IcsLinearLayout/public class IcsLinearLayout/' {} +
        # setRefreshing(true) starts a refresh as a pull does (the show lists load their first page so), as later versions do
        find "$dir/src" -name PullToRefreshBase.java -exec sed -i 's/^\(\s*\)setState(State.MANUAL_REFRESHING, doScroll);/&\n\1if (null != mOnRefreshListener) {\n\1\tmOnRefreshListener.onRefresh(this);\n\1}/' {} +
    fi
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    --extra-packages "$extra" \
    -J "$r" -F "$target/resources.ap_"
