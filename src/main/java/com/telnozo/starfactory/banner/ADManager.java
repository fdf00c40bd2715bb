/*
 * Refreshes and serves the splash ad image. loadAD() asks ShowDataUtilsVolley for the splash list.
 * When the list has items, it loads the first item's image1 through the image loader and writes it
 * to a file in the app's files directory; an empty answer deletes that file, and an error leaves
 * it in place. getADBitmap() decodes whatever file is there, so a newly fetched image shows on a
 * later call.
 */
package com.telnozo.starfactory.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.RecommendModel;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps the splash ad: loadAD() fetches the current ad (recommend list 999) and stores its image
 * in the app's files; getADBitmap() gives it to the next start. With no ad the stored one goes.
 */
public class ADManager {

    private static final String AD_FILE = "splash_ad.png";

    private static ADManager instance;

    public static synchronized ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }
        return instance;
    }

    public void loadAD() {
        // Uses the application context, which is null if this is called before
        // AppApplication.onCreate.
        final Context context = AppApplication.appContext;
        ShowDataUtilsVolley.loadShowAndMovieBannerList(RecommendModel.SPLASH_CODE, context,
                new VolleyRequest.IVolleyResListener<RecommendModel>() {
                    @Override
                    public void onSuccess(RecommendModel result) {
                        if (result == null || result.result == null || result.result.items == null
                                || result.result.items.isEmpty()) {
                            adFile(context).delete();
                            return;
                        }
                        // Only the first item is used; its image1 URL is loaded asynchronously and
                        // saved from the completion callback.
                        ImageLoader.getInstance().loadImage(result.result.items.get(0).image1,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                        save(context, bitmap);
                                    }
                                });
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    /** The stored ad image, or null. */
    public Bitmap getADBitmap(Context context) {
        File file = adFile(context);
        // decodeFile also returns null when the file cannot be decoded.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    private static File adFile(Context context) {
        return new File(context.getFilesDir(), AD_FILE);
    }

    private static void save(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(adFile(context));
            // PNG is lossless, so quality 100 has no effect; the file is overwritten on each save.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
