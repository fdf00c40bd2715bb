package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * Reply of bcs/anchor/apply/status: the anchor application a user has sent, if any.
 */
public class ApplyAuthorModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public Result info;

    public static class Result implements Serializable {

        private static final long serialVersionUID = 1L;

        /** 0 waiting, 1 accepted, 2 refused */
        public int status;
        public String height;
        public String addr;
        public String phone;
        /** 0 personal, 1 company */
        public int type;
        public String speciality;
        public String homepage;
        public String corporationName;
        public String corporationType;
        public String idCard;
        public String idImage1;
        public String idImage2;
        public String idImage3;
        /** 1 when the applicant was an anchor before */
        public int anchorBefore;
        public String platform;
        public String realname;
        public String department;
        /** image URLs joined by "|" */
        public String photos;
    }
}
