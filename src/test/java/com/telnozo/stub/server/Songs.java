package com.telnozo.stub.server;

/** Test side of the backend stand-in: a song whose lyrics are no longer served, so that their download fails. */
public final class Songs {

    private Songs() {
    }

    /** The named song's lyrics file answers 404 from now on. */
    public static void dropLyrics(BackendServer server, String name) {
        synchronized (server.state) {
            for (State.Song s : server.state.songs.values()) {
                if (s.name.equals(name)) {
                    server.state.files.remove("files/song/" + s.id + ".lrc");
                }
            }
        }
    }
}
