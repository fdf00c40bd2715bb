/*
 * Blocking HTTP client over HttpURLConnection that returns Apache HttpResponse objects, so callers
 * read status, headers and body through that interface. connect() only sets a flag that execute
 * checks. Each request replaces the single connection held, and disconnect() clears the flag and
 * releases it. Bodies are read fully into memory, including error bodies for status 400 and above.
 */
package com.telnozo.starfactory.http;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP client: connect(), then doGet/doPost, then disconnect(). The answer comes back as
 * an HttpResponse holding the whole body.
 */
public class HttpHelper {

    /**
     * Used for both the connect and the read timeout, so a stalled server fails a call after about
     * 15 seconds in either phase.
     */
    private static final int TIMEOUT_MS = 15000;

    private boolean connected;
    private HttpURLConnection connection;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    public HttpResponse doGet(String url) throws IOException {
        return execute(url, "GET", null, null);
    }

    public HttpResponse doPost(String url, List<BasicNameValuePair> params) throws IOException {
        return doPost(url, params, null);
    }

    /** POST with the sign-in cookie sent along. */
    public HttpResponse doPost(String url, List<BasicNameValuePair> params, String cookie) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (BasicNameValuePair pair : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Form encoding example: the pairs ("a","x y") and ("b",null) give a=x+y&b=.
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        // An empty or null params list still sends a POST with the form content type and an empty
        // body.
        return execute(url, "POST", body.toString().getBytes("UTF-8"), cookie);
    }

    private HttpResponse execute(String url, String method, byte[] body, String cookie) throws IOException {
        if (!connected) {
            throw new IOException("not connected");
        }
        // The previous connection is released before the next is opened, so at most one is held
        // per instance.
        if (connection != null) {
            connection.disconnect();
        }
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod(method);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        int code = connection.getResponseCode();
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code,
                connection.getResponseMessage());
        // The status line and every header are copied; the null key, which HttpURLConnection uses
        // for the status line, is skipped because a header needs a name.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() == null) {
                continue;
            }
            for (String value : header.getValue()) {
                response.addHeader(header.getKey(), value);
            }
        }
        // getInputStream throws for 4xx and 5xx, so error replies are read from the error stream;
        // that stream can be null, which gives an empty body.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                data.write(buf, 0, n);
            }
            in.close();
        }
        response.setEntity(new ByteArrayEntity(data.toByteArray()));
        return response;
    }
}
