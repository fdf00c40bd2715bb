/*
 * Sends the app's account, profile, payment, follow, ticket, capital and live-stream requests to
 * two server roots, Urls.HOST and Urls.HOST_BCS, and turns the JSON replies into model objects.
 * The older methods drive an HttpHelper by hand: create it, connect, post form pairs or get, read
 * a 200 body as UTF-8 text, disconnect, then parse it with AppUtil.parse or JSONObject. In these
 * methods a non-200 status or any exception gives null or false. The shorter methods only build a
 * URL and form pairs and hand both, with the target model class, to HttpHelperUtil. Nothing is
 * shared between calls except the TAG constant. The calls block on network I/O, so Android
 * requires them to run off the main thread.
 */
package com.telnozo.starfactory.user.logic;

import android.text.TextUtils;
import android.util.Log;

import com.telnozo.starfactory.chip.model.CapitalEntry;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.HttpHelper;
import com.telnozo.starfactory.http.HttpHelperUtil;
import com.telnozo.starfactory.user.model.ADModel;
import com.telnozo.starfactory.user.model.AccountChangeEntry;
import com.telnozo.starfactory.user.model.ApplyAuthorModel;
import com.telnozo.starfactory.user.model.ApplyCapitalModel;
import com.telnozo.starfactory.user.model.ArtcapitalProfitModel;
import com.telnozo.starfactory.user.model.BaseResultEntry;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.CapitalDetailEntry;
import com.telnozo.starfactory.user.model.ChargeGoodModel;
import com.telnozo.starfactory.user.model.ChargeResultEntry;
import com.telnozo.starfactory.user.model.FansModel;
import com.telnozo.starfactory.user.model.LiveResult;
import com.telnozo.starfactory.user.model.ModifyPwdModel;
import com.telnozo.starfactory.user.model.MovieListModel;
import com.telnozo.starfactory.user.model.MyVideoEntry;
import com.telnozo.starfactory.user.model.ShareMovieModel;
import com.telnozo.starfactory.user.model.StartLiveResultModel;
import com.telnozo.starfactory.user.model.UserAllpicModel;
import com.telnozo.starfactory.user.model.UserBalanceEntry;
import com.telnozo.starfactory.user.model.UserBalanceStarEntry;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.model.UserLevelModel;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.user.model.UserPresentListEntry;
import com.telnozo.starfactory.user.model.UserResult;
import com.telnozo.starfactory.utils.AppUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户信息相关网络请求及封装方法
 */
public class UserUtil {

    /**
     * Log tag for every Log.d and Log.w call in this class, so all request traces here can be
     * filtered together.
     */
    private static final String TAG = "UserUtil";

