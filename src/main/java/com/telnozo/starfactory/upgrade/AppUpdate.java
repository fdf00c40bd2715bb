package com.telnozo.starfactory.upgrade;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Downloads a new apk with the system DownloadManager (into Download/) and opens its installer.
 */
public class AppUpdate {

    /** The id of the running download. */
    public static long downId;

    private final Activity activity;

    public AppUpdate(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param apkName the file name under Download/
     * @param title   shown in the download notification
     */
    public void downApk(String url, String apkName, String title) throws UnsupportedEncodingException {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(apkName);
        request.setTitle(title);
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        downId = dm.enqueue(request);
    }

    /** Opens the installer for the downloaded apk. */
    public static void setupApk(Context context, File file) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = dm.getUriForDownloadedFile(downId);
        if (uri == null) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
