/*
 * Parsed response for one audience member's profile: a retcode plus an Entry holding identity,
 * counters, follow flag, admin value and location.
 */
package com.base.live.model;

/**
 * 观众详细信息
 */
public class AudienceModel {
    public int retcode;
    public Entry result;

    public static class Entry {
        public long id;
        public String nickname;
        public String sign;
        public String photo;
        public int fansCount;
        public int playCount;
        public long goodCount;
        public int isMyFocus;//1为已关注
        public int admin;
        public String addr;
    }
}
