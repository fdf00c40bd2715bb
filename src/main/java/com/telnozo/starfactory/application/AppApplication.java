/*
 * Sets up process-wide state when the app starts. onCreate stores the instance and the application
 * context, reads the version, configures the image loader and makes the Volley queue, in that
 * order. Other classes read these through static fields and getters, and appContext stays null
 * until onCreate has run.
 */
package com.telnozo.starfactory.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * The Application: keeps the app context, the version, the image loader and the Volley queue.
 */
public class AppApplication extends Application {

    private static AppApplication instance;

    public static Context appContext;
    public static String APP_VERSION_NAME = "";
    public static int APP_VERSION_CODE;

    private static RequestQueue requestQueue;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This is the application context rather than an activity, so holding it in a static field
        // keeps no screen alive.
        appContext = getApplicationContext();
        initVersion();
        initImageLoader(this);
        initRequestQueue(this);
    }

    private void initVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            APP_VERSION_NAME = info.versionName != null ? info.versionName : "";
            APP_VERSION_CODE = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        // A loader that is already set up is destroyed first, so that init() applies this
        // configuration rather than keeping the old one.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(config);
    }

    private static synchronized void initRequestQueue(Context context) {
        if (requestQueue != null) {
            // A queue made earlier, for example by getRequestQueue() before onCreate, is stopped
            // and replaced.
            requestQueue.stop();
        }
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /** The one Volley queue of the app, made on first use. */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // Both queue methods are static synchronized and share the class lock, so this check and
        // creation cannot interleave with initRequestQueue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
