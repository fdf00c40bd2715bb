/*
 * Contribution ranking list; each Entry carries a user, their accumulated contribution value and
 * the follow relation.
 */
package com.base.live.model;

import java.util.List;

/**
 * 贡献榜
 */
public class ContributionModel {
    public List<Entry> list;

    public static class Entry {
        public long id;
        public String nickname;
        public long contribution;//贡献值
        public int relation;//0、1未关注，2、3已关注
    }
}
