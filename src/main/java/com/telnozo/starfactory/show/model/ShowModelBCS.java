package com.telnozo.starfactory.show.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the room and record lists (bcs/anchor/room/list, bcs/user/focus/anchor/list,
 * bcs/live/record/list and the searches): retcode 0 and one page of entries.
 */
public class ShowModelBCS implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public Model result;

    public static class Model implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<Entry> list;
        public int totalCount;

        /**
         * One room (live or not) or one recorded show of an anchor.
         */
        public static class Entry implements Serializable {

            private static final long serialVersionUID = 1L;

            /** the room id, which is the anchor's user id */
            public String id;
            public long anchorId;
            public String anchorName;
            /** the anchor's avatar */
            public String photo;
            public String roomName;
            public String title;
            /** cover */
            public String image;
            public String liveaddr;
            /** play or record URL */
            public String url;
            /** 0 not live, 1 live, 2 record */
            public int status;
            /** 0 landscape, 1 portrait */
            public int screenStatus;
            public long onlineCount;
            public long watchCount;
            public long goodCount;
            public long cur_good_count;
            public long fansCount;
            /** 1 when the asking user follows the anchor */
            public int focus;
            /** start of the show (live) or of the record, milliseconds */
            public long utc;
            /** the capital (crowdfunding activity) linked to the room, "" or "0" for none */
            public String acId;
            /** 1 when the audience may not chat */
            public int notalk;
            /** client side */
            public boolean isSelect;
        }
    }
}
