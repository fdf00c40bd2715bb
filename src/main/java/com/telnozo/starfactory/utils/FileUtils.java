package com.telnozo.starfactory.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** 图片文件：路径解析、系统裁剪、读写 */
public class FileUtils {

    private static final String ACTION_CROP = "com.android.camera.action.CROP";

    /** content:// 或 file:// 转成文件路径，取不到时返回 null */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** 自由比例裁剪 filePath 指向的图片，结果写到 outPath */
    public static void cropCustomImage(String filePath, int requestCode, Activity activity,
                                       String outPath) {
        if (filePath == null) {
            return;
        }
        Intent intent = cropIntent(Uri.fromFile(new File(filePath)), outPath);
        activity.startActivityForResult(intent, requestCode);
    }

    /** 按 outputX x outputY（同比例）裁剪，结果写到 outPath */
    public static void cropImage(Uri uri, int outputX, int outputY, int requestCode,
                                 Activity activity, String outPath) {
        activity.startActivityForResult(fixedCropIntent(uri, outputX, outputY, outPath), requestCode);
    }

    public static void cropImage(Uri uri, int outputX, int outputY, int requestCode,
                                 Fragment fragment, String outPath) {
        fragment.startActivityForResult(fixedCropIntent(uri, outputX, outputY, outPath), requestCode);
    }

    private static Intent fixedCropIntent(Uri uri, int outputX, int outputY, String outPath) {
        Intent intent = cropIntent(uri, outPath);
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        return intent;
    }

    private static Intent cropIntent(Uri uri, String outPath) {
        File out = new File(outPath);
        if (out.getParentFile() != null && !out.getParentFile().exists()) {
            out.getParentFile().mkdirs();
        }
        Intent intent = new Intent(ACTION_CROP);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    /** 删除目录下的文件（不删子目录本身） */
    public static void deleteAllFilesNoDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile()) {
                f.delete();
            }
        }
    }

    public static Bitmap decodeUriAsBitmap(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** 存成 PNG */
    public static boolean saveImage(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
