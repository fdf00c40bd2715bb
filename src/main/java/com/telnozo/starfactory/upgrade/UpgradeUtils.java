/*
 * Builds one version-check URL from the platform and the running version name. It requests that
 * URL either through Volley with a listener or by a blocking GET.
 */
package com.telnozo.starfactory.upgrade;

import android.content.Context;

import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.HttpHelperUtil;
import com.telnozo.starfactory.http.volley.VolleyRequest;

/**
 * Asks the server for the newest version of the app (GET api/get-version).
 */
public class UpgradeUtils {

    private static String url() {
        // Both methods use this URL, so the version name always rides along as the ver query
        // value.
        return Urls.HOST + "get-version?platform=android&ver=" + AppApplication.APP_VERSION_NAME;
    }

    public static void getVersionBean(Context context, VolleyRequest.IVolleyResListener<VersionBean> listener) {
        VolleyRequest.newGetRequest(context, url(), listener, null, VersionBean.class);
    }

    /** Blocking; null on failure. */
    public static VersionBean getVersionBean() {
        return (VersionBean) HttpHelperUtil.doGet(url(), VersionBean.class);
    }
}
