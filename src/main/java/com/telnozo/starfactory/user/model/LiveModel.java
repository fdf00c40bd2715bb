package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * A province or city row of the address picker.
 */
public class LiveModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public Data data = new Data();
    public String type;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name;
        public String id;
    }
}
