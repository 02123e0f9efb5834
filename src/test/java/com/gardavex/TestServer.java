/*
 * Runs a JDK HttpServer on the loopback address at a port the system picks, and answers every path
 * with one fixed status and body. url() gives the address to request, and close() stops the server
 * at once.
 */
package com.gardavex;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * An HTTP server on 127.0.0.1 that gives every request the same answer.
 */
public final class TestServer implements AutoCloseable {

    private final HttpServer mServer;

    public TestServer(int status, byte[] body) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            // A length of -1 tells HttpServer that no body follows, so an empty body sends a
            // response with no content.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
