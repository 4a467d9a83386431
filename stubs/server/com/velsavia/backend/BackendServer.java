package com.velsavia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's web backend (app-backend.example) and the other hosts the app names (apps-server.example,
 * blog-site.example, www.mail-service.example, graph.facebook.com, play.google.com): HTTP on port 80, HTTPS on 443
 * with the self-signed certificate in stubs/server/backend.jks, at the address stubs/hosts gives the names (127.0.0.1).
 * Data lives in memory, seeded from stubs/server/data.json.
 */
public final class BackendServer {
    static final String BACKEND = "app-backend.example", BASE = "http://" + BACKEND;

    /** One endpoint: gets the request's fields (query, form or JSON body), returns a reply. */
    interface Endpoint {
        Object handle(Map<String, String> p) throws Exception;
    }

    /** A reply with its own content type, e.g. an image or a page. */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) { this.type = type; this.body = body; }
    }

    private static final Map<String, Endpoint> routes = new HashMap<>();
    private static final Object LOCK = new Object();
    private static final String STARTED = "backend.standin.started";

    private BackendServer() {}

    /**
     * Registers an endpoint for host + path, e.g. on("app-backend.example", "/iq_contest/login_app.php", ...); a path
     * ending in "/*" takes every name in that folder (the request's path is in the field "_path").
     */
    static void on(String host, String path, Endpoint e) { routes.put(host + path, e); }

    /**
     * Starts the server once per JVM; later calls do nothing. The mark is a system property, so that a second copy of
     * this class (another class loader, e.g. another Robolectric sandbox) does not start it again.
     */
    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) return;
        try {
            Store.load(Path.of(System.getProperty("backend.data", "stubs/server/data.json")));
            AccountEndpoints.register();
            TestEndpoints.register();
            ContestEndpoints.register();
            PaidForumBlogEndpoints.register();
            OtherHostEndpoints.register();

            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            // the address that stubs/hosts (the JVM's hosts file) gives the backend's host: 127.0.0.1 there,
            // and 127.0.0.1 when the JVM runs without that hosts file
            InetAddress local;
            try {
                local = InetAddress.getByName(BACKEND);
            } catch (UnknownHostException e) {
                local = InetAddress.getByName("127.0.0.1");
            }
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", BackendServer::serve);
                s.setExecutor(pool);
            }
            // The servers' dispatcher threads take the daemon flag of the thread that starts them.
            Thread starter = new Thread(() -> { http.start(); https.start(); });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty(STARTED, "true");
            System.out.println("Backend stand-in listening on " + local.getHostAddress() + ":80 and :443 (" + Store.users.size() + " users)");
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "stubs/server/backend.jks");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance(new File(file), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? BACKEND : host.replaceFirst(":\\d+$", "").toLowerCase();
            if (host.equals("localhost") || host.equals("127.0.0.1")) host = BACKEND;
            String path = ex.getRequestURI().getPath();
            String forced = System.getProperty("backend.reply");   // set by a test: an error reply of the backend
            if (forced != null && host.equals(BACKEND)) {
                send(ex, 200, new Raw("application/json", forced.getBytes(StandardCharsets.UTF_8)));
                return;
            }
            Endpoint e = routes.get(host + path);
            if (e == null && path.lastIndexOf('/') > 0) e = routes.get(host + path.substring(0, path.lastIndexOf('/') + 1) + "*");
            Object reply;
            int status = 200;
            if (e != null) {
                Map<String, String> p = params(ex);
                p.put("_path", path);
                synchronized (LOCK) {
                    reply = e.handle(p);
                }
            } else if (path.matches(".*\\.(png|jpg|jpeg|gif)$") || (host.equals("graph.facebook.com") && path.endsWith("/picture"))) {
                reply = new Raw("image/png", png(host + path));
            } else {
                status = 404;
                reply = "Not found: " + host + path;
            }
            send(ex, status, reply);
        } catch (Exception err) {
            send(ex, 500, "Problem occurred: " + err);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, Object reply) throws IOException {
        String type;
        byte[] body;
        if (reply instanceof Raw) {
            type = ((Raw) reply).type;
            body = ((Raw) reply).body;
        } else if (reply instanceof Map || reply instanceof List) {
            type = "application/json; charset=utf-8";
            body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        } else {
            type = "text/plain; charset=utf-8";
            body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request's fields from the query string and the body (form-encoded or a JSON object), as strings. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (body.startsWith("{") && (type.contains("json") || !type.contains("form"))) {
            for (Map.Entry<?, ?> en : ((Map<?, ?>) Json.parse(body)).entrySet())
                if (en.getValue() != null) p.put((String) en.getKey(), Store.str(en.getValue()));
        } else form(body, p);
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A small one-colour PNG, its colour taken from the name so that different pictures look different. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
