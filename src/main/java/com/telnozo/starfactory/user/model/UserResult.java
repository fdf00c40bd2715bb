/*
 * Serializable reply with a code, a message and one profile entry whose fields all carry the reg_
 * prefix and all arrive as strings, sex and age included.
 */
package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * Reply of get-reguser: the older profile form.
 */
public class UserResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public Entry data;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String reg_nickname;
        public String reg_phone;
        public String reg_signature;
        public String reg_sex;
        public String reg_age;
        public String reg_live;
        public String reg_head;
    }
}
