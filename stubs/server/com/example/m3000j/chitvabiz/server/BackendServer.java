package com.example.m3000j.chitvabiz.server;

// Replacement of the app's backend server, for running and testing the app here (not the real
// server). It serves every HttpBase member on 127.0.0.1: the first path segment is the member
// name, the rest of the path the value callers append, the query string the parameters.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private final HttpServer http;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final Store store;
    private final Api api;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        api = new Api(store);
        http.createContext("/", this::handle);
        http.setExecutor(threads);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** Base URL for Operations.Domain, e.g. http://127.0.0.1:41234 (no trailing slash). */
    public String url() {
        return store.base;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend server at " + server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        byte[] out;
        try {
            Req req = new Req(ex);
            synchronized (store) {
                res = api.call(req);
                out = res.bytes != null ? res.bytes : res.json.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            res = Res.error(400, "body", "Bad request: " + e);
            out = res.json.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    // ----------------------------------------------------------------------------------------

    /** One request: member, appended value, query, auth token and the parsed body. */
    public static class Req {
        public final String method, member, value, token;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, Part> parts = new HashMap<>();
        public JsonElement json;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            int slash = path.indexOf('/');
            member = slash < 0 ? path : path.substring(0, slash);
            value = slash < 0 ? "" : decode(path.substring(slash + 1));
            parseForm(ex.getRequestURI().getRawQuery(), query);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            if (body.length == 0)
                return;
            if (type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
                Part model = parts.get("model");
                if (model != null)
                    json = JsonParser.parseString(new String(model.bytes, StandardCharsets.UTF_8));
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            } else {
                json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            }
        }

        public JsonObject obj() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        private static void parseForm(String s, Map<String, String> into) {
            if (s == null || s.isEmpty())
                return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0)
                    into.put(decode(pair), "");
                else
                    into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                    break;
                start += 2; // CRLF after the delimiter
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, headEnd);
                if (headEnd < 0 || next < 0)
                    break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Part part = new Part();
                String name = attr(head, "name");
                part.filename = attr(head, "filename");
                int end = next - 2; // CRLF before the next delimiter
                part.bytes = new byte[Math.max(0, end - headEnd - 4)];
                System.arraycopy(body, headEnd + 4, part.bytes, 0, part.bytes.length);
                if (name != null)
                    parts.put(name, part);
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            int i = head.indexOf("; " + key + "=\"");
            if (i < 0)
                return null;
            int from = i + key.length() + 4;
            return head.substring(from, head.indexOf('"', from));
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++)
                    if (a[i + j] != b[j])
                        continue outer;
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    public static class Part {
        public String filename;
        public byte[] bytes;
    }

    /** A reply: JSON (the usual case) or raw bytes with a content type. */
    public static class Res {
        int code = 200;
        JsonElement json;
        byte[] bytes;
        String type = "application/json; charset=utf-8";

        static Res ok(JsonElement json) {
            Res r = new Res();
            r.json = json;
            return r;
        }

        static Res ok() {
            return ok(new JsonObject());
        }

        static Res raw(String type, byte[] bytes) {
            Res r = new Res();
            r.type = type;
            r.bytes = bytes;
            return r;
        }

        static Res status(int code, JsonElement json) {
            Res r = ok(json);
            r.code = code;
            return r;
        }

        /** {"message": ..} with the given status (401, 404, 406, 409). */
        static Res message(int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            return status(code, o);
        }

        /** 400 {"errors":[{"field","message"}]}. */
        static Res error(int code, String field, String message) {
            return status(code, Errors.of(field, message).json());
        }
    }

    /** Field errors collected for one 400 reply. */
    public static class Errors {
        private final com.google.gson.JsonArray list = new com.google.gson.JsonArray();

        static Errors of(String field, String message) {
            return new Errors().add(field, message);
        }

        Errors add(String field, String message) {
            JsonObject e = new JsonObject();
            e.addProperty("field", field);
            e.addProperty("message", message);
            list.add(e);
            return this;
        }

        boolean any() {
            return list.size() > 0;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.add("errors", list);
            return o;
        }

        Res res() {
            return Res.status(400, json());
        }
    }
}
