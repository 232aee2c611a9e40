package com.cyrevex;

import stubserver.DataServer;

/** Starts the data server's replacement, which the JVM's proxy settings point the app's URLs at. */
public class TestServer {
    public static void start() {
        DataServer.ensureStarted(Integer.getInteger("stub.port", 18080));
    }
}
