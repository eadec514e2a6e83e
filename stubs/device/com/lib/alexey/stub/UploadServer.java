// Stand-in for the result upload endpoint that VolleySing posts to (the real one can't be reached
// here): a small HTTP server on 127.0.0.1 that prints each JSON body it receives, keeps it, and
// answers with the same JSON.
package com.lib.alexey.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadServer {
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public UploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String json = new String(body, StandardCharsets.UTF_8);
            received.add(json);
            System.out.println("UPLOAD " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + json);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address to put into the app's "MTS_API" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/integrations/http/test";
    }

    public void stop() {
        server.stop(0);
    }
}
