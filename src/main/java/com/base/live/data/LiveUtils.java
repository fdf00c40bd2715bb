package com.base.live.data;

import com.telnozo.starfactory.utils.TextUtils;

public class LiveUtils {
	/**
	 * @Description: 显示人数
	 * @param allviews
	 * @return String
	 */
	public static String getShowContent(long allviews) {
		// Formatting is delegated entirely to TextUtils.conventNumber.
		String content = TextUtils.conventNumber(allviews);
		return content;
	}
	
}
