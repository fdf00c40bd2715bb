package com.telnozo.starfactory.v1.callback;

import com.telnozo.starfactory.v1.activity.room.model.KaraokeModel;

/**
 * Karaoke controls of the anchor's room: song, volumes, pitch and sound scene.
 */
public interface IPlaySongListener {

    /** Sound scenes; the recorder takes the ordinal as its effect number. */
    enum SongScenes {
        NO, POPULAR, DANCE, BLUES, CLASSICAL, JAZZ, SLOW, ELECTRONIC, ROCK, COUNTRY
    }

    void playSong(KaraokeModel.Entry entry);

    void seekMusicVolume(int value);

    void seekMicrophone(int value);

    /** false when the pitch could not be set. */
    boolean seekTone(int value);

    void changeScenes(SongScenes value);

    void restoreKaraokeVolume();
}
