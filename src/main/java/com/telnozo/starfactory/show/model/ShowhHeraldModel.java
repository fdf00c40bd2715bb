/*
 * Serializable reply listing announced shows: retcode and retmsg, then a result with one page of
 * notice beans and totalCount. Each bean gives the anchor id and nickname, plus the title,
 * description, cover and start time of one coming show.
 */
package com.telnozo.starfactory.show.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of bcs/anchor/notice/list: the announced (coming) shows.
 */
public class ShowhHeraldModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public Result result;

    public static class Result implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<ShowhHeraldBean> list;
        public int totalCount;
    }

    public static class ShowhHeraldBean implements Serializable {

        private static final long serialVersionUID = 1L;

        public long id;
        public long anchorId;
        public String nickname;
        public String title;
        public String description;
        public String image;
        /** start of the show, milliseconds */
        public long utc;
    }
}
