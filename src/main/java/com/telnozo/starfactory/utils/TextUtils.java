/*
 * Static helpers that turn numbers, durations and short strings into display text for an Android
 * UI, plus a few regular-expression input checks. Most methods stand alone: the percentage and
 * rate helpers format through a NumberFormat with a fixed number of fraction digits, and the
 * countdown helpers split a millisecond difference into days, hours, minutes and seconds by
 * division and modulo, then either pick the largest nonzero unit or pad each field to two digits.
 * getNumberFormat passes to conventNumber, which calls formatMyriad or formatCalculate to scale
 * large counts. No state is shared; the countdowns that compare against System.currentTimeMillis
 * give different results on each call.
 */
package com.telnozo.starfactory.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {

	/**
	 * 将比率格式化为不带小数的字符串
	 * 
	 * @param rate
	 * @return
	 */
	public static String getPercentRate(float rate) {
		String reputation = "0";
		try {
			// NumberFormat.getInstance follows the device locale, so grouping and decimal symbols
			// vary; with no fraction digits the value is rounded half-even, so 12.5 gives "12",
			// 13.5 gives "14", and 12345.6 gives "12,346" in a comma-grouping locale.
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(0);

			reputation = numberFormat.format(rate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reputation;
	}

	/**
	 * 把除数和被除数的结果转换为整数百分比 score/totalScore
	 * 
	 * @param score
	 * @param totalScore
	 * @return
	 */
	public static String getPercent(float score, float totalScore) {
		String reputation = "0%";
		// A zero or negative total skips the division and returns "0%", so no infinite or NaN
		// value reaches the formatter; score 1 of 3 gives 33.33 and so "33%".
		if (totalScore > 0)
			try {
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(0);
				reputation = numberFormat.format(score / totalScore * 100);

				reputation += "%";

			} catch (Exception e) {
				e.printStackTrace();
			}
		return reputation;
	}

	/**
	 * 分数除以总分的百分比数值（不带%）
	 * 
	 * @param score
	 * @param totalScore
	 * @return
	 */
	public static String getPercentFloat(float score, float totalScore) {
		String reputation = "0";
		// Same guard and rounding as getPercent, but the fallback and the result carry no percent
		// sign, e.g. 2 of 8 gives "25".
		if (totalScore > 0)
			try {
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(0);
				reputation = numberFormat.format(score / totalScore * 100);
				reputation = "" + reputation;
			} catch (Exception e) {
				e.printStackTrace();
			}
		return reputation;
	}

	/**
	 * 
	 * 转换显示的数量（万、亿单位）
	 * 
	 * @param data
	 * 
	 * @return
	 */
	public static String getNumberFormat(long data) {
		return conventNumber(data);

	}

	/**
	 * 
	 * 距离结束时间（秒）还有多久，超过一天显示天数，否则显示时:分:秒
	 * 
	 * @param startTime
	 * @param endTime
	 * 
	 * @return
	 */

	public static String getShowChipReleaseTime(long startTime, long endTime) {

		StringBuffer strBuff = new StringBuffer();

		// endTime is in seconds and is scaled to milliseconds to compare with the clock; a time
		// already passed is clamped to 0 and shows "00:00:00".
		long mss = Math.max(0, endTime * 1000 - System.currentTimeMillis());

		long days = mss / (1000 * 60 * 60 * 24);

		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);

		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);

		long seconds = (mss % (1000 * 60)) / 1000;

		// With at least one whole day left only the day count is shown and the remaining hours are
		// dropped, e.g. 90000 seconds gives "1天"; under a day the result is zero-padded hours,
		// minutes and seconds, e.g. 3725000 ms gives "01:02:05".
		if (days > 0) {

			strBuff.append(days).append("天");

		} else {

			// days is 0 in this branch, so 24 * days + hours is just the hour count.
			if (24 * days + hours == 0)

				strBuff.append("00");

			else

				strBuff.append(24 * days + hours < 10 ? "0" + (24 * days + hours)

				: (24 * days + hours));

			strBuff.append(":");

			if (minutes == 0)

				strBuff.append("00");

			else

				strBuff.append(minutes < 10 ? "0" + minutes : minutes);

			strBuff.append(":");

			if (seconds == 0)

				strBuff.append("00");

			else

				strBuff.append(seconds < 10 ? "0" + seconds : seconds);

		}

		return strBuff.toString();

	}

	/**
	 * 
	 * 获取赠花Num
	 * 
	 * @param flowerNumberStr
	 * 
	 * @return
	 */

	public static String getFlowerNumber(String flowerNumberStr) {

		// The input is split on the bar character and the second piece is returned, e.g. "7|99"
		// gives "99"; a non-empty string with no bar throws ArrayIndexOutOfBoundsException.
		return flowerNumberStr != null && !"".equals(flowerNumberStr) ? flowerNumberStr.split("\\|")[1]

		: "";

	};

	/**
	 * 
	 * 获取赠花id
	 * 
	 * @param flowerNumberStr
	 * 
	 * @return
	 */

	public static String getFlowerOptionId(String flowerNumberStr) {

		// Returns the piece before the first bar, e.g. "7|99" gives "7"; null or empty gives "".
		return flowerNumberStr != null && !"".equals(flowerNumberStr) ? flowerNumberStr.split("\\|")[0]

		: "";

	};

	/**
	 * 
	 * 两个时间（毫秒）的间隔，格式为时:分:秒
	 * 
	 * @param startTime
	 * @param endTime
	 * 
	 * @return
	 */

	public static String getCurrentDistance(long startTime, long endTime) {

		StringBuffer strBuff = new StringBuffer();

		// Both arguments are in milliseconds; hours are taken modulo a day, so whole days vanish,
		// e.g. a gap of 26 hours 3 minutes gives "02:03:00".
		long mss = endTime - startTime;

		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);

		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);

		long seconds = (mss % (1000 * 60)) / 1000;

		if (hours == 0)

			strBuff.append("00");

		else

			strBuff.append(hours < 10 ? "0" + hours

			: hours);

		strBuff.append(":");

		if (minutes == 0)

			strBuff.append("00");

		else

			strBuff.append(minutes < 10 ? "0" + minutes : minutes);

		strBuff.append(":");

		if (seconds == 0)

			strBuff.append("00");

		else

			strBuff.append(seconds < 10 ? "0" + seconds : seconds);

		return strBuff.toString();

	}

	public static String getFloatPercent(float f) {
		String reputation = "0%";
		// f is a fraction of one; zero or negative returns "0%", otherwise up to two decimals are
		// kept, e.g. 0.256 gives "25.6%".
		if (f > 0)
			try {
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(2);
				reputation = numberFormat.format(100 * f);

				reputation += "%";

			} catch (Exception e) {
				e.printStackTrace();
			}
		return reputation;
	}

	public static String getFloatLast2(float f) {
		String s = "";
		if (f == 0) {
			s = "0";
		} else {
			// The pattern forces no integer digit, so 0.5 gives ".50" while 3.14159 gives "3.14";
			// exactly zero short-circuits to "0".
			DecimalFormat decimalFormat = new DecimalFormat(".00");
			s = decimalFormat.format(f);
		}
		return s;
	}

	public static String getFloatLast3(float f) {
		String s = "";
		if (f == 0) {
			s = "0";
		} else {
			// Unlike getFloatLast2 the leading zero is kept, so 0.5 gives "0.50".
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			s = decimalFormat.format(f);
		}
		return s;
	}

	public static String getAlipayTradeTime() {
		StringBuffer tStr = new StringBuffer();
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minutes = c.get(Calendar.MINUTE);
		int seconds = c.get(Calendar.SECOND);
		int millisecond = c.get(Calendar.MILLISECOND);
		// Fields are appended without padding, so 9:05:07.042 gives "95742" and the length varies
		// with the time of day.
		tStr.append(hour).append(minutes).append(seconds).append(millisecond);
		return tStr.toString();
	}

	/**
	 * 
	 * 距离开始时间（秒）还有多久，最大单位为小时
	 * 
	 * @param beginTime
	 * 
	 * @return
	 */

	public static String getShowLiveDistanceTime(long beginTime) {

		StringBuffer strBuff = new StringBuffer();

		// beginTime is in seconds and is scaled to milliseconds before subtracting the current
		// time.
		long mss = beginTime * 1000 - System.currentTimeMillis();

		// Whole days are counted as hours. Under one second, or a start already passed, yields an
		// empty string.
		long hours = mss / (1000 * 60 * 60);

		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);

		long seconds = (mss % (1000 * 60)) / 1000;

		String s = "";

		// The largest positive unit wins, e.g. 3700 seconds ahead gives "1小时后" and 90 seconds
		// gives "1分钟后".
		if (hours > 0) {

			strBuff.append(hours).append("小时后");

			s = strBuff.toString();

		} else if (minutes > 0) {

			strBuff.append(minutes).append("分钟后");

			s = strBuff.toString();

		} else if (seconds > 0) {

			strBuff.append(seconds).append("秒后");

			s = strBuff.toString();

		}

		else {

			s = strBuff.toString();

		}

		return s;

	}

	/**
	 * 
	 * 距离开始时间（秒）还有多久，最大单位为天，不足5分钟显示5分钟
	 * 
	 * @param beginTime
	 * 
	 * @return
	 */

	public static String[] getShowLiveDistanceTimeArray(long beginTime) {

		String[] s = new String[2];

		// beginTime is in seconds here; getShowLiveDistanceTimeArray2 applies the same rules to
		// milliseconds.
		long mss = beginTime * 1000 - System.currentTimeMillis();

		long days = mss / (1000 * 60 * 60 * 24);

		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);

		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);

		long seconds = (mss % (1000 * 60)) / 1000;

		// The result is a value and unit pair; 26 hours ahead gives ["1", "天后"], a gap of 1 to 4
		// minutes is raised to 5, and anything under a minute, including a start already passed,
		// also gives ["5", "分钟后"].
		if (days > 0) {

			s[0] = String.valueOf(days);
			s[1] = "天后";

		} else if (hours > 0) {

			s[0] = String.valueOf(hours);
			s[1] = "小时后";

		} else if (minutes > 0) {

			if (minutes < 5)

				s[0] = "5";

			else

				s[0] = String.valueOf(minutes);

			s[1] = "分钟后";

		} else {

			s[0] = "5";
			s[1] = "分钟后";

		}

		return s;

	}

	/**
	 * 
	 * 两个时间（秒）的间隔，最大单位为天，最小单位为秒，不足1秒显示1分钟
	 * 
	 * @param startTime
	 * @param endTime
	 * 
	 * @return
	 */

	public static String[] getShowChipDistanceTime(long startTime, long endTime) {

		String[] s = new String[2];

		// Both arguments are seconds, converted to milliseconds so the same division steps as the
		// other countdowns apply.
		long mss = endTime * 1000 - startTime * 1000;

		long days = mss / (1000 * 60 * 60 * 24);

		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);

		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);

		long seconds = (mss % (1000 * 60)) / 1000;

		if (days > 0) {

			s[0] = String.valueOf(days);
			s[1] = "天";

		} else if (hours > 0) {

			s[0] = String.valueOf(hours);
			s[1] = "小时";

		} else if (minutes > 0) {

			s[0] = String.valueOf(minutes);
			s[1] = "分钟";

		} else if (seconds > 0) {
			s[0] = String.valueOf(seconds);
			s[1] = "秒";
		} else {

			// A gap of under one second, zero or negative, falls back to ["1", "分钟"]; 45 seconds
			// gives ["45", "秒"].
			s[0] = "1";
			s[1] = "分钟";

		}

		return s;

	}

	/**
	 * 
	 * 结束时间（秒）与开始时间（毫秒）的间隔，直接写几天、几小时、几分钟或几秒
	 * 
	 * @param startTime
	 * @param endTime
	 * 
	 * @return
	 */

	public static String getShowFixDistanceTime(long startTime, long endTime) {

		// endTime is in seconds and startTime in milliseconds, so only endTime is scaled; a gap of
		// 7200000 ms gives "2小时".
		long mss = endTime * 1000 - startTime;

		long days = mss / (1000 * 60 * 60 * 24);

		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);

		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);

		long seconds = (mss % (1000 * 60)) / 1000;

		if (days > 0) {
			return days + "天";
		} else if (hours > 0) {
			return hours + "小时";
		} else if (minutes > 0) {
			return minutes + "分钟";
		} else if (seconds > 0) {
			return seconds + "秒";
		} else {
			return "1分钟";
		}

	}

	/**
	 * @param firstA
	 *            被比较的数
	 * @param lastB
	 *            比较的数
	 * @return 返回百分数值 比如 2 5 返回-60
	 */
	public static String getAchieveRatePercent(String firstA, String lastB) {

		String strVal = "";

		try {

			float firstValue = Float.parseFloat(firstA);
			float secondValue = Float.parseFloat(lastB);

			// Relative change of firstA against lastB in percent: for "2" and "5", (2 - 5) / 5 *
			// 100 = -60, formatted "-60.00".
			float mFloat = ((firstValue - secondValue) / secondValue) * 100;

			DecimalFormat df = new DecimalFormat("0.00");

			strVal = String.valueOf(df.format(mFloat));

			// Cutting at the dot truncates toward zero rather than rounding, so 12.99 gives "12";
			// unparsable or null input is caught below and gives "".
			if (strVal != null && strVal.contains(".")) {
				strVal = strVal.substring(0, strVal.lastIndexOf("."));
			}

		} catch (Exception e) {
			e.printStackTrace();
			strVal = "";
		}

		return strVal;
	}

	/**
	 * 输入比例和底薪，返回两者乘积（取整）
	 * 
	 * @param ratio
	 *            提成比例
	 * @param salary
	 *            底薪
	 * @return 返回乘积的结果值
	 */
	public static String getMultipcation(float ratio, float salary) {
		String reputation = "0";

		try {
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(0);

			// The product is rounded to a whole number with locale grouping, e.g. 0.15 and 8000
			// give "1,200" in a comma-grouping locale.
			reputation = numberFormat.format(ratio * salary);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reputation;
	}

	// 验证登陆密码
	public static boolean verifyPwd(String pwd) {

		// Accepts 6 to 20 letters and digits; the two lookaheads reject strings made only of
		// digits or only of letters, so "abc123" passes and "123456" fails. A null pwd throws
		// NullPointerException in matcher.
		String f = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";

		Pattern p = Pattern.compile(f);
		Matcher m = p.matcher(pwd);
		return m.matches();
	}

	// 简单验证手机号码

	public static boolean verfyPhone(String phone) {

		// Eleven digits starting with 1; the anchors make find behave as a whole-string match.
		String regExp = "^1\\d{10}$";

		Pattern p = Pattern.compile(regExp);

		Matcher m = p.matcher(phone);

		return m.find();

	}

	/**
	 * 
	 * 距离开始时间（毫秒）还有多久，最大单位为天，不足5分钟显示5分钟
	 * 
	 * @param beginTime
	 * 
	 * @return
	 */

	public static String[] getShowLiveDistanceTimeArray2(long beginTime) {

		String[] s = new String[2];

		// beginTime is already in milliseconds; the branches match getShowLiveDistanceTimeArray.
		long mss = beginTime - System.currentTimeMillis();

		long days = mss / (1000 * 60 * 60 * 24);

		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);

		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);

		long seconds = (mss % (1000 * 60)) / 1000;

		if (days > 0) {

			s[0] = String.valueOf(days);
			s[1] = "天后";

		} else if (hours > 0) {

			s[0] = String.valueOf(hours);
			s[1] = "小时后";

		} else if (minutes > 0) {

			if (minutes < 5)

				s[0] = "5";

			else

				s[0] = String.valueOf(minutes);

			s[1] = "分钟后";

		} else {

			s[0] = "5";
			s[1] = "分钟后";

		}

		return s;

	}

	public static String[] getRemainingTime(long startTime, long endTime) {

		String[] s = new String[2];

		// endTime is in seconds and startTime in milliseconds, as in getShowFixDistanceTime, but
		// the result is a value and unit pair with ["1", "分钟"] for gaps under a second.
		long mss = endTime * 1000 - startTime;

		long days = mss / (1000 * 60 * 60 * 24);

		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);

		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);

		long seconds = (mss % (1000 * 60)) / 1000;

		if (days > 0) {

			s[0] = String.valueOf(days);
			s[1] = "天";

		} else if (hours > 0) {

			s[0] = String.valueOf(hours);
			s[1] = "小时";

		} else if (minutes > 0) {

			s[0] = String.valueOf(minutes);
			s[1] = "分钟";

		} else if (seconds > 0) {

			s[0] = String.valueOf(seconds);
			s[1] = "秒";

		} else {

			s[0] = "1";
			s[1] = "分钟";

		}

		return s;

	}

	/**
	 * 根据一个时间长度的秒数，返回多少分钟，都是整数
	 * 
	 * @param seconds
	 * @return
	 */
	public static String getMinutesFromSeconds(String seconds) {
		String s = "";
		if (seconds != null && !"".equals(seconds)) {
			try {
				// Integer division drops leftover seconds, so "125" gives "2"; non-numeric text is
				// caught and leaves "".
				long tmpTime = Long.parseLong(seconds);
				long min = tmpTime / 60;
				s = String.valueOf(min);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * 
	 * 消息中的内容可能包含’\n’的转义字符，处理成换行处理
	 * 
	 * @param str
	 * 
	 * @return
	 */

	public static String converlineFeedSymbol(String str) {
		String strNew = "";

		if (android.text.TextUtils.isEmpty(str)) {
			return strNew;
		}

		// The regex matches a literal backslash followed by n, two characters, and replaces each
		// with a real newline, e.g. "a\\nb" becomes two lines.
		return str.replaceAll("\\\\n", "\n");
	}

	public static String converlineFeedSymbol2(String str) {
		String strNew = "";

		if (android.text.TextUtils.isEmpty(str)) {
			return strNew;
		}

		// Same match as converlineFeedSymbol, but each escape becomes a space so the text stays on
		// one line.
		return str.replaceAll("\\\\n", " ");
	}

	public static String converRatio(String str) {
		String strNew = "";

		if (android.text.TextUtils.isEmpty(str)) {
			return strNew;
		} else {
			// A percent sign is appended only when absent, so "12" gives "12%" and "12%" is
			// unchanged.
			if (str.indexOf('%') == -1) {
				str += "%";
			}

			strNew = str;

			return strNew;
		}

	}

	/**
	 * 
	 * 检查活动的首发时间是否还未到
	 * 
	 * @return true 则说明首发时间还未到，false 为已过首发时间
	 */

	public static boolean checkShofaTime() {
		boolean blhShoufa = false;
		String shoufTime = "2016-05-06 00:00:00";
		// The fixed moment is parsed in the device's default time zone; a parse failure is caught
		// and leaves the result false.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long shoufaLong = sdf.parse(shoufTime).getTime();// 首发时间，也就是活动开始之刻
			long currentTime = System.currentTimeMillis();// 当前时间
			if (shoufaLong > currentTime) {
				blhShoufa = true;// 首发时间还未到
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return blhShoufa;
	}

	/**
	 * 
	 * 截取字符串，超过最大长度时只保留前 max 个字符
	 * 
	 * @return
	 */

	public static String subString(String str, int max) {

		// Strings no longer than max come back unchanged; "abcdef" with max 4 gives "abcd". A null
		// str throws NullPointerException.
		if (str.length() > max) {
			str = str.substring(0, max);
		}
		return str;
	}

	/**
	 * 
	 * 验证身份证号
	 * 
	 * @return true 则格式符合15位或18位身份证号，false 则不符合
	 */
	public static boolean checkIdCard(String idCard) {

		// matches requires the whole input to fit: 14 digits plus one letter or digit (15
		// characters), or 17 digits plus one letter or digit (18 characters).
		Pattern idNumPattern = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
		Matcher idNumMatcher = idNumPattern.matcher(idCard);
		return idNumMatcher.matches();
	}

	// 解析失败或为空时返回0
	public static Double convertToDouble(String value) {
		// Empty or unparsable text, e.g. "1.2.3", leaves 0.0, which is boxed into the returned
		// Double.
		double d = 0;
		if (!android.text.TextUtils.isEmpty(value)) {
			try {
				d = Double.parseDouble(value);
			} catch (NumberFormatException e) {

			}
		}
		return d;
	}

	public static String convertToInteger(double d) {
		// Drops trailing zeros and keeps at most four decimals rounded half-even, so 3.0 gives "3"
		// and 2.123456 gives "2.1235".
		DecimalFormat df = new DecimalFormat("###.####");
		return df.format(d);
	}

	public static boolean needUpdateOnlineCount(int currentCount, int serverCount) {
		// False only when the local count is positive and the server reports zero; every other
		// combination asks for an update.
		if (currentCount <= 0 || serverCount != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 用户名处理
	 * 
	 * @param name
	 * @return
	 */
	public static String parseNullName(String name) {
		// The literal text "null" and whitespace-only names are treated the same as a missing
		// name.
		if (name == null || name.equals("null") || "".equals(name.trim())) {
			return "匿名用户";
		}
		return name;
	}

	public static String secToTime(String during) {
		String timeStr = "";
		// A parse failure leaves time at 0, which falls into the "00:00" branch.
		int time = 0;
		try {
			time = Integer.parseInt(during);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (time <= 0) {
			timeStr = "00:00";
		} else {
			int minute = time / 60;
			// Under an hour gives mm:ss, e.g. 125 gives "02:05"; an hour or more gives hh:mm:ss,
			// e.g. 3725 gives "01:02:05"; 100 hours or more is capped at "99:59:59".
			if (minute < 60) {
				int second = time % 60;
				timeStr = unitFormat(minute) + ":" + unitFormat(second);
			} else {
				int hour = minute / 60;
				if (hour > 99) {
					timeStr = "99:59:59";
				} else {
					minute = minute % 60;
					int second = time - hour * 3600 - minute * 60;
					timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
				}
			}
		}
		return timeStr;
	}

	public static String unitFormat(int i) {
		String retStr = null;
		// Only 0 to 9 are padded; negatives stay as they are, e.g. -3 gives "-3".
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}

	public static String parseTime1(long utc) {
		String s = "";
		// utc is milliseconds since the epoch, formatted in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = new Date(utc);
			s = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String conventNumber(long num) {
		String val = "0";
		if (num < 0) {
			val = "0";
		} else {
			// Keeps up to two decimals and trims trailing zeros: 12345 gives "1.23万", 250000000
			// gives "2.5亿", values under 10000 are printed plainly and negatives give "0".
			NumberFormat nf = new DecimalFormat("#.##");
			if (num >= 10000 && num < 100000000) {
				val = nf.format(formatMyriad(num)) + "万";
			} else if (num >= 100000000) {
				val = nf.format(formatCalculate(num)) + "亿";
			} else {
				val = String.valueOf(num);
			}
		}
		return val;
	}

	/**
	 * 万单位转换
	 * 
	 * @return
	 */
	public static double formatMyriad(long num) {
		BigDecimal bigDecimal = new BigDecimal(num);
		BigDecimal myriad = new BigDecimal(10000);
		// Rounds half-up to two decimals before converting to double, so 15555 becomes 1.5555 and
		// then 1.56.
		return bigDecimal.divide(myriad, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 亿单位转换
	 * 
	 * @return
	 */
	public static double formatCalculate(long num) {
		BigDecimal bigDecimal = new BigDecimal(num);
		BigDecimal myriad = new BigDecimal(100000000);
		// Same two-decimal half-up rounding at a scale of one hundred million, so 123456789 gives
		// 1.23.
		return bigDecimal.divide(myriad, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

}
