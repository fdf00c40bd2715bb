/*
 * Two callbacks, for a tap and for a long press on an accompaniment entry, each given the entry.
 */
package com.telnozo.starfactory.listener;

import com.telnozo.starfactory.v1.activity.room.model.KaraokeModel;

/** 伴奏列表项的点击和长按 */
public interface IKaraokeListener {
    public void karaokeItemClick(KaraokeModel.Entry entry);

    public void longClick(KaraokeModel.Entry entry);
}
