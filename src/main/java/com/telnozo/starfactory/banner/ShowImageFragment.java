/*
 * One banner page. newInstance() puts the image and link URLs in the fragment's arguments, and
 * onCreateView() builds a full-size image view from them and loads the picture with the banner
 * options. A tap opens the link in the web detail screen.
 */
package com.telnozo.starfactory.banner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.utils.Options;

/**
 * 轮播图的一页: shows one image; a tap opens the page's link, if it has one.
 */
public class ShowImageFragment extends Fragment {

    private static final String PARAM_IMAGE = "imgUrl";
    private static final String PARAM_URL = "url";

    /**
     * The values go in the arguments bundle because the system recreates fragments with the
     * no-argument constructor and restores only the arguments.
     */
    public static ShowImageFragment newInstance(String imgUrl, String url) {
        ShowImageFragment fragment = new ShowImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_IMAGE, imgUrl);
        bundle.putString(PARAM_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments both URLs are null, so a tap opens nothing.
        final String imgUrl = args == null ? null : args.getString(PARAM_IMAGE);
        final String url = args == null ? null : args.getString(PARAM_URL);
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER_CROP fills the page and trims the overflow instead of leaving bars.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, Options.getBannerListOption());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks both the link and that the fragment is still attached, since
                // getActivity() is null after detaching; the title is passed as an empty string.
                if (!TextUtils.isEmpty(url) && getActivity() != null) {
                    JumpMethod.jumpToWebDetail(getActivity(), url, "");
                }
            }
        });
        return imageView;
    }
}
