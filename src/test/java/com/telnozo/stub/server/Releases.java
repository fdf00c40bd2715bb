package com.telnozo.stub.server;

/** Test side of the backend stand-in: puts out a new app release, which the app's version check then offers. */
public final class Releases {

    private Releases() {
    }

    /** force 1 = a forced update. */
    public static void publish(BackendServer server, String version, int force, String description) {
        synchronized (server.state) {
            server.state.appVersion = version;
            server.state.appForce = force;
            server.state.appDescription = description;
        }
    }
}
