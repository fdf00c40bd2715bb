/*
 * Serializable reply with retcode, retmsg and a flat result list of admin users (id, nickname,
 * sign, photo), without the paging wrapper and totalCount of the search reply.
 */
package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of bcs/anchor/admin/list and bcs/anchor/admin/set: the room admins of an anchor.
 */
public class FieldControlledEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public List<Entry> result;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public long id;
        public String nickname;
        public String sign;
        public String photo;
    }
}
