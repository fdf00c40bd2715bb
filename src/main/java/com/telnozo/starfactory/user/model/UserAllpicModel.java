package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of photo-detail: the photos of a user.
 */
public class UserAllpicModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public List<PicInfo> list;

    public static class PicInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String imgpath;
        /** client side: picked for deletion */
        public boolean isChecked;
    }
}
