/*
 * Runs a JDK HttpServer on loopback that answers every request with 404 and no body, and checks
 * that HttpUtils.sendHttpRequest returns null for that reply.
 */
package com.pv.util;

import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;

/** A GET whose body the caller wants only on success. */
public class HttpUtilsTest {

    @Test
    public void errorStatusGivesNull() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            assertNull(HttpUtils.sendHttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/rpc/stop", 5000));
        } finally {
            // stop(0) closes the server without waiting, and it runs even if the assertion failed.
            server.stop(0);
        }
    }
}
