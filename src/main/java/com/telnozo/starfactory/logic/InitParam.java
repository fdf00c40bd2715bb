/*
 * Singleton access to one private SharedPreferences file that stores the server's init response
 * and the gift configuration as raw strings. saveSystemInitParams stores the whole init JSON under
 * PARAM_INIT, and loadInitParamsValue later parses it to return one entry of its data object. The
 * key constants name those entries. loadInitParams reads the same PARAM_INIT slot but deserializes
 * it through ObjectSerializer instead of parsing JSON. Gift data is saved and returned verbatim
 * under a key of its own.
 */
package com.telnozo.starfactory.logic;

import android.content.SharedPreferences;

import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.chip.logic.ObjectSerializer;
import com.telnozo.starfactory.chip.model.ParamEntry;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/***
 * 初始化参数 记录系统参数配置信息。
 */
public class InitParam {
	/**
	 * Created lazily by getInstance; the object holds no data itself, since everything lives in
	 * the preferences file.
	 */
	private static InitParam instance = null;

	public static final String PARAM_INIT = "param_init";// 初始化参数 json串
	private static final String PARAM_INIT_KEY_GIFT_LIST = "param_init_key_gift_list";// 礼物配置信息

	// 注意：key的值需要和服务器返回的init接口中data返回的keys一模一样
	public static final String PARAM_INIT_KEY_KARAOKE = "karaoke";// 公告板
	/**
	 * Each of these constants is matched against the keys of the data object by exact,
	 * case-sensitive equality, so for example AnchorShare would not match anchorshare.
	 */
	public static final String PARAM_INIT_KEY_TAGS = "tags";// 喜欢的标签
	public static final String PARAM_INIT_KEY_ABOUT_US = "aboutus";// 关于我们。url
	public static final String PARAM_INIT_KEY_MY_FOUCS = "my_foucs";// 用户首页，关注h5url
	public static final String PARAM_INIT_KEY_MY_FANS = "my_fans";// 用户首页，粉丝h5url
	public static final String PARAM_INIT_KEY_MY_INTEGRAL = "my_integral";// 用户首页，积分h5url
	public static final String PARAM_INIT_KEY_MY_MEDAL = "my_medal";// 用户首页，勋章h5url
	public static final String PARAM_INIT_KEY_MY_IMAGES = "my_images";// 上传形象，上传形象h5url
	public static final String PARAM_INIT_KEY_MY_LEVEL = "my_level";// 进入全民星工厂，等级h5url
	public static final String PARAM_INIT_KEY_STAR_LEVEL = "start_level";// 主持人详情页，星等级h5url
	public static final String PARAM_INIT_KEY_VOTE = "vote";// 投票h5url
	public static final String PARAM_INIT_KEY_MOVIE = "movieshare";// 分享到微信等，电影。h5url
	public static final String PARAM_INIT_KEY_LIVE = "liveshare";// 分享到微信等，直播 h5url
	public static final String PARAM_INIT_KEY_ANCHOR_SHARE = "AnchorShare";// 分享到微信等，主持人。h5url
	public static final String PARAM_INIT_KEY_RECORD = "vodshare";// 分享到微信等，录播。h5url
	public static final String PARAM_INIT_KEY_MAX_GIFT = "max_gift";// 选中的概要配置礼物，如果大于此值，则为全屏礼物
	public static final String PARAM_INIT_KEY_SPEED_GIFT = "speed_gift";//选中的概要自己数量，如果大于此值则为高速礼物
	public static final String PARAM_INIT_KEY_ACTIVITYURL="activityurl";
	public static final String PARAM_INIT_KEY_ACTIVITYIMG="activityimg";
	public static final String PARAM_INIT_KEY_MYACCOUNT="myaccount";
	public static final String PARAM_INIT_KEY_BOUND_PHONE="boundphone";
	public static final String PARAM_INIT_KEY_EVERYSENDTIME="everysendtime";
	public static final String PARAM_INIT_KEY_CAPITALFAQS="artcapitalfaqs";
	public static final String PARAM_INIT_KEY_APPLY_DEAL="anchoragreement";
	
