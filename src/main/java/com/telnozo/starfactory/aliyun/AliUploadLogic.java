/*
 * Uploads one file with a hand-built multipart POST. startUpload() runs upload(), which streams
 * the form head, the file bytes and the closing boundary, then reads the JSON answer and pulls out
 * the URL. startUpload() turns that URL, or any exception, into the listener's success or failure
 * call, with progress calls along the way.
 */
package com.telnozo.starfactory.aliyun;

import android.content.Context;

import com.telnozo.starfactory.constants.Urls;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads a local file to the server's file store under an object key (POST bcs/file/upload,
 * multipart fields "key" and "file") and hands back the file's URL. Runs on its own thread; the
 * listener is called there.
 */
public class AliUploadLogic {

    private static final int TIMEOUT_MS = 30000;

    private final String objectKey;
    private final String localPath;
    private final AliUploadListener listener;

    public AliUploadLogic(Context context, String objectKey, String localPath, AliUploadListener listener) {
        this.objectKey = objectKey;
        this.localPath = localPath;
        this.listener = listener;
    }

    public void startUpload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = upload();
                    // A null or empty URL counts as failure, so a 200 answer with retcode 0 but no
                    // url still reaches onUploadFailed.
                    if (url != null && url.length() > 0) {
                        listener.onUploadSuccess(url);
                    } else {
                        listener.onUploadFailed("no url in the answer");
                    }
                } catch (Exception e) {
                    // String.valueOf turns an exception with no message into the text null.
                    listener.onUploadFailed(String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    private String upload() throws Exception {
        File file = new File(localPath);
        // The boundary is four dashes plus a 36-character UUID, 40 characters in all.
        String boundary = "----" + UUID.randomUUID().toString();
        String name = file.getName();
        byte[] head = ("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"key\"\r\n\r\n" + objectKey + "\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
        // The tail closes the file part and the form: 4 bytes, then the 40-byte boundary, then 4
        // more, 48 bytes in all.
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        // The file length is read once, here; for a missing file it is 0, and the FileInputStream
        // below then throws.
        long total = file.length();

        HttpURLConnection conn = (HttpURLConnection) new URL(Urls.HOST_BCS + "bcs/file/upload").openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Fixed-length mode sends without buffering the whole body, but the byte count must
            // match exactly: a 300-byte head plus a 10000-byte file plus the tail gives 10348, and
            // a file that changes size during the upload makes the request fail.
            conn.setFixedLengthStreamingMode(head.length + total + tail.length);
            OutputStream out = conn.getOutputStream();
            out.write(head);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                long sent = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    sent += n;
                    // Progress is reported after each read; for a 20000-byte file whose reads fill
                    // the buffer, the calls are 8192, 16384 and 20000.
                    listener.onProgress(sent, total);
                }
            } finally {
                in.close();
            }
            out.write(tail);
            out.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream body = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = body.read(buf)) != -1) {
                data.write(buf, 0, n);
            }
            body.close();
            JSONObject json = new JSONObject(data.toString("UTF-8"));
            // A missing retcode reads as -1, so only an explicit 0 counts as success.
            if (json.optInt("retcode", -1) != 0) {
                throw new Exception("retcode " + json.optInt("retcode", -1));
            }
            String url = json.optString("url");
            // The URL is taken from the top level first, and from result.url only when the
            // top-level one is empty.
            if (url.length() == 0 && json.optJSONObject("result") != null) {
                url = json.optJSONObject("result").optString("url");
            }
            return url;
        } finally {
            conn.disconnect();
        }
    }
}
