/*
 * Formats a count of seconds as a player clock string.
 */
package com.base.player.base;

import java.util.Locale;

/**
 * 播放时间格式化
 */
public class TimeUtil {

    /**
     * 秒数转成"mm:ss"，有小时或showHour为true时为"hh:mm:ss"
     */
    public static String parsePlayerTime(int second, boolean showHour) {
        if (second < 0) {
            second = 0;
        }
        // 3725 seconds gives 1 h, 2 min, 5 s, so "01:02:05"; 125 gives "02:05"; negative input
        // becomes "00:00".
        int hour = second / 3600;
        int minute = second % 3600 / 60;
        int sec = second % 60;
        if (hour > 0 || showHour) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, sec);
        }
        return String.format(Locale.US, "%02d:%02d", minute, sec);
    }
}
