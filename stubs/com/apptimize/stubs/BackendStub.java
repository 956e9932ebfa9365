// Stand-in for the SDK's backend (metadata and image host, results upload host, live-editor WebSocket server), on
// 127.0.0.1 only: it serves back only what a run put into it and keeps every request and message it received.
package com.apptimize.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * HTTP on one free loopback port: GET serves the body stored at that path (path and query as requested) or 404,
 * POST keeps the body (gunzipped when sent gzip) and answers 200. WebSocket on another free loopback port: keeps
 * every message of the editor link and sends it what a test asks. {@link #requests()} lists, in order, one line per
 * request or message received: {@code GET /path}, {@code POST /path body}, {@code WS open /path},
 * {@code WS text msg}, {@code WS bytes msg}, {@code WS close code reason}.
 */
public final class BackendStub {
    private static final String HOST = "127.0.0.1";

    private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> types = new ConcurrentHashMap<String, String>();
    private final List<String> requests = new ArrayList<String>();
    private final List<String> posted = new ArrayList<String>();
    private final List<String> editorMessages = new ArrayList<String>();
    private final HttpServer http;
    private final EditorServer editor;

    private BackendStub() throws IOException, InterruptedException {
        InetAddress loopback = InetAddress.getByName(HOST);
        this.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        this.http.createContext("/", new Handler());
        this.editor = new EditorServer(new InetSocketAddress(loopback, 0));
        this.editor.setDaemon(true);
        this.editor.start();
        if (!this.editor.started.await(10, TimeUnit.SECONDS) || this.editor.failure != null) {
            this.editor.stop(0);
            throw new IOException("WebSocket server did not start", this.editor.failure);
        }
        this.http.start();
    }

    /** Starts both servers on free loopback ports. */
    public static BackendStub start() {
        try {
            return new BackendStub();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** The HTTP base URL, without a trailing slash: {@code http://127.0.0.1:PORT}. */
    public String url() {
        return "http://" + HOST + ":" + this.http.getAddress().getPort();
    }

    /** The URL of the editor link: {@code ws://127.0.0.1:PORT/}. */
    public String wsUrl() {
        return "ws://" + HOST + ":" + this.editor.getPort() + "/";
    }

    public void stop() {
        this.http.stop(0);
        try {
            this.editor.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** GET {@code path} answers this JSON from now on. */
    public void putMetadata(String path, String json) {
        put(path, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** GET {@code path} answers these bytes from now on. */
    public void putImage(String path, byte[] bytes) {
        String type = null;
        try {
            type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            // unknown type
        }
        put(path, bytes.clone(), type != null ? type : "application/octet-stream");
    }

    private void put(String path, byte[] bytes, String type) {
        String key = path.startsWith("/") ? path : "/" + path;
        this.types.put(key, type);
        this.bodies.put(key, bytes);
    }

    public List<String> requests() {
        synchronized (this.requests) {
            return new ArrayList<String>(this.requests);
        }
    }

    /** The bodies of the POSTs received, in order. */
    public List<String> posted() {
        synchronized (this.requests) {
            return new ArrayList<String>(this.posted);
        }
    }

    /** The messages that the editor link sent, in order. */
    public List<String> editorMessages() {
        synchronized (this.requests) {
            return new ArrayList<String>(this.editorMessages);
        }
    }

    /** Sends a text message to every open editor link; throws when none is open. */
    public void sendToEditor(String json) {
        Collection<WebSocket> links = this.editor.getConnections();
        if (links.isEmpty()) {
            throw new IllegalStateException("no editor link is open");
        }
        for (WebSocket link : links) {
            link.send(json);
        }
    }

    private void record(String line, List<String> kept, String body) {
        synchronized (this.requests) {
            this.requests.add(line.replace("\r", "\\r").replace("\n", "\\n"));
            if (kept != null) {
                kept.add(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String method = exchange.getRequestMethod();
                String path = exchange.getRequestURI().getRawPath();
                String query = exchange.getRequestURI().getRawQuery();
                if (query != null) {
                    path = path + "?" + query;
                }
                InputStream in = exchange.getRequestBody();
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = new GZIPInputStream(in);
                }
                byte[] received = readAll(in);
                if ("POST".equals(method)) {
                    String body = new String(received, StandardCharsets.UTF_8);
                    record(method + " " + path + " " + body, posted, body);
                    exchange.sendResponseHeaders(200, -1);
                    return;
                }
                record(method + " " + path, null, null);
                byte[] body = bodies.get(path);
                if (!"GET".equals(method) || body == null) {
                    exchange.sendResponseHeaders("GET".equals(method) ? 404 : 405, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", types.get(path));
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            } finally {
                exchange.close();
            }
        }
    }

    private final class EditorServer extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        EditorServer(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket link, ClientHandshake handshake) {
            record("WS open " + handshake.getResourceDescriptor(), null, null);
        }

        @Override
        public void onMessage(WebSocket link, String message) {
            record("WS text " + message, editorMessages, message);
        }

        @Override
        public void onMessage(WebSocket link, ByteBuffer message) {
            String text = StandardCharsets.UTF_8.decode(message).toString();
            record("WS bytes " + text, editorMessages, text);
        }

        @Override
        public void onClose(WebSocket link, int code, String reason, boolean remote) {
            record("WS close " + code + " " + reason, null, null);
        }

        @Override
        public void onError(WebSocket link, Exception e) {
            if (link == null) {
                failure = e;
                started.countDown();
            }
        }
    }

    /**
     * Runs the stand-in until the process is stopped, printing its URLs and then each line it records.
     * Arguments {@code PATH=FILE} serve a file at a path (a {@code .json} file as metadata, others as images).
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        BackendStub stub = start();
        for (String arg : args) {
            int split = arg.indexOf('=');
            String file = arg.substring(split + 1);
            byte[] bytes = Files.readAllBytes(Paths.get(file));
            if (file.endsWith(".json")) {
                stub.putMetadata(arg.substring(0, split), new String(bytes, StandardCharsets.UTF_8));
            } else {
                stub.putImage(arg.substring(0, split), bytes);
            }
        }
        System.out.println("http " + stub.url());
        System.out.println("ws " + stub.wsUrl());
        int printed = 0;
        while (true) {
            List<String> lines = stub.requests();
            for (; printed < lines.size(); printed++) {
                System.out.println(lines.get(printed));
            }
            Thread.sleep(200);
        }
    }
}
