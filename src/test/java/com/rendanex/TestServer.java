/*
 * HTTP server on the loopback address, used by tests in place of a real backend. Each request's
 * body is read in full and recorded, then answered with the fixed status and body given to the
 * constructor. The server starts in the constructor and runs until stop is called.
 */
package com.rendanex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A test's own HTTP server on 127.0.0.1: answers every request with the given status and body, and
 * keeps each as "METHOD uri content-type body".
 */
public class TestServer implements HttpHandler {
    /**
     * Handlers run on the server's own thread while the test reads this list, so a copy-on-write
     * list lets both sides use it without locking.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final int status;
    private final String answer;

    public TestServer(int port, int status, String answer) throws IOException {
        this.status = status;
        this.answer = answer;
        // A backlog of 0 means the system default. Port 0 would pick a free port, which url then
        // reports.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url(String path) {
        // Uses the port actually bound, not the one requested.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        // A delay of 0 closes the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        // Reads byte by byte until the end of the body, so a request is recorded only once it is
        // complete.
        for (int b; (b = in.read()) != -1; ) {
            body.write(b);
        }
        // A request without a Content-Type header is recorded with "null" in that place.
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8"));
        byte[] bytes = answer.getBytes("UTF-8");
        // The length is given in UTF-8 bytes, not characters. An empty answer gives 0, which
        // HttpServer treats as a body of unknown length that close ends.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
