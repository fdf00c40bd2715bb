/*
 * Serializable reply of one banner place: code and message, then the list of pictures, each
 * holding a title and a url.
 */
package com.telnozo.starfactory.show.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of get-places: the pictures of one banner place.
 */
public class BannerModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public List<Entry> list;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String title;
        public String url;
    }
}
