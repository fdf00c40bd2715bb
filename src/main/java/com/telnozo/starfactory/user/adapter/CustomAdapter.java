package com.telnozo.starfactory.user.adapter;

/**
 * Only its name is used: the video list adapters take CustomAdapter.class.getSimpleName() as
 * their log tag.
 */
public final class CustomAdapter {

    private CustomAdapter() {
    }
}
