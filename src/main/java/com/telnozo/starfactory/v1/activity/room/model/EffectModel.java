package com.telnozo.starfactory.v1.activity.room.model;

import com.telnozo.starfactory.v1.callback.IPlaySongListener;

/**
 * One sound effect of the karaoke effect list.
 */
public class EffectModel {

    public IPlaySongListener.SongScenes mSongScenes;
    public String mEffectName;
    /** position in the list, set by the adapter */
    public int mPostion;

    public EffectModel(IPlaySongListener.SongScenes songScenes, String effectName) {
        this.mSongScenes = songScenes;
        this.mEffectName = effectName;
    }
}