    /**
     * 统一登录接口
     * 
     * @param tel 用户id
     * @param passwd 密码
     */
    public static UserModel login(String type, String tel, String passwd) {

        // Posts type, id and password as form fields to the bcs login path and parses a 200 body
        // into a UserModel. Any other status, or any exception from connect, the request, reading
        // or parsing, returns null. The helper is created before the try so the catch block can
        // still disconnect it.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST_BCS + "bcs/user/login";
            // 连接
            helper.connect();
            // Fields go out in insertion order: type, then id, then password.
            List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
            dataList.add(new BasicNameValuePair("type", type));
            dataList.add(new BasicNameValuePair("id", tel));
            dataList.add(new BasicNameValuePair("password", passwd));

            Log.d(TAG, "login() url = " + reqUri);
            // Plain two-argument doPost with no cookie, since a login call has no session yet.
            HttpResponse response = helper.doPost(reqUri, dataList);
            response.getFirstHeader("Set-Cookie");
            // getStatusLine() is read twice, once for the log and once for the test; both reads
            // see the same response.
            Log.d(TAG, "login() StatusCode = " + response.getStatusLine().getStatusCode());
            // Only HTTP 200 is read. Any other code skips the body, disconnects and falls through
            // to null, so a server error message never reaches the caller.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                // The charset is fixed to UTF-8 whatever the response headers say. readLine drops
                // line breaks, so a body of "{\"a\":1," and "\"b\":2}" on two lines becomes
                // "{\"a\":1,\"b\":2}", which still parses as JSON.
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                // StringBuffer collects the lines; each call builds its own buffer, so nothing
                // carries over between requests.
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                // On this path the stream is closed before the helper disconnects, and both happen
                // before parsing.
                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "login() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();
                // The result of AppUtil.parse is cast to UserModel. If parse or the cast throws,
                // the catch below disconnects again and the method returns null.
                return (UserModel) AppUtil.parse(jsonResult, UserModel.class);
            }
            // Reached only on a non-200 status. It releases the connection before falling through
            // to the final null.
            helper.disconnect();
        } catch (Exception e) {
            // Every exception lands here and is printed, not rethrown, so callers must treat null
            // as the only sign of failure.
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 统一登录接口
     * 
     * @see #login(String, String, String)
     */
    public static UserModel loginFromQQWeixin(String type, String id, String sex,
            String photo, String nickName) {

        // Uses the same bcs login path and reply parsing as login. It also sends the third-party
        // profile (sex, photo, nickname) and sends the id given by the caller.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST_BCS + "bcs/user/login";
            // 连接
            helper.connect();
            List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
            dataList.add(new BasicNameValuePair("type", type));
            dataList.add(new BasicNameValuePair("id", id));
            // The password field is still sent, as an empty string, so the form carries the same
            // three base keys as login.
            dataList.add(new BasicNameValuePair("password", ""));
            dataList.add(new BasicNameValuePair("sex", sex));
            dataList.add(new BasicNameValuePair("photo", photo));
            dataList.add(new BasicNameValuePair("nickname", nickName));

            // The log lines reuse the "login()" label, so in the log this request looks the same
            // as a password login.
            Log.d(TAG, "login() url = " + reqUri);
            HttpResponse response = helper.doPost(reqUri, dataList);
            response.getFirstHeader("Set-Cookie");
            Log.d(TAG, "login() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "login() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();
                // Parsed the same way as login, so both entry points give the caller one UserModel
                // shape.
                return (UserModel) AppUtil.parse(jsonResult, UserModel.class);
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    public static UserInfo qqLogin(String openid, String nickname, String headurl,
            String province, String city, String gender, String fromauth) {

        // Posts the third-party profile fields to the bare Urls.HOST root, with no path appended,
        // using the same read-then-disconnect steps as login.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST;
            // 连接
            helper.connect();
            List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
            dataList.add(new BasicNameValuePair("openid", openid));
            dataList.add(new BasicNameValuePair("nickname", nickname));
            dataList.add(new BasicNameValuePair("headurl", headurl));
            dataList.add(new BasicNameValuePair("province", province));
            dataList.add(new BasicNameValuePair("city", city));
            dataList.add(new BasicNameValuePair("gender", gender));
            dataList.add(new BasicNameValuePair("fromauth", fromauth));

            // After the seven profile fields come four fixed fields: channel and token are empty,
            // ver and os are fixed strings.
            dataList.add(new BasicNameValuePair("channel", ""));
            dataList.add(new BasicNameValuePair("token", ""));
            dataList.add(new BasicNameValuePair("ver", "1.1.0"));
            // The same ver and os values are sent by every request in this file that posts to the
            // bare Urls.HOST.
            dataList.add(new BasicNameValuePair("os", "Android"));

            Log.d(TAG, "qqLogin() url = " + reqUri);
            HttpResponse response = helper.doPost(reqUri, dataList);
            response.getFirstHeader("Set-Cookie");
            Log.d(TAG, "qqLogin() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "qqLogin() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();
                return new UserInfo();
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    public static UserInfo weixinLogin(String openid, String nickname, String headurl,
            String province, String city, String gender, String fromauth) {

        // Builds the same eleven form fields as qqLogin and posts them to the bare Urls.HOST root.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST;
            // 连接
            helper.connect();
            List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
            dataList.add(new BasicNameValuePair("openid", openid));
            dataList.add(new BasicNameValuePair("nickname", nickname));
            dataList.add(new BasicNameValuePair("headurl", headurl));
            dataList.add(new BasicNameValuePair("province", province));
            dataList.add(new BasicNameValuePair("city", city));
            dataList.add(new BasicNameValuePair("gender", gender));
            dataList.add(new BasicNameValuePair("fromauth", fromauth));

            dataList.add(new BasicNameValuePair("channel", ""));
            dataList.add(new BasicNameValuePair("token", ""));
            dataList.add(new BasicNameValuePair("ver", "1.1.0"));
            dataList.add(new BasicNameValuePair("os", "Android"));

            // The request is sent before the URL is logged, so if doPost throws, this call leaves
            // no URL line in the log.
            HttpResponse response = helper.doPost(reqUri, dataList);
            Log.d(TAG, "weixinLogin() url = " + reqUri);
            response.getFirstHeader("Set-Cookie");
            Log.d(TAG, "weixinLogin() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "weixinLogin() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();
                return new UserInfo();
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    public static String[] loadWeixinAccessToken(String code) {

        // Trades a WeChat OAuth authorization code for an access token and openid with a GET to
        // the public WeChat API. It returns the two-element array from parseWXAccessToken, or null
        // on a non-200 status or an exception.
        HttpHelper helper = new HttpHelper();
        try {
            // The code is appended without URL encoding, so it must already be URL-safe.
            String reqUri = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
                    + code + "&grant_type=authorization_code";
            // 连接
            helper.connect();
            // 地址中带有密钥和授权码，不写入日志
            Log.d(TAG, "loadWeixinAccessToken() request");

            // GET through the same helper; the query string carries all the parameters, so no form
            // body is sent.
            HttpResponse response = helper.doGet(reqUri);
            Log.d(TAG, "loadWeixinAccessToken() response");
            Log.d(TAG, "loadWeixinAccessToken() StatusCode = "
                    + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                // Only the body length is logged, because the body holds the access token that
                // parseWXAccessToken reads.
                Log.d(TAG, "loadWeixinAccessToken() jsonResult length = " + jsonResult.length());
                // 关闭
                helper.disconnect();

                // Index 0 is the access token and index 1 is the openid, the order
                // loadWeixinUserInfo takes them in.
                String[] s = parseWXAccessToken(jsonResult);
                return s;
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    public static Map<String, String> loadWeixinUserInfo(String access_token, String openid) {

        // Fetches the WeChat profile for a token and openid pair, as returned by
        // loadWeixinAccessToken, and flattens it into a string map with parseWXUserInfo.
        HttpHelper helper = new HttpHelper();
        try {
            // Token and openid are appended without encoding and must already be URL-safe.
            String reqUri = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token
                    + "&openid=" + openid;
            // 连接
            helper.connect();
            // Only the openid is logged; the URL, which carries the token, is not.
            Log.d(TAG, "loadWeixinUserInfo() openid = " + openid);

            HttpResponse response = helper.doGet(reqUri);
            Log.d(TAG, "loadWeixinUserInfo() StatusCode = "
                    + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "loadWeixinUserInfo() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();

                // Returns null if the body is not valid JSON, the same as a failed request, so
                // callers cannot tell the two apart.
                Map<String, String> map = parseWXUserInfo(jsonResult);
                return map;
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies six profile fields into a HashMap under their JSON key names. optString gives "" for
     * a missing key, so absent fields become empty strings, not nulls. Only a body that is not a
     * JSON object returns null.
     */
    private static Map<String, String> parseWXUserInfo(String jsonResult) {
        try {
            JSONObject jo = new JSONObject(jsonResult);

            String openid = jo.optString("openid");
            String nickname = jo.optString("nickname");
            String sex = jo.optString("sex");
            String city = jo.optString("city");
            String province = jo.optString("province");
            String headimgurl = jo.optString("headimgurl");

            Map<String, String> map = new HashMap<String, String>();
            map.put("openid", openid);
            map.put("nickname", nickname);
            // Only the exact string "1" maps to "男". Anything else, including "2", "0" or a
            // missing field read as "", maps to "女".
            map.put("sex", "1".equals(sex) ? "男" : "女");
            map.put("city", city);
            map.put("province", province);
            map.put("headimgurl", headimgurl);
            map.put("openid", openid);
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads access_token and openid into a two-element array. A reply that is valid JSON but has
     * neither key still gives {"", ""}, not null, so callers must check for empty strings as well
     * as null.
     */
    private static String[] parseWXAccessToken(String jsonResult) {
        try {
            JSONObject jo = new JSONObject(jsonResult);

            String access_token = jo.optString("access_token");
            String openid = jo.optString("openid");

            String[] ss = { access_token, openid };
            return ss;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 注册并登录
     * 
     * @param tel 手机号
     * @param passwd 密码
     * @param verify 收到的校验码
     */
    public static UserInfo registerAndLogin(String tel, String passwd, String verify,
            String username) {

        // Posts mobile number, password and check code with fixed version, os, token and channel
        // fields to the bare Urls.HOST, using the same read-then-disconnect steps as the other
        // hand-built requests.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST;
            // 连接
            helper.connect();
            List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
            // The phone number is sent under the key mpno, not tel or phone.
            dataList.add(new BasicNameValuePair("mpno", tel));
            dataList.add(new BasicNameValuePair("password", passwd));
            dataList.add(new BasicNameValuePair("checkcode", verify));
            dataList.add(new BasicNameValuePair("ver", "1.1.0"));
            dataList.add(new BasicNameValuePair("os", "Android"));
            dataList.add(new BasicNameValuePair("token", "123"));
            dataList.add(new BasicNameValuePair("channel", "123"));

            Log.d(TAG, "registerAndLogin() url = " + reqUri);
            HttpResponse response = helper.doPost(reqUri, dataList);
            response.getFirstHeader("Set-Cookie");
            Log.d(TAG, "registerAndLogin() url = " + reqUri);
            Log.d(TAG, "registerAndLogin() StatusCode = "
                    + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "registerAndLogin() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();
                return new UserInfo();
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 找回密码
     * 
     * @param telephone 手机号
     * @param verify 收到的校验码
     * @param password 新密码
     */
    public static String findPassword(String telephone, String verify, String password) {

        // Posts mobile number, new password and check code to the bare Urls.HOST. It returns the
        // raw "result" string from the reply: "" if the key is absent, and null on a non-200
        // status, a failed request or malformed JSON.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST;
            // 连接
            helper.connect();
            List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
            dataList.add(new BasicNameValuePair("mpno", telephone));
            // The new password goes under newpassword here, while registerAndLogin uses password.
            dataList.add(new BasicNameValuePair("newpassword", password));
            dataList.add(new BasicNameValuePair("checkcode", verify));
            dataList.add(new BasicNameValuePair("ver", "1.1.0"));
            dataList.add(new BasicNameValuePair("os", "Android"));
            dataList.add(new BasicNameValuePair("token", "123"));
            dataList.add(new BasicNameValuePair("channel", "123"));

            Log.d(TAG, "findPassword() url = " + reqUri);
            HttpResponse response = helper.doPost(reqUri, dataList);
            Log.d(TAG, "findPassword() url = " + reqUri);
            Log.d(TAG, "findPassword() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "findPassword() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();
                // Malformed JSON is handled by this inner catch, which returns null directly; the
                // helper was already disconnected just above.
                try {
                    JSONObject jo = new JSONObject(jsonResult);
                    return jo.optString("result");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 改密码接口
     * 
     * @param oldPwd 之前的密码
     * @param newPwd 新密码
     * @param cookie 需要登录的cookie
     */
    public static boolean changePwd(String mpno, String sid, String oldPwd, String newPwd,
            String cookie) {

        // Sends old and new passwords with the caller's login cookie and reports success only when
        // isOptSuccess sees result equal to "true". A non-200 status or any exception gives false.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST;
            // 连接
            helper.connect();
            List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
            dataList.add(new BasicNameValuePair("oldpassword", oldPwd));
            dataList.add(new BasicNameValuePair("newpassword", newPwd));
            dataList.add(new BasicNameValuePair("ver", "1.1.0"));
            dataList.add(new BasicNameValuePair("os", "Android"));

            Log.d(TAG, "changePwd() url = " + reqUri);
            // The cookie goes to the three-argument doPost, so this request carries the login
            // session that the plain doPost calls above do not.
            HttpResponse response = helper.doPost(reqUri, dataList, cookie);
            Log.d(TAG, "changePwd() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "changePwd() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();
                // A reply of {"result":"false"}, a reply without result, or a body that is not
                // JSON all become false.
                return isOptSuccess(jsonResult);
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 改用户信息的一个入口接口
     * 
     * @param key 改项目的key名称
     * @param value 改项目的key值
     * @param cookie 需要登录的cookie
     * 
     * @see #setHeadImg(String, String, String, String)
     * @return 是否更改成功
     */
    public static boolean setVal(String mpno, String sid, String key, String value, String cookie) {

        // TextUtils.isEmpty is true for both null and "". A missing key or value therefore returns
        // false at once, with only a warning logged and no request sent.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            Log.w(TAG, "setVal(), key = " + key + ", value = " + value);
            return false;
        }

        // From here the steps match changePwd: key and value as form fields, ver and os appended,
        // cookie attached, and the reply judged by isOptSuccess.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST;
            // 连接
            helper.connect();
            List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
            // The field to change is named by the key value itself, so one endpoint serves every
            // key a caller passes.
            dataList.add(new BasicNameValuePair("key", key));
            dataList.add(new BasicNameValuePair("value", value));
            dataList.add(new BasicNameValuePair("ver", "1.1.0"));
            dataList.add(new BasicNameValuePair("os", "Android"));

            Log.d(TAG, "setVal() url = " + reqUri);
            HttpResponse response = helper.doPost(reqUri, dataList, cookie);
            Log.d(TAG, "setVal() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "setVal() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();
                return isOptSuccess(jsonResult);
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 替换头像方法
     * 
     * @param imgBase64 编码好的base64值
     * 
     * @see #setVal(String, String, String, String, String)
     */
    public static boolean setHeadImg(String mpno, String sid, String imgBase64, String cookie) {
        // Delegates with the key "img". An empty or null base64 string is therefore rejected by
        // setVal's guard before any network call.
        return setVal(mpno, sid, "img", imgBase64, cookie);
    }

    /**
     * result = true 表示成功
     */
    private static boolean isOptSuccess(String json) {
        // Returns true only when the JSON object's result field reads as "true", ignoring case.
        // {"result":"TRUE"} gives true, and so does {"result":true}, since optString turns a
        // boolean into "true". {"result":"1"}, a missing field or a non-JSON body gives false.
        try {
            JSONObject jo = new JSONObject(json);
            // 返回的是字符串，忽略大小写比较
            if ("true".equalsIgnoreCase(jo.optString("result"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param uid 用户ID
     */
    public static UserLevelModel getUserLevel(String uid) {

        // GETs the level info for one user id and parses a 200 body into UserLevelModel; null
        // otherwise. The id is appended unencoded.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST + "get-user-levelinfo?userid=" + uid;
            // 连接
            helper.connect();

            HttpResponse response = helper.doGet(reqUri);
            // The log label reads "reqUri()" rather than the method name; several GET methods
            // below use the same label.
            Log.d(TAG, "reqUri() url = " + reqUri);
            Log.d(TAG, "reqUri() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "getUserLevel() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();

                return (UserLevelModel) AppUtil.parse(jsonResult, UserLevelModel.class);
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    public static UserResult loadUserResult(String uid) {

        // GETs the registered-user record for uid from Urls.HOST and parses it into UserResult,
        // with the same null-on-failure rule as getUserLevel.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST + "get-reguser?uid=" + uid;
            // 连接
            helper.connect();

            HttpResponse response = helper.doGet(reqUri);
            Log.d(TAG, "reqUri() url = " + reqUri);
            Log.d(TAG, "reqUri() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "loadUserResult() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();

                return (UserResult) AppUtil.parse(jsonResult, UserResult.class);
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    public static UserModel loadUserInfo(String id) {

        // Unlike loadUserResult, reads from the bcs user info path on Urls.HOST_BCS and parses
        // into the same UserModel that login returns.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST_BCS + "bcs/user/info?id=" + id;
            // 连接
            helper.connect();

            HttpResponse response = helper.doGet(reqUri);
            Log.d(TAG, "reqUri() url = " + reqUri);
            Log.d(TAG, "reqUri() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "loadUserInfo() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();

                return (UserModel) AppUtil.parse(jsonResult, UserModel.class);
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    public static UserAllpicModel getUserAllPics(String uid) {

        // GETs the photo detail for a user id and parses it into UserAllpicModel; null on a
        // non-200 status or an exception.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST + "photo-detail?userid=" + uid;
            // 连接
            helper.connect();

            HttpResponse response = helper.doGet(reqUri);
            Log.d(TAG, "reqUri() url = " + reqUri);
            Log.d(TAG, "reqUri() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "getUserAllPics() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();

                return (UserAllpicModel) AppUtil.parse(jsonResult, UserAllpicModel.class);
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    public static ChargeGoodModel loadUserGoodResult() {

        // GETs the goods list with no parameters and parses it into ChargeGoodModel.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST + "get-goods";
            // 连接
            helper.connect();

            HttpResponse response = helper.doGet(reqUri);
            Log.d(TAG, "reqUri() url = " + reqUri);
            Log.d(TAG, "reqUri() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "loadUserGoodResult() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();

                return (ChargeGoodModel) AppUtil.parse(jsonResult, ChargeGoodModel.class);
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    public static ChargeResultEntry loadAlipayOrderResult(String o_money, String o_paymethod,
            String o_uid, String o_sellerid) {

        // Posts an order of amount, payment method and user id to the set-ordercoin path and
        // parses the reply into ChargeResultEntry. No cookie is attached.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST + "set-ordercoin";
            // 连接
            helper.connect();

            List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
            // The form keys carry an oc_ prefix although the parameters are named o_; the server
            // sees only the oc_ names.
            dataList.add(new BasicNameValuePair("oc_money", o_money));
            dataList.add(new BasicNameValuePair("oc_paymethod", o_paymethod));
            dataList.add(new BasicNameValuePair("oc_uid", o_uid));

            HttpResponse response = helper.doPost(reqUri, dataList);

            Log.d(TAG, "reqUri() url = " + reqUri);
            Log.d(TAG, "reqUri() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();

                return (ChargeResultEntry) AppUtil.parse(jsonResult, ChargeResultEntry.class);
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    public static ChargeResultEntry loadAlipayStarOrderResult(String o_money, String o_paymethod,
            String o_uid, String o_sellerid) {
        HttpHelper helper = new HttpHelper();
        try {
            // Same three fields and reply type as loadAlipayOrderResult; only the path differs,
            // set-pre-ordercoin.
            String reqUri = Urls.HOST + "set-pre-ordercoin";
            // 连接
            helper.connect();

            List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
            dataList.add(new BasicNameValuePair("oc_money", o_money));
            dataList.add(new BasicNameValuePair("oc_paymethod", o_paymethod));
            dataList.add(new BasicNameValuePair("oc_uid", o_uid));

            HttpResponse response = helper.doPost(reqUri, dataList);

            Log.d(TAG, "reqUri() url = " + reqUri);
            Log.d(TAG, "reqUri() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();

                return (ChargeResultEntry) AppUtil.parse(jsonResult, ChargeResultEntry.class);
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    public static ADModel loadADResult() {
        // GETs the start-page data with no parameters and parses it into ADModel; null on a
        // non-200 status or an exception.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST + "get-start-page";
            // 连接
            helper.connect();

            HttpResponse response = helper.doGet(reqUri);
            Log.d(TAG, "reqUri() url = " + reqUri);
            Log.d(TAG, "reqUri() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "loadADResult() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();

                return (ADModel) AppUtil.parse(jsonResult, ADModel.class);
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    public static UserModel modifyUserInfo(Map<String, String> map) {

        // Posts whatever fields the map holds to the bcs modify path and parses the reply into
        // UserModel. A null map throws inside the try and so returns null. An empty map sends a
        // request with no fields.
        HttpHelper helper = new HttpHelper();
        try {
            String reqUri = Urls.HOST_BCS + "bcs/user/modify";
            // 连接
            helper.connect();
            List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
            // Each map entry becomes one form field, in the map's own iteration order; a HashMap
            // gives no fixed order.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                dataList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            Log.d(TAG, "request() url = " + reqUri);
            HttpResponse response = helper.doPost(reqUri, dataList);

            Log.d(TAG, "modifyUserInfo() StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String data = null;
                StringBuffer sbResult = new StringBuffer();
                while ((data = br.readLine()) != null)
                    sbResult.append(data);

                inputStream.close();
                String jsonResult = sbResult.toString();
                Log.d(TAG, "modifyUserInfo() jsonResult = " + jsonResult);
                // 关闭
                helper.disconnect();

                return (UserModel) AppUtil.parse(jsonResult, UserModel.class);
            }
            helper.disconnect();
        } catch (Exception e) {
            helper.disconnect();
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each edit method below posts the user id plus exactly one changed field to the same bcs
     * modify path. HttpHelperUtil does the request and parsing, and whatever it returns is cast to
     * UserModel.
     */
    public static UserModel editUserNickName(String id, String nickName) {
        String reqUri = Urls.HOST_BCS + "bcs/user/modify";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("id", id));
        dataList.add(new BasicNameValuePair("nickname", nickName));
        UserModel u = (UserModel) HttpHelperUtil.doPost(reqUri, dataList, UserModel.class);
        return u;
    }

    public static UserModel editUserSign(String id, String sign) {
        String reqUri = Urls.HOST_BCS + "bcs/user/modify";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("id", id));
        dataList.add(new BasicNameValuePair("sign", sign));
        // The sign text goes out as given, with no length or empty check here.
        UserModel u = (UserModel) HttpHelperUtil.doPost(reqUri, dataList, UserModel.class);
        return u;
    }

    public static UserModel editUserSex(String id, int sex) {
        String reqUri = Urls.HOST_BCS + "bcs/user/modify";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("id", id));
        // The int sex is turned into its decimal text, so 1 is sent as "1".
        dataList.add(new BasicNameValuePair("sex", String.valueOf(sex)));
        UserModel u = (UserModel) HttpHelperUtil.doPost(reqUri, dataList, UserModel.class);
        return u;
    }

    public static UserModel editUserBirthday(String id, String birthday) {
        String reqUri = Urls.HOST_BCS + "bcs/user/modify";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("id", id));
        // String.valueOf on a String argument picks the Object overload, so a null birthday is
        // sent as the text "null", not left out.
        dataList.add(new BasicNameValuePair("birthday", String.valueOf(birthday)));
        UserModel u = (UserModel) HttpHelperUtil.doPost(reqUri, dataList, UserModel.class);
        return u;
    }

    public static UserModel editUserDescription(String id, String description) {
        String reqUri = Urls.HOST_BCS + "bcs/user/modify";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("id", id));
        dataList.add(new BasicNameValuePair("description", description));
        UserModel u = (UserModel) HttpHelperUtil.doPost(reqUri, dataList, UserModel.class);
        return u;
    }

    public static UserModel editUserAddress(String id, String address) {
        String reqUri = Urls.HOST_BCS + "bcs/user/modify";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("id", id));
        // The address goes out under the key addr.
        dataList.add(new BasicNameValuePair("addr", address));
        UserModel u = (UserModel) HttpHelperUtil.doPost(reqUri, dataList, UserModel.class);
        return u;
    }

    public static BaseResultSZ getSMSVerify(String type, String phone) {
        // Type and phone are appended to the query without encoding, so they must already be
        // URL-safe.
        String reqUri = Urls.HOST_BCS + "bcs/PIN/get?type=" + type + "&phone=" + phone;
        BaseResultSZ u = (BaseResultSZ) HttpHelperUtil.doGet(reqUri, BaseResultSZ.class);
        return u;
    }

    public static UserModel userRegister(String type, String id, String password, String nickname,
            String photo, String PIN, String invitecode) {
        // Posts the seven registration fields to the bcs register path. PIN and invitecode keep
        // their exact key spelling, including the upper-case PIN.
        String reqUri = Urls.HOST_BCS + "bcs/user/register";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("type", type));
        dataList.add(new BasicNameValuePair("id", id));
        dataList.add(new BasicNameValuePair("password", password));
        dataList.add(new BasicNameValuePair("nickname", nickname));
        dataList.add(new BasicNameValuePair("photo", photo));
        dataList.add(new BasicNameValuePair("PIN", PIN));
        dataList.add(new BasicNameValuePair("invitecode", invitecode));
        UserModel u = (UserModel) HttpHelperUtil.doPost(reqUri, dataList, UserModel.class);
        return u;
    }

    public static UserBalanceEntry getUserBalance(String uid) {
        // GETs balance data for uid from Urls.HOST and casts whatever HttpHelperUtil returns to
        // UserBalanceEntry.
        String reqUri = Urls.HOST + "get-reguser-info?uid=" + uid;
        UserBalanceEntry u = (UserBalanceEntry) HttpHelperUtil.doGet(reqUri, UserBalanceEntry.class);
        return u;
    }

    public static CapitalEntry getUserHasCapital(String act_buy_uid) {
        // Looks up capital trades by buyer id, using the act_buy_uid query key.
        String reqUri = Urls.HOST + "get-artcapital-trade?act_buy_uid=" + act_buy_uid;
        CapitalEntry u = (CapitalEntry) HttpHelperUtil.doGet(reqUri, CapitalEntry.class);
        return u;
    }

    public static CapitalDetailEntry getUserHasCapitalDetail(String act_buy_uid, String ac_id,
            int pageIndex, int pageSize) {
        // Paging values are appended as given: act_buy_uid "5", ac_id "9", pageIndex 2, pageSize
        // 20 gives "get-artcapitaltrade-detail?act_buy_uid=5&ac_id=9&page=2&pagesize=20".
        String reqUri = Urls.HOST + "get-artcapitaltrade-detail?" + "act_buy_uid=" + act_buy_uid
                + "&ac_id=" + ac_id + "&page=" + pageIndex + "&pagesize=" + pageSize;
        CapitalDetailEntry u = (CapitalDetailEntry) HttpHelperUtil.doGet(reqUri, CapitalDetailEntry.class);
        return u;
    }

    public static CapitalEntry getUserCapital(String uid) {
        // Fetches the user's own capital list into the same CapitalEntry type that
        // getUserHasCapital uses, but from a different path and query key.
        String reqUri = Urls.HOST + "get-myartcapital?uid=" + uid;
        CapitalEntry u = (CapitalEntry) HttpHelperUtil.doGet(reqUri, CapitalEntry.class);
        return u;
    }

    public static AccountChangeEntry getUserAccountChange(String uid, int pageIndex, int pageSize) {
        // With uid "7", pageIndex 1 and pageSize 10, the query is
        // "get-reguser-detail?uid=7&page=1&pagesize=10".
        String reqUri = Urls.HOST + "get-reguser-detail?uid=" + uid + "&page=" + pageIndex
                + "&pagesize=" + pageSize;
        AccountChangeEntry u = (AccountChangeEntry) HttpHelperUtil.doGet(reqUri, AccountChangeEntry.class);
        return u;
    }

    public static BaseResultEntry commitFeedback(String userId, String feedback) {
        // Posts the feedback text under fb_content and the user under fb_uid.
        String reqUri = Urls.HOST + "set-feedback";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("fb_uid", userId));
        dataList.add(new BasicNameValuePair("fb_content", feedback));
        BaseResultEntry r = (BaseResultEntry) HttpHelperUtil.doPost(reqUri, dataList, BaseResultEntry.class);
        return r;
    }

    public static MovieListModel getMovieList(String userId, String status, int rowcount,
            int pageindex) {
        // The parameters come in as rowcount, pageindex but the query puts pageindex first:
        // ("7","1",10,3) gives "get-ticket?uid=7&status=1&pageindex=3&rowcount=10".
        String reqUri = Urls.HOST + "get-ticket?uid=" + userId + "&status=" + status
                + "&pageindex=" + pageindex + "&rowcount=" + rowcount;
        MovieListModel r = (MovieListModel) HttpHelperUtil.doGet(reqUri, MovieListModel.class);
        return r;
    }

    public static ShareMovieModel shareMovie(String userId, String nickName, int count) {
        String reqUri = Urls.HOST + "share-ticket";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("uid", userId));
        // The count is sent as decimal text, and the nickname goes under uname.
        dataList.add(new BasicNameValuePair("count", String.valueOf(count)));
        dataList.add(new BasicNameValuePair("uname", nickName));
        ShareMovieModel r = (ShareMovieModel) HttpHelperUtil.doPost(reqUri, dataList, ShareMovieModel.class);
        return r;
    }

    public static ArtcapitalProfitModel getArtcapitalProfit(String userId, int rowcount,
            int pageindex) {
        // Here rowcount becomes the pagesize value and pageindex the page value: ("7",10,3) gives
        // "...act_buy_uid=7&page=3&pagesize=10".
        String reqUri = Urls.HOST + "get-artcapital-profit?" + "act_buy_uid=" + userId + "&page="
                + pageindex + "&pagesize=" + rowcount;
        ArtcapitalProfitModel r = (ArtcapitalProfitModel) HttpHelperUtil.doGet(reqUri, ArtcapitalProfitModel.class);
        return r;
    }

    public static ModifyPwdModel editUserPwd(String userId, String passwdOld, String passwdNew,
            String passwdConfirm) {
        // Old, new and confirm passwords all go to the bcs change path; whether new and confirm
        // match is not checked in this method.
        String reqUri = Urls.HOST_BCS + "bcs/user/password/change";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("id", userId));
        dataList.add(new BasicNameValuePair("passwdOld", passwdOld));
        dataList.add(new BasicNameValuePair("passwdNew", passwdNew));
        dataList.add(new BasicNameValuePair("passwdConfirm", passwdConfirm));
        ModifyPwdModel u = (ModifyPwdModel) HttpHelperUtil.doPost(reqUri, dataList, ModifyPwdModel.class);
        return u;
    }

    public static FansModel getfans(String userId, int rowcount, int pageindex) {
        // rowcount maps to pagesize, so ("7",20,1) gives
        // "bcs/user/fans/list?id=7&pageindex=1&pagesize=20".
        String reqUri = Urls.HOST_BCS + "bcs/user/fans/list?id=" + userId + "&pageindex="
                + pageindex + "&pagesize=" + rowcount;
        FansModel r = (FansModel) HttpHelperUtil.doGet(reqUri, FansModel.class);
        return r;
    }

    public static BaseResultSZ checkIsFocus(String userId, String focusId) {
        // Asks whether userId follows focusId. Both ids are sent unencoded in the query.
        String reqUri = Urls.HOST_BCS + "bcs/user/isfocus?id=" + userId + "&focusId=" + focusId;
        BaseResultSZ r = (BaseResultSZ) HttpHelperUtil.doGet(reqUri, BaseResultSZ.class);
        return r;
    }

    public static FansModel getfocus(String userId, int rowcount, int pageindex) {
        // Same paging scheme and FansModel reply as getfans, on the focus list path instead of the
        // fans list.
        String reqUri = Urls.HOST_BCS + "bcs/user/focus/list?id=" + userId + "&pageindex="
                + pageindex + "&pagesize=" + rowcount;
        FansModel r = (FansModel) HttpHelperUtil.doGet(reqUri, FansModel.class);
        return r;
    }

    public static ModifyPwdModel focus(String userId, String byUserId, String type) {
        String reqUri;
        // Only the exact string "0" picks the follow path. Any other value, including null, picks
        // the cancel path.
        if ("0".equals(type)) {
            reqUri = Urls.HOST_BCS + "bcs/user/focus";
        } else {
            reqUri = Urls.HOST_BCS + "bcs/user/focus/cancel";
        }
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("id", userId));
        dataList.add(new BasicNameValuePair("focusId", byUserId));
        ModifyPwdModel u = (ModifyPwdModel) HttpHelperUtil.doPost(reqUri, dataList, ModifyPwdModel.class);
        // The type sent is copied into remark, so whoever gets the result can tell a follow reply
        // from a cancel reply. A null result is returned untouched.
        if (u != null) {
            u.remark = type;
        }
        return u;
    }

    public static ModifyPwdModel forgetPwd(String phone, String passwdNew, String PIN) {
        // Sets a new password by phone and PIN on the bcs password set path; unlike editUserPwd,
        // it needs no old password.
        String reqUri = Urls.HOST_BCS + "bcs/user/password/set";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("phone", phone));
        dataList.add(new BasicNameValuePair("passwdNew", passwdNew));
        dataList.add(new BasicNameValuePair("PIN", PIN));
        ModifyPwdModel u = (ModifyPwdModel) HttpHelperUtil.doPost(reqUri, dataList, ModifyPwdModel.class);
        return u;
    }

    public static BaseResultEntry requestBuyTicket(String count, String uid, String uname,
            String anchorid, String livekey) {
        // All five ticket fields are passed in as strings and posted as given.
        String reqUri = Urls.HOST + "create-ticket";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("count", count));
        dataList.add(new BasicNameValuePair("uid", uid));
        dataList.add(new BasicNameValuePair("uname", uname));
        dataList.add(new BasicNameValuePair("anchorid", anchorid));
        dataList.add(new BasicNameValuePair("livekey", livekey));
        BaseResultEntry u = (BaseResultEntry) HttpHelperUtil.doPost(reqUri, dataList, BaseResultEntry.class);
        return u;
    }

    public static BaseResultEntry requestBuyZhuzi(String ac_id, String ac_buy_num,
            String ac_buy_uid, String act_buy_nickname) {
        // The buyer nickname goes under the act_buy_nickname key, while the other three keys use
        // the ac_ prefix.
        String reqUri = Urls.HOST + "set-artcapital";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("ac_id", ac_id));
        dataList.add(new BasicNameValuePair("ac_buy_num", ac_buy_num));
        dataList.add(new BasicNameValuePair("ac_buy_uid", ac_buy_uid));
        dataList.add(new BasicNameValuePair("act_buy_nickname", act_buy_nickname));
        BaseResultEntry u = (BaseResultEntry) HttpHelperUtil.doPost(reqUri, dataList, BaseResultEntry.class);
        return u;
    }

    public static BaseResultEntry shareCancelMovie(String userId, String shareCode) {
        // Posts the user id and share code to cancel a share; the reply is cast to
        // BaseResultEntry.
        String reqUri = Urls.HOST + "cancel-share";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("uid", userId));
        dataList.add(new BasicNameValuePair("sharecode", shareCode));
        BaseResultEntry r = (BaseResultEntry) HttpHelperUtil.doPost(reqUri, dataList, BaseResultEntry.class);
        return r;
    }

    /*---------------------------------------------主播资料接口-----------------------------------------------*/

    public static BaseResultSZ modifyAuthorInfo(String userId, String imageUrl, String acId,
            String title) {
        // Posts the anchor id, image URL, acId and title to the bcs anchor info modify path.
        String reqUri = Urls.HOST_BCS + "bcs/anchor/info/modify";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("id", userId));
        dataList.add(new BasicNameValuePair("image", imageUrl));
        dataList.add(new BasicNameValuePair("acId", acId));
        dataList.add(new BasicNameValuePair("title", title));
        BaseResultSZ r = (BaseResultSZ) HttpHelperUtil.doPost(reqUri, dataList, BaseResultSZ.class);
        return r;
    }

    public static StartLiveResultModel startLive(String userId, String protocol) {
        // The protocol string goes to the bcs live start path along with the anchor id.
        String reqUri = Urls.HOST_BCS + "bcs/anchor/live/start";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("id", userId));
        dataList.add(new BasicNameValuePair("protocol", protocol));
        StartLiveResultModel r = (StartLiveResultModel) HttpHelperUtil.doPost(reqUri, dataList,
                StartLiveResultModel.class);
        return r;
    }

    public static BaseResultSZ closeLive(String userId) {
        // The reply is parsed as StartLiveResultModel. Returning it as BaseResultSZ compiles only
        // because that type can be assigned to BaseResultSZ.
        String reqUri = Urls.HOST_BCS + "bcs/anchor/live/end";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("id", userId));
        StartLiveResultModel r = (StartLiveResultModel) HttpHelperUtil.doPost(reqUri, dataList,
                StartLiveResultModel.class);
        return r;
    }

    public static ApplyCapitalModel requestApplyCapital(String userId) {
        // Posts the capital application under the aa_uid key.
        String reqUri = Urls.HOST + "set-artcapital-apply";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("aa_uid", userId));
        ApplyCapitalModel r = (ApplyCapitalModel) HttpHelperUtil.doPost(reqUri, dataList, ApplyCapitalModel.class);
        return r;
    }

    public static ApplyCapitalModel getApplyCapitalStatus(String userId) {
        // GETs the status of the same application, with the id under the same aa_uid key.
        String reqUri = Urls.HOST + "get-artcapital-apply?aa_uid=" + userId;
        ApplyCapitalModel r = (ApplyCapitalModel) HttpHelperUtil.doGet(reqUri, ApplyCapitalModel.class);
        return r;
    }

    /**
     * 从接口判断直播是否开播
     * @param userId 直播的UserId
     * @return
     */
    public static LiveResult isLive(String userId) {
        // Only the returned LiveResult says whether the anchor is live; this method does not read
        // it.
        String reqUri = Urls.HOST_BCS + "bcs/anchor/live/status?id=" + userId;
        LiveResult r = (LiveResult) HttpHelperUtil.doGet(reqUri, LiveResult.class);
        return r;
    }

    public static BaseResultSZ applyAnchor(String height, String addr, String phone, String type,
            String speciality, String corporationName, String corporationType, String homepage,
            String idCard, String idImage1, String idImage2, String idImage3, String anchorBefore,
            String platform, String realname, String branch, String photos) {
        // The path is built first, but no request is made unless UserManager holds a logged-in
        // user. If it holds none, the method returns null without touching the network.
        String reqUri = Urls.HOST_BCS + "bcs/anchor/apply";
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null)
            return null;
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        // id, nickname and sex come from the stored session; every other field comes from the
        // arguments.
        dataList.add(new BasicNameValuePair("id", userInfo.id));
        dataList.add(new BasicNameValuePair("nickname", userInfo.nickname));
        dataList.add(new BasicNameValuePair("realname", realname));
        // Concatenating with "" turns sex into its text form whatever its declared type, so 1
        // becomes "1".
        dataList.add(new BasicNameValuePair("sex", "" + userInfo.sex));
        dataList.add(new BasicNameValuePair("height", height));
        dataList.add(new BasicNameValuePair("addr", addr));
        dataList.add(new BasicNameValuePair("phone", phone));
        dataList.add(new BasicNameValuePair("type", type));
        dataList.add(new BasicNameValuePair("speciality", speciality));
        dataList.add(new BasicNameValuePair("corporationName", corporationName));
        dataList.add(new BasicNameValuePair("corporationType", corporationType));
        dataList.add(new BasicNameValuePair("homepage", homepage));
        dataList.add(new BasicNameValuePair("idCard", idCard));
        dataList.add(new BasicNameValuePair("idImage1", idImage1));
        dataList.add(new BasicNameValuePair("idImage2", idImage2));
        dataList.add(new BasicNameValuePair("idImage3", idImage3));
        dataList.add(new BasicNameValuePair("anchorBefore", anchorBefore));
        dataList.add(new BasicNameValuePair("platform", platform));
        dataList.add(new BasicNameValuePair("photos", photos));
        BaseResultSZ r = (BaseResultSZ) HttpHelperUtil.doPost(reqUri, dataList, BaseResultSZ.class);
        return r;
    }

    public static ApplyAuthorModel getApplyInfo() {
        // Like applyAnchor, returns null with no request when no user is logged in; otherwise it
        // queries by the stored user id.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null)
            return null;
        String reqUri = Urls.HOST_BCS + "bcs/anchor/apply/status?id=" + userInfo.id;
        ApplyAuthorModel model = (ApplyAuthorModel) HttpHelperUtil.doGet(reqUri, ApplyAuthorModel.class);
        return model;
    }

    public static UserBalanceStarEntry getUserStarAccountChange(String uid, int rdType,
            int pageIndex, int pageSize) {
        // Only uid, page and pagesize go into the query; with ("7",0,1,20) the URL ends
        // "get-reguser-coin-detail?uid=7&page=1&pagesize=20".
        String reqUri = Urls.HOST + "get-reguser-coin-detail?uid=" + uid + "&page=" + pageIndex
                + "&pagesize=" + pageSize;
        UserBalanceStarEntry u = (UserBalanceStarEntry) HttpHelperUtil.doGet(reqUri, UserBalanceStarEntry.class);
        return u;
    }

    public static BaseResultSZ deleteMyVideo(String anchorId, String utc) {
        // Deletes one recording, identified by the anchor id and the utc value given.
        String reqUri = Urls.HOST_BCS + "bcs/live/record/delete";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("anchorId", anchorId));
        dataList.add(new BasicNameValuePair("utc", utc));
        BaseResultSZ r = (BaseResultSZ) HttpHelperUtil.doPost(reqUri, dataList, BaseResultSZ.class);
        return r;
    }

    public static UserPresentListEntry getUserPresentIncome(String uid, int pageIndex, int pageSize) {
        // Paging for received gifts uses the page and pagesize keys on Urls.HOST_BCS, with the
        // user id under id.
        String reqUri = Urls.HOST_BCS + "bcs/user/gift/receive/list?id=" + uid + "&page="
                + pageIndex + "&pagesize=" + pageSize;
        UserPresentListEntry userPresentEntry = (UserPresentListEntry) HttpHelperUtil.doGet(reqUri,
                UserPresentListEntry.class);
        return userPresentEntry;
    }

    public static MyVideoEntry getMyVideoEntry(String anchorId) {
        // Lists the recordings for one anchor id; no paging parameters are sent.
        String reqUri = Urls.HOST_BCS + "bcs/live/record/list?anchorId=" + anchorId;
        MyVideoEntry myVideoEntry = (MyVideoEntry) HttpHelperUtil.doGet(reqUri, MyVideoEntry.class);
        return myVideoEntry;
    }

    public static String deleteSomeVideo(String url) {
        // The argument is joined directly to Urls.HOST_BCS, so a caller passes the rest of the
        // path and any query. The one-argument doGet returns the raw reply as a String, which is
        // passed back unparsed.
        String reqUri = Urls.HOST_BCS + url;
        String result = HttpHelperUtil.doGet(reqUri);
        return result;

    }
}
