/*
 * Captures a room screen as a bitmap, optionally writes it to a file, reads images back, and
 * rotates them. shoot draws the window's decor view, then draws over it the current frame of each
 * shown and available player TextureView at that view's position in the window, and passes the
 * result to savePic when a file is given. saveImageToGallery uses savePic before it broadcasts a
 * media scan. One getImage overload decodes a file at full size; the other shrinks it by
 * power-of-two sampling.
 */
package com.telnozo.starfactory.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.TextureView;
import android.view.View;

import com.telnozo.starfactory.v1.activity.room.overlay.VideoPlayerLiveRoom;

import java.io.File;
import java.util.Map;

/** 直播间截屏：界面加上各播放器画面，存盘、读回、旋转 */
public class ScreenshotUtil {

    /** 新截图的保存路径：外部存储 LiZhiMi/shoot/时间戳.png */
    public static String getShootFilePath() {
        // The file name is the current millisecond count, so two calls within the same millisecond
        // return the same path. Nothing is created on disk here.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiZhiMi/shoot/"
                + System.currentTimeMillis() + ".png";
    }

    /**
     * 截下 activity 的窗口；TextureView 的画面不在 View 绘制里，所以把每个播放器当前帧
     * 按它在窗口里的位置补画上去。结果同时存到 file。
     */
    public static Bitmap shoot(Activity activity, Map<String, VideoPlayerLiveRoom> players, File file,
                               int smallWidth, int smallHeight) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth();
        int h = decor.getHeight();
        // Before layout the decor view reports a zero size, and Bitmap.createBitmap throws for a
        // width or height that is not positive, so this returns null instead.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (players != null) {
            int[] decorLoc = new int[2];
            // Subtracting the decor's own window position maps each player into bitmap
            // coordinates. For example, a player at window (0, 300) with the decor at (0, 0) is
            // drawn at (0, 300).
            decor.getLocationInWindow(decorLoc);
            for (VideoPlayerLiveRoom player : players.values()) {
                TextureView tv = player == null ? null : player.mSfV;
                if (tv == null || !tv.isShown() || !tv.isAvailable()) {
                    continue;
                }
                // A TextureView that reports no size yet falls back to the caller's smallWidth and
                // smallHeight. If these are not positive either, that player is skipped.
                int tw = tv.getWidth() > 0 ? tv.getWidth() : smallWidth;
                int th = tv.getHeight() > 0 ? tv.getHeight() : smallHeight;
                if (tw <= 0 || th <= 0) {
                    continue;
                }
                // TextureView.getBitmap scales the current frame to tw by th and returns null when
                // no frame is available, so such a player is left out.
                Bitmap frame = tv.getBitmap(tw, th);
                if (frame == null) {
                    continue;
                }
                int[] loc = new int[2];
                tv.getLocationInWindow(loc);
                canvas.drawBitmap(frame, loc[0] - decorLoc[0], loc[1] - decorLoc[1], null);
            }
        }
        if (file != null) {
            savePic(bitmap, file);
        }
        return bitmap;
    }

    /** 存成 PNG，目录不存在时创建 */
    public static boolean savePic(Bitmap bitmap, File file) {
        return file != null && FileUtils.saveImage(bitmap, file.getPath());
    }

    /** 保存到 filePath 并通知相册扫描 */
    public static void saveImageToGallery(Context context, Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        // An existing file is not written again, and the scan broadcast is still sent for it. The
        // method returns without broadcasting only when the file is missing and the save fails.
        if (!file.exists() && !savePic(bitmap, file)) {
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static Bitmap getImage(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // Returns null for a missing path or file. BitmapFactory.decodeFile also returns null when
        // the file cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /** 按最大宽高缩小采样读入 */
    public static Bitmap getImage(String path, int maxWidth, int maxHeight) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample size until both dimensions fit. For example, a 4000x3000 image with
        // limits of 1080x1920 tries 1 (4000 too wide), then 2 (2000 too wide), then 4 (1000x750
        // fits), so it decodes at a quarter of the size.
        while (opts.outWidth / sample > maxWidth || opts.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        opts.inSampleSize = sample;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // A multiple of 360 returns the same instance. Any other angle returns a new bitmap and
        // leaves the input bitmap as it was.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
