package com.telnozo.starfactory.upgrade;

import java.io.Serializable;

/**
 * Reply of get-version: code 200 and the newest version of the app.
 */
public class VersionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public Bean data;

    public static class Bean implements Serializable {

        private static final long serialVersionUID = 1L;

        public String verson;
        /** 1: the update is required */
        public int force;
        public String description;
        public String downloadUrl;
    }
}
