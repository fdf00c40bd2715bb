/*
 * Blocking HTTP helpers plus URL encoding and request-signing utilities. get and post both go
 * through request, which opens a connection, records the server clock offset from the Date header,
 * reads the body from the success or error stream, and parses the JSON envelope into a ResBean.
 * Transport failures yield null instead. The clock offset lives in static fields shared by every
 * request and read by getUtcMsServer, so server time stays unknown until some response carries a
 * Date header.
 */
package com.base.live.net;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * 同步网络请求（须在非UI线程调用）与编码工具
 */
public class NetUtil {
    private static final String TAG = "NetUtil";
    private static final int DEFAULT_TIMEOUT_MS = 10000;

    /**
     * Overwritten by each response that carries a Date header, so it tracks the most recent one.
     */
    private static long mServerOffsetMs = 0;//服务器时间减本地时间
    private static boolean mServerTimeKnown = false;

    /**
     * GET请求，参数放在url中
     *
     * @param timeoutMs 超时毫秒，0为默认
     * @return 没有响应时为null
     */
    public static ResBean get(String url, int timeoutMs) {
        return request("GET", url, timeoutMs);
    }

    /**
     * POST请求，参数放在url中
     *
     * @param timeoutMs 超时毫秒，0为默认
     * @return 没有响应时为null
     */
    public static ResBean post(String url, int timeoutMs) {
        return request("POST", url, timeoutMs);
    }

    private static ResBean request(String method, String url, int timeoutMs) {
        HttpURLConnection conn = null;
        try {
            // Zero or negative timeouts fall back to 10 seconds, applied to both connect and read.
            int timeout = timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // POST sends an empty form body because parameters travel in the URL; closing the
                // output stream finishes the request before the response code is read.
                conn.getOutputStream().close();
            }
            ResBean res = new ResBean();
            res.statusCode = conn.getResponseCode();
            // The Date header is parsed to epoch milliseconds, giving 0 when it is absent or
            // unparsable, in which case the stored offset is left untouched.
            long date = conn.getHeaderFieldDate("Date", 0);
            if (date > 0) {
                mServerOffsetMs = date - System.currentTimeMillis();
                mServerTimeKnown = true;
            }
            // Statuses of 400 and above carry their body on the error stream; if that stream is
            // null the body becomes empty.
            InputStream ins = res.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = ins != null ? readAll(ins) : "";
            try {
                JSONObject jso = new JSONObject(body);
                // A JSON object without retcode counts as -1 and therefore never succeeds.
                res.retCode = jso.optInt("retcode", -1);
                res.retMsg = jso.optString("retmsg");
                res.resultObj = jso.optJSONObject("result");
            } catch (Exception e) {
                // Non-JSON bodies, including the empty string, are kept raw in retMsg with retCode
                // -1.
                res.retCode = -1;
                res.retMsg = body;
            }
            // Success needs both HTTP 200 and retcode 0; a 200 with retcode 5 is still returned as
            // a ResBean, just with success false.
            res.success = res.statusCode == HttpURLConnection.HTTP_OK && res.retCode == 0;
            return res;
        } catch (Exception e) {
            // Exceptions such as a malformed URL or a timeout land here and return null, whereas
            // HTTP error statuses still produce a ResBean.
            Log.e(TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including after the null return.
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end in 4 KB chunks and decodes the bytes as UTF-8; the stream is
     * closed even if reading throws.
     */
    private static String readAll(InputStream ins) throws Exception {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = ins.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            ins.close();
        }
    }

    /**
     * Null becomes an empty string; spaces encode as '+' per form encoding.
     */
    public static String UrlEncodeUTF8(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            // If encoding throws, the input is returned unencoded.
            return str;
        }
    }

    /**
     * 不是合法的编码串时原样返回
     */
    public static String UrlDecodeUTF8(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * 服务器当前UTC毫秒，服务器时间未知时返回0
     */
    public static long getUtcMsServer() {
        // Until some response has carried a Date header, callers get 0 rather than the local time.
        if (!mServerTimeKnown) {
            return 0;
        }
        // The local clock is shifted by the last measured offset, e.g. local 1,000,000,000 with
        // offset +5000 gives 1,000,005,000.
        return System.currentTimeMillis() + mServerOffsetMs;
    }

    /**
     * 消息头Sign：md5(uid + ":" + password + ":" + timeMs + ":" + random)的小写十六进制
     */
    public static String getEncrypt(long uid, String password, long timeMs, int random) {
        // A null password contributes an empty segment, e.g. uid 7, null password, time 1000 and
        // random 3 hash the text "7::1000:3".
        String src = uid + ":" + (password != null ? password : "") + ":" + timeMs + ":" + random;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(src.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps negative bytes to 0–255 so each byte yields exactly two
                // hex digits, 32 characters for the 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any digest or encoding failure yields an empty string rather than an exception.
            return "";
        }
    }
}
