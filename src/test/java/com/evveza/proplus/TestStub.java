package com.evveza.proplus;

import backend.StubBackend;

/**
 * Starts a fresh stubs/ backend for each test, always on the same loopback port: ApiService reads
 * the base-URL setting once, when it is first loaded.
 */
final class TestStub {
    private static int port;

    private TestStub() {
    }

    static StubBackend start() {
        System.setProperty("http.keepAlive", "false");
        StubBackend stub = StubBackend.start(port);
        port = stub.port();
        System.setProperty("proplus.baseUrl", stub.baseUrl());
        return stub;
    }
}
