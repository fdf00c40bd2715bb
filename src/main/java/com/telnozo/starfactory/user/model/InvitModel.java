/*
 * Serializable reply whose result wraps the invited users and a totalCount, while retcode and
 * retmsg carry the status; each invited user has an id, nickname, photo and a time in
 * milliseconds.
 */
package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of bcs/user/invite/list: the users a user has invited.
 */
public class InvitModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public Model result;

    public static class Model implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<Entry> list;
        public int totalCount;

        /**
         * Entry is nested inside Model, so it is named InvitModel.Model.Entry, unlike the sibling
         * replies where Entry sits directly in the reply class.
         */
        public static class Entry implements Serializable {

            private static final long serialVersionUID = 1L;

            public long id;
            public String nickname;
            public String photo;
            /** milliseconds */
            public long utc;
        }
    }
}
