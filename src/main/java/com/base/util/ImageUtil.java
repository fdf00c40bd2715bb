/*
 * Small Bitmap helpers: scaling by a matrix, a bitmap filled with one colour, and a blur that
 * hands the work to ImageUtils.doBlur.
 */
package com.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.telnozo.starfactory.utils.ImageUtils;

public class ImageUtil {

    /** 按比例缩放 */
    public static Bitmap small(Bitmap bitmap, float sx, float sy) {
        // A null bitmap or any scale of zero or below returns the input as it is; otherwise sx 0.5
        // on a 200-pixel-wide bitmap gives 100 pixels, with filtering on.
        if (bitmap == null || sx <= 0 || sy <= 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 纯色图 */
    public static Bitmap createColorBitmap(int color, int width, int height) {
        // Width and height are raised to at least 1, since createBitmap rejects zero or negative
        // sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1),
                Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        return bitmap;
    }

    /** 模糊，半径按像素，原图不变 */
    public static Bitmap blurBitmap(Bitmap bitmap, Context context, int radius) {
        return ImageUtils.doBlur(bitmap, radius, false);
    }
}
