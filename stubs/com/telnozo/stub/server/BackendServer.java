// Stands in for the app's backend (HTTP API under Urls.HOST / Urls.HOST_BCS and the room message
// socket), which can't be had. It keeps its own in-memory state and does the work for real.
package com.telnozo.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in: an HTTP server (API, files, stream lookup) and the room socket, both on
 * 127.0.0.1. Start it with {@link #start(int, int)} (0 = any free port).
 */
public class BackendServer {

    /** A request handler; it returns a Map/List (sent as JSON), a String (sent as text) or a {@link Raw}. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A reply sent as it is. */
    public static class Raw {
        final int status;
        final String type;
        final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One HTTP request: path, merged query and form parameters, uploaded file parts. */
    public static class Req {
        public String method;
        public String path;
        public String host;
        public final Map<String, String> p = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public byte[] body = new byte[0];

        public String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        public long l(String k) {
            return toLong(p.get(k), 0);
        }

        public double d(String k) {
            try {
                return Double.parseDouble(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int i(String k, int def) {
            return (int) toLong(p.get(k), def);
        }

        public boolean has(String k) {
            return p.containsKey(k) && !p.get(k).isEmpty();
        }

        /** The base URL the client used, e.g. "http://localhost:8080/". */
        public String base() {
            return "http://" + host + "/";
        }

        public String hostName() {
            int c = host.lastIndexOf(':');
            return c > 0 ? host.substring(0, c) : host;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final State state = new State();
    final RoomSocket socket;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-http");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<Object[]> prefixRoutes = new ArrayList<>();

    private BackendServer(int httpPort, int msgPort) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        socket = new RoomSocket(state, msgPort, lo);
        state.socket = socket;
        new ApiUser(this).register();
        new ApiShow(this).register();
        new ApiRoom(this).register();
    }

    /** Starts both servers on 127.0.0.1; a port of 0 picks a free one. */
    public static BackendServer start(int httpPort, int msgPort) {
        try {
            BackendServer s = new BackendServer(httpPort, msgPort);
            s.http.start();
            s.socket.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException("backend stand-in could not start: " + e, e);
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getMsgPort() {
        return socket.getPort();
    }

    public void stop() {
        http.stop(0);
        socket.stop();
        pool.shutdownNow();
    }

    /** The last SMS code issued to this phone (any type), or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            State.Sms sms = state.sms.get(phone);
            return sms == null ? null : sms.code;
        }
    }

    /** Runs the stand-in alone: {@code java ... BackendServer [httpPort [msgPort]]} (default 8080 8081). */
    public static void main(String[] args) throws Exception {
        int hp = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int mp = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        BackendServer s = start(hp, mp);
        System.out.println("backend stand-in: http://127.0.0.1:" + s.getHttpPort() + "/ , room socket 127.0.0.1:"
                + s.getMsgPort());
        Thread.currentThread().join();
    }

    // ----------------------------------------------------------------------------------------
    // routing

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    void onPrefix(String prefix, Handler h) {
        prefixRoutes.add(new Object[] {prefix, h});
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = parse(ex);
            Handler h = routes.get(r.path);
            if (h == null) {
                for (Object[] pr : prefixRoutes) {
                    if (r.path.startsWith((String) pr[0])) {
                        h = (Handler) pr[1];
                        break;
                    }
                }
            }
            if (h == null) {
                out = new Raw(404, "text/plain; charset=utf-8", ("no such endpoint: /" + r.path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (state) {
                    state.httpHost = r.host;
                    out = h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new Raw(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        Raw raw;
        if (out instanceof Raw) {
            raw = (Raw) out;
        } else if (out instanceof String) {
            raw = new Raw(200, "text/plain; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
        } else {
            raw = new Raw(200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(raw.status, head || raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) {
                os.write(raw.body);
            }
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String raw = ex.getRequestURI().getRawPath();
        r.path = raw.startsWith("/") ? raw.substring(1) : raw;
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) {
                r.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
        r.host = r.headers.containsKey("host") ? r.headers.get("host")
                : "127.0.0.1:" + ex.getLocalAddress().getPort();
        form(ex.getRequestURI().getRawQuery(), r.p);
        try (InputStream in = ex.getRequestBody()) {
            r.body = readAll(in);
        }
        String ct = r.headers.getOrDefault("content-type", "");
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            form(new String(r.body, StandardCharsets.UTF_8), r.p);
        } else if (ct.startsWith("multipart/form-data")) {
            multipart(r, ct);
        }
        return r;
    }

    static void form(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(dec(k), dec(v));
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Splits a multipart body: text parts go to p, file parts to files (and "filename" to p). */
    private static void multipart(Req r, String ct) {
        int b = ct.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = ct.substring(b + 9).replace("\"", "").trim();
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) {
                    r.files.put(name, data);
                    r.p.put("filename", filename);
                } else {
                    r.p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    // ----------------------------------------------------------------------------------------
    // small helpers shared by the handlers

    static long toLong(String s, long def) {
        if (s == null) {
            return def;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** An ordered JSON object from key/value pairs. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    /** {"retcode": code, "retmsg": msg} plus extra pairs. */
    static Map<String, Object> ret(int code, Object... extra) {
        Map<String, Object> m = map("retcode", code, "retmsg", code == 0 || code == 200 ? "success" : "failed");
        m.putAll(map(extra));
        return m;
    }

    /** {"code": code, "message": msg} plus extra pairs (the "HOST" API family). */
    static Map<String, Object> code(int code, String message, Object... extra) {
        Map<String, Object> m = map("code", code, "message", message);
        m.putAll(map(extra));
        return m;
    }

    /** A page of a list; pageindex counts from 0, as the app sends it. */
    static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        if (pageSize <= 0) {
            return all;
        }
        int from = Math.max(0, pageIndex) * pageSize;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }
}
