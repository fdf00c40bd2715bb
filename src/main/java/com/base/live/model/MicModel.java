/*
 * Response listing co-host candidates: a retcode and a list of id, nickname and photo entries.
 */
package com.base.live.model;

import java.util.List;

/**
 * 连麦（意见领袖）列表
 */
public class MicModel {
    public int retcode;
    public List<Entry> result;

    public static class Entry {
        public long id;
        public String nickname;
        public String photo;
    }
}
