package com.telnozo.stub.server;

/** Test side of the backend stand-in: a live that began earlier, so that its replay lasts (a test can't hold a live for a minute). */
public final class Lives {

    private Lives() {
    }

    /** The anchor's live, on air now, began the given seconds ago. */
    public static void begunAgo(BackendServer server, String anchorId, long seconds) {
        synchronized (server.state) {
            server.state.rooms.get(Long.parseLong(anchorId)).utc -= seconds * 1000;
        }
    }
}
