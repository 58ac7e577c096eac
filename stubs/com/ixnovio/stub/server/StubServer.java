/*
 * One server, created lazily, is shared by every caller of get(), and each call to get() points
 * the platform's addresses at it again, so a changed Constants value is reset on the next get().
 * Requests run on a cached thread pool, so routes and their state may be reached concurrently.
 * Query pairs are stored first and path pairs after, so a path value overwrites a query value with
 * the same key. An exception in a route becomes a plain-text 500 carrying the exception's text,
 * and an unmatched path gets a 404 JSON answer.
 */
package com.ixnovio.stub.server;

import com.ixnovio.platform.advertise.mdotm.Kick9MdotmManager;
import com.ixnovio.platform.helper.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the platform's servers, which can't be had here: a small HTTP server on this
 * machine's loopback, on a free port, built on the JDK's HttpServer. It reads the URLs the request
 * models build (a path, a method, then "/key/value" pairs), JSON bodies and multipart forms, keeps
 * each request's method and URL in its log, as a server's access log does, and answers JSON
 * computed from what it has been told; each area's routes keep their own state in memory.
 * The start and the tests run it and point the platform's addresses (Constants, and the ad
 * trackers' postback address) at it.
 */
public class StubServer {

    /** One request as a route sees it, and what it answers. */
    public static class Call {
        public String method;
        public String path;
        /** The "/key/value" pairs that follow the route's path. */
        public final Map<String, String> params = new HashMap<String, String>();
        /** The JSON body, empty when the request sent none. */
        public JSONObject body = new JSONObject();
        /** The text fields of a multipart form. */
        public final Map<String, String> form = new HashMap<String, String>();
        /** The files of a multipart form, by part name. */
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();
        public String cookie;
        public int status = 200;
        public String setCookie;
        public String contentType = "application/json; charset=utf-8";

        public String param(String key) {
            return params.get(key);
        }
    }

    public interface Route {
        /** Answers a JSONObject, a String or a byte[] (with Call.contentType). */
        Object handle(Call call) throws Exception;
    }

    private static StubServer instance;

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    /** Each request's method and URL, in order. */
    public final Queue<String> log = new ConcurrentLinkedQueue<String>();

    /** The running server, started on first use, with the platform pointed at it. */
    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            PollRoutes.install(instance);
            AdTrackRoutes.install(instance);
            AdLibraryRoutes.install(instance);
            AdsRoutes.install(instance);
            PushRoutes.install(instance);
            CoinRoutes.install(instance);
            PreLoginRoutes.install(instance);
            LoginRoutes.install(instance);
            BindRoutes.install(instance);
            ChargeRoutes.install(instance);
            ShareRoutes.install(instance);
        }
        instance.pointPlatformAt();
        return instance;
    }

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points every platform address at this server. */
    public void pointPlatformAt() {
        Constants.PF_DOMAIN = url();
        Constants.PF_LOGIN_DOMAIN = url();
        Constants.CHARGE_DOMAIN = url();
        Constants.OPEN_PF_DOMAIN = url();
        Constants.CHAT_DOMAIN = url();
        Kick9MdotmManager.POSTBACK_URL = url() + AdTrackRoutes.MDOTM_PATH;
    }

    /** Serves the path and everything below it; the longest matching path wins. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getRawPath();
        call.cookie = exchange.getRequestHeaders().getFirst("Cookie");
        log.add(call.method + " " + exchange.getRequestURI());
        String matched = null;
        for (String path : routes.keySet()) {
            if ((call.path.equals(path) || call.path.startsWith(path + "/"))
                    && (matched == null || path.length() > matched.length())) {
                matched = path;
            }
        }
        byte[] body;
        try {
            if (matched == null) {
                call.status = 404;
                body = new JSONObject().put("error", 404).put("msg", "no such path").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    call.params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
                String[] parts = call.path.substring(matched.length()).split("/");
                for (int i = 1; i + 1 < parts.length; i += 2) {
                    call.params.put(decode(parts[i]), decode(parts[i + 1]));
                }
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                byte[] request = readAll(exchange.getRequestBody());
                if (type != null && type.startsWith("multipart/form-data")) {
                    Multipart.parse(request, type, call.form, call.files);
                } else if (type != null && type.startsWith("application/json")) {
                    call.body = new JSONObject(new String(request, StandardCharsets.UTF_8));
                }
                Object answer = routes.get(matched).handle(call);
                body = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            call.status = 500;
            call.contentType = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", call.contentType);
        if (call.setCookie != null) {
            exchange.getResponseHeaders().set("Set-Cookie", call.setCookie);
        }
        exchange.sendResponseHeaders(call.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A plus sign is kept as a plus here, where URLDecoder alone would turn it into a space.
     */
    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** A placeholder picture the server serves: a PNG of one colour. */
    static byte[] picture(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