	// 为了能够在其他地方引用并记录参数配置信息，描述如下：
	/**
	 * init参数配置如下（1:url，2:img）： <br>
	 * { 1.关于我们的:aboutus, <br>
	 * 2.用户首页-关注:my_foucs, <br>
	 * 3.用户首页-粉丝：my_fans, <br>
	 * 4.用户首页-积分 :my_integral, <br>
	 * 5.用户首页-勋章:my_medal, <br>
	 * 6.上传形象: my_images, <br>
	 * 7.等级: my_level, <br>
	 * 8.星等级: start_level, <br>
	 * 9.投票:vote, <br>
	 * 10.公告:karaoke, <br>
	 * 11.喜欢的歌手标签:tags })
	 */

	// 初始化
	private InitParam() {

	}

	// 获取对象
	public static InitParam getInstance() {
		if (instance == null) {
			instance = new InitParam();
		}
		return instance;
	}

	/**
	 * obj = {code:200,data:{ 公告 }}
	 * 
	 */
	public void saveSystemInitParams(String paramStr) {
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences sp = AppApplication.appContext
				.getSharedPreferences("lizhimi", 0);
		SharedPreferences.Editor editor = sp.edit();
		try {
			// Stored as given, with no check; text that is not valid JSON makes
			// loadInitParamsValue return an empty string later.
			editor.putString(PARAM_INIT, paramStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// commit writes synchronously before returning, so a read right afterwards sees the new
		// value.
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ParamEntry> loadInitParams() {
		SharedPreferences sp = AppApplication.appContext
				.getSharedPreferences("lizhimi", 0);
		ArrayList<ParamEntry> list = null;
		try {
			// When the key is absent, the default is a serialized empty list, so the result is an
			// empty list; if deserializing throws, the exception is printed and null is returned.
			list = (ArrayList<ParamEntry>) ObjectSerializer.deserialize(sp
					.getString(PARAM_INIT,
							ObjectSerializer
									.serialize(new ArrayList<ParamEntry>())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 获取配置信息中指定key的值，否则为空字符串
	 * 
	 * @param paramKey
	 *            ： 需要获取的指定key
	 * @return 指定key的值，没有则为空字符串
	 */
	public String loadInitParamsValue(String paramKey) {
		SharedPreferences sp = AppApplication.appContext
				.getSharedPreferences("lizhimi", 0);
		String paramValue = "";
		try {
			// A missing key yields an empty string, which skips parsing and returns "".
			String paramStr = sp.getString(PARAM_INIT, "");
			if (paramStr != null && !"".equals(paramStr)) {
				JSONObject jo = new JSONObject(paramStr);
				// Only a stored response whose code is 200 is used; any other code returns "".
				if (jo.optInt("code") == 200) {
					JSONObject dataObj = jo.optJSONObject("data");
					if (dataObj != null && dataObj.length() > 0) {
						// Linear scan: for a stored {"code":200,"data":{"vote":"x"}}, asking for
						// "vote" returns "x".
						Iterator<String> keys = dataObj.keys();
						String key = null;
						while (keys.hasNext()) {
							key = (String) keys.next();
							if (key.equals(paramKey)) {
								// optString turns non-string values into text, so a number 3 comes
								// back as "3".
								paramValue = dataObj.optString(key);
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Parse errors are caught here, and the method still returns "".
			e.printStackTrace();
		}
		return paramValue;
	}

	/**
	 * 存储gift配置数据
	 * 
	 * @param paramStr 礼物配置json串
	 */
	public void saveGiftParams(String paramStr) {
		SharedPreferences sp = AppApplication.appContext.getSharedPreferences(
				"lizhimi", 0);
		SharedPreferences.Editor editor = sp.edit();
		try {
			// Uses its own key, so saving the init params never overwrites the gift data.
			editor.putString(PARAM_INIT_KEY_GIFT_LIST, paramStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		editor.commit();
	}

	/**
	 * 获取存储gift配置数据
	 */
	public String loadGiftListString() {
		SharedPreferences sp = AppApplication.appContext.getSharedPreferences(
				"lizhimi", 0);
		// Returns "" if nothing has ever been saved.
		return sp.getString(PARAM_INIT_KEY_GIFT_LIST, "");
	}
}
