package com.cq.gmaillite;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stream on 127.0.0.1 for the tests. Paths under /icy send, to a client that asks for ICY
 * metadata, 16 audio bytes and then StreamTitle='Artist - Title'; paths under /plain send audio
 * alone; any other path answers 404. It records each path asked for.
 */
final class IcyServer implements AutoCloseable {
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    IcyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            if (!path.startsWith("/icy") && !path.startsWith("/plain")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] audio = new byte[4096];
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (path.startsWith("/icy") && "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"))) {
                exchange.getResponseHeaders().add("icy-metaint", "16");
                body.write(audio, 0, 16);
                body.write(2);
                body.write(Arrays.copyOf("StreamTitle='Artist - Title';".getBytes(StandardCharsets.UTF_8), 32));
            }
            body.write(audio);
            exchange.sendResponseHeaders(200, body.size());
            try (OutputStream out = exchange.getResponseBody()) {
                body.writeTo(out);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
