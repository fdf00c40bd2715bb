/*
 * User search response: a Result holding the total count and a list of Entry items, each with
 * profile fields, an online flag, follower and following counts, an anchor flag and the follow
 * relation.
 */
package com.base.live.model;

import java.util.List;

/**
 * 用户搜索结果
 */
public class SearchUserModel {
    public int retcode;
    public Result result;

    public static class Result {
        public int totalCount;
        public List<Entry> list;
    }

    public static class Entry {
        public long id;
        public String nickname;
        public String photo;
        public int online;//1为在线
        public long fansCount;
        public long focusCount;
        public int isAnchor;//大于0为主播
        public int relation;//2、3已关注
    }
}
