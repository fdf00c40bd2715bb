/*
 * Runs one blocking HTTP request per call through a new HttpHelper, which is connected first and
 * disconnected in finally, even when the request throws. The body is kept only for a 200 status
 * and read as UTF-8. The class variants then parse it with Gson. A non-200 status, an exception or
 * a parse error prints the stack trace where there is one and ends as null.
 */
package com.telnozo.starfactory.http;

import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.List;

/**
 * One-call blocking requests over HttpHelper: the body as text, or parsed by Gson into a class.
 * Any failure gives null.
 */
public class HttpHelperUtil {

    public static String doGet(String url) {
        HttpHelper helper = new HttpHelper();
        try {
            helper.connect();
            return bodyOf(helper.doGet(url));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            helper.disconnect();
        }
    }

    /**
     * A null body from the text call goes into parse, which returns null for it, so the caller
     * gets one null for every kind of failure.
     */
    public static Object doGet(String url, Class<?> clazz) {
        return parse(doGet(url), clazz);
    }

    public static Object doPost(String url, List<BasicNameValuePair> params, Class<?> clazz) {
        HttpHelper helper = new HttpHelper();
        try {
            helper.connect();
            return parse(bodyOf(helper.doPost(url, params)), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            helper.disconnect();
        }
    }

    /**
     * Any status other than 200, such as 204, 302 or 404, gives null here, so callers cannot tell
     * it apart from a network failure.
     */
    private static String bodyOf(HttpResponse response) throws Exception {
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            return null;
        }
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /**
     * A fresh Gson per call. A body that is not valid JSON for clazz is caught here and turned
     * into null.
     */
    private static Object parse(String json, Class<?> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
