/*
 * Single callback that receives the confirmed number of shares.
 */
package com.telnozo.starfactory.listener;

/** 影片分享份数确认 */
public interface OnMovieShareListener {
    public void onShareClick(int shareCount);
}
