/*
 * Builds Volley requests whose body becomes the caller's class and queues them on the app's
 * request queue. The public methods differ only in HTTP method, URL, form fields and headers, and
 * all of them go through add, which tags the request with a context and enqueues it. GsonRequest
 * decodes the body with the charset from the response headers. It then hands the text back as is
 * for String.class or parses it with one shared Gson. A decode or parse failure becomes a
 * ParseError, which Volley sends to the error listener, so the caller's onError runs with no
 * detail.
 */
package com.telnozo.starfactory.http.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.telnozo.starfactory.application.AppApplication;

import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Volley requests of the app. The body is parsed by Gson into the class the caller passes;
 * String.class hands back the raw body. Results arrive on the main thread.
 */
public class VolleyRequest {

    /**
     * Callback pair for one request. onSuccess gets the parsed body, which may be null. onError
     * gets no reason, whether the network, the status or the parse failed.
     */
    public interface IVolleyResListener<T> {
        void onSuccess(T t);

        void onError();
    }

    /**
     * Timeout of the single attempt. The retry policy in GsonRequest allows no retries, so a
     * request fails after about 15 seconds without a reply.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Shared by the parse step of every request, which Volley runs on its network threads.
     */
    private static final Gson GSON = new Gson();

    /** GET; the body parsed into clazz. params are added to the query. */
    public static <T> void newGetRequest(Context context, String url, IVolleyResListener<T> listener,
            Map<String, String> params, Class<T> clazz) {
        // params is encoded into the query string by withQuery, not sent as form fields.
        add(context, new GsonRequest<T>(Request.Method.GET, withQuery(url, params), listener, null, clazz, null));
    }

    /** GET; the raw body as a String. */
    public static void newGetRequestWithSource(Context context, String url, IVolleyResListener listener,
            Map<String, String> params) {
        // The listener is a raw type, so any listener compiles here, but it is called with a
        // String.
        add(context, new GsonRequest<String>(Request.Method.GET, withQuery(url, params), listener, null,
                String.class, null));
    }

    /** GET with extra request headers. */
    public static <T> void newGetRequestWithHeader(Context context, String url, IVolleyResListener<T> listener,
            Map<String, String> params, Class<T> clazz, List<BasicNameValuePair> headers) {
        add(context, new GsonRequest<T>(Request.Method.GET, withQuery(url, params), listener, null, clazz, headers));
    }

    /** POST; params go as form fields. */
    public static <T> void newPostRequest(Context context, String url, IVolleyResListener<T> listener,
            Map<String, String> params, Class<T> clazz) {
        // The URL is used as given. params reach Volley through getParams, and Volley encodes them
        // as form fields in the POST body.
        add(context, new GsonRequest<T>(Request.Method.POST, url, listener, params, clazz, null));
    }

    /**
     * A null context falls back to the application context, so the request is still tagged and
     * queued. Tagging with the context lets the queue's requests be cancelled per context.
     */
    private static void add(Context context, Request<?> request) {
        Context ctx = context != null ? context : AppApplication.appContext;
        request.setTag(ctx);
        AppApplication.getRequestQueue(ctx).add(request);
    }

    /**
     * Appends each entry as key=value, with both parts URL-encoded in UTF-8, and a null value
     * becomes empty. Example: a/b?x=1 with {k: "v w"} gives a/b?x=1&k=v+w. A null or empty map
     * returns the URL unchanged.
     */
    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // Starts with ? unless the URL already has a query, and then joins with &.
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sep).append(java.net.URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(java.net.URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only wraps the checked
            // exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Request subclass that carries the listener, form fields, target class and extra headers for
     * one call.
     */
    private static class GsonRequest<T> extends Request<T> {

        private final IVolleyResListener<T> listener;
        private final Map<String, String> params;
        private final Class<T> clazz;
        private final List<BasicNameValuePair> headers;

        GsonRequest(int method, String url, final IVolleyResListener<T> listener, Map<String, String> params,
                Class<T> clazz, List<BasicNameValuePair> headers) {
            // The error path only tells the listener that the request failed. The VolleyError
            // itself is dropped.
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
            this.listener = listener;
            this.params = params;
            this.clazz = clazz;
            this.headers = headers;
            // Each call goes to the network, and no cached body is ever delivered.
            setShouldCache(false);
            // Zero retries with a backoff multiplier of 1 means one attempt of TIMEOUT_MS.
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        }

        /**
         * Volley reads this to build the body of POST and PUT requests. A null map, as every GET
         * here passes, means no body.
         */
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return params;
        }

        /**
         * Builds a new map on each call. If two pairs share a name, the later one wins.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> map = new HashMap<String, String>();
            if (headers != null) {
                for (BasicNameValuePair pair : headers) {
                    map.put(pair.getName(), pair.getValue());
                }
            }
            return map;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // Uses the charset named in Content-Type, or UTF-8 when none is given.
                String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                T result;
                // String.class skips Gson, so the raw text reaches the caller unchanged.
                if (clazz == String.class) {
                    result = clazz.cast(body);
                } else {
                    // Gson returns null for an empty body, and that null then reaches onSuccess.
                    result = GSON.fromJson(body, clazz);
                }
                // The cache entry is computed, but setShouldCache(false) keeps it from being
                // stored.
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        /**
         * Volley calls this on the main thread. A null listener drops the result.
         */
        @Override
        protected void deliverResponse(T response) {
            if (listener != null) {
                listener.onSuccess(response);
            }
        }
    }
}
