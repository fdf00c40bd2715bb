/*
 * Stand-in for the Umeng share SDK class com.umeng.socialize.media.UMImage (the SDK is not
 * served by any registry). Holds the image to share in one of the forms the app passes.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/** An image to share: a URL, a local file, a drawable resource or a bitmap. */
public class UMImage {

    private final String url;
    private final File file;
    private final int resId;
    private final Bitmap bitmap;

    public UMImage(Context context, String url) {
        this(url, null, 0, null);
    }

    public UMImage(Context context, File file) {
        this(null, file, 0, null);
    }

    public UMImage(Context context, int resId) {
        this(null, null, resId, null);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(null, null, 0, bitmap);
    }

    private UMImage(String url, File file, int resId, Bitmap bitmap) {
        this.url = url;
        this.file = file;
        this.resId = resId;
        this.bitmap = bitmap;
    }

    /** Short description of the image source, for messages. */
    @Override
    public String toString() {
        if (url != null) {
            return "url:" + url;
        }
        if (file != null) {
            return "file:" + file.getPath();
        }
        if (bitmap != null) {
            return "bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight();
        }
        return "res:" + resId;
    }
}
