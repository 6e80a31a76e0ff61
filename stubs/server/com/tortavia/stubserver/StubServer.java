package com.tortavia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's cloud server, which can't be had: a small working replacement on loopback
 * (127.0.0.1). The API answers on the given port (paths such as auth/email/login), the picture
 * server on the next one (api/direct, as the app's settings expect). It keeps what it is sent in a
 * Store and computes every answer from it, as {"status_code":"200","data":...} or
 * {"status_code":"6011","error_msg":...}. Each area registers its paths in a Routes class of its own,
 * listed in ROUTES.
 */
public class StubServer {

    /** One routes class per area; each registers the paths of its screens. */
    static Routes[] routes() {
        return new Routes[]{new AccountRoutes(), new FileRoutes(), new SocialRoutes(), new SettingRoutes(),
                new MapRoutes(), new DataRoutes(), new StaminaRoutes(), new WeatherRoutes(), new HomeRoutes(),
                new HealthRoutes()};
    }

    public interface Routes {
        void register(StubServer server);
    }

    public interface Handler {
        /** Returns the "data" of a 200 answer, or throws Failure. */
        Object handle(Call call) throws Failure;
    }

    /** An answer with a status code other than 200. */
    public static class Failure extends Exception {
        final String code;
        /** The HTTP status of the answer: 200, or an error status where the app reads the code on its failure path. */
        int http = 200;

        public Failure(String code, String message) {
            super(message);
            this.code = code;
        }

        public Failure(String code, String message, int http) {
            this(code, message);
            this.http = http;
        }
    }

    /** One request: its path, query, JSON body (request_body) or multipart parts. */
    public static class Call {
        public final String path;
        public final Map<String, String> query;
        public final Map<String, Object> params;
        public final Map<String, byte[]> parts;
        public final Map<String, String> fileNames;
        final Store store;

        Call(String path, Map<String, String> query, Map<String, Object> params, Map<String, byte[]> parts,
             Map<String, String> fileNames, Store store) {
            this.path = path;
            this.query = query;
            this.params = params;
            this.parts = parts;
            this.fileNames = fileNames;
            this.store = store;
        }

        public String string(String key) {
            Object v = params.get(key);
            return v == null ? null : v.toString();
        }

        public long number(String key, long dflt) {
            Object v = params.get(key);
            if (v instanceof Number) return ((Number) v).longValue();
            try {
                return v == null ? dflt : Long.parseLong(v.toString());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        /** The signed-in user of the access token, else the userid sent; 6001 when neither. */
        public long user() throws Failure {
            Long id = store.userOfToken(query.get("access_token"));
            if (id == null) id = number("userid", -1);
            if (id <= 0 || store.profile(id) == null) throw new Failure("6001", "not signed in");
            return id;
        }
    }

    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public final Store store;
    private final Map<String, Handler> paths = new HashMap<>();
    private HttpServer api;
    private HttpServer pictures;
    int port;

    public StubServer(Store store) {
        this.store = store;
        for (Routes r : routes()) r.register(this);
    }

    public void on(String path, Handler handler) {
        paths.put(path, handler);
    }

    /** Starts the API on port and the picture server on port + 1 (0: any free port pair). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(new Store());
        s.listen(port);
        return s;
    }

    private void listen(int want) throws IOException {
        for (int tries = 0; ; tries++) {
            int p = want > 0 ? want : 20000 + (int) (Math.random() * 20000);
            try {
                api = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
                pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", p + 1), 0);
                port = p;
                break;
            } catch (IOException e) {
                if (api != null) {
                    // an HttpServer gives its port back only once started
                    api.start();
                    api.stop(0);
                    api = null;
                }
                if (want > 0 || tries > 20) throw e;
            }
        }
        api.createContext("/", this::serve);
        pictures.createContext("/", this::serve);
        api.start();
        pictures.start();
    }

    public int getPort() {
        return port;
    }

    /** "http://127.0.0.1:port/": the server address setting the app is pointed at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void stop() {
        api.stop(0);
        pictures.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                byte[] file = store.file(path.substring(6));
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            Map<String, String> query = decodeForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            Map<String, byte[]> parts = new LinkedHashMap<>();
            Map<String, String> fileNames = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), parts, fileNames);
            } else {
                for (Map.Entry<String, String> e : decodeForm(new String(body, StandardCharsets.UTF_8)).entrySet()) {
                    parts.put(e.getKey(), e.getValue().getBytes(StandardCharsets.UTF_8));
                }
            }
            Map<String, Object> params = new HashMap<>();
            if (parts.containsKey("request_body")) {
                // the picture uploader sends its body with escaped quotes
                String json = new String(parts.get("request_body"), StandardCharsets.UTF_8).replace("\\\"", "\"");
                params = GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
            } else {
                // a plain form (the stamina client): its fields are the parameters
                for (Map.Entry<String, byte[]> e : parts.entrySet()) {
                    params.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
                }
            }
            Handler h = paths.get(path);
            Map<String, Object> answer = new LinkedHashMap<>();
            int http = 200;
            if (h == null) {
                http = 404;
                answer.put("status_code", "404");
                answer.put("error_msg", "no such path: " + path);
            } else {
                try {
                    Object data;
                    synchronized (store) {
                        data = h.handle(new Call(path, query, params, parts, fileNames, store));
                    }
                    answer.put("status_code", "200");
                    answer.put("data", data);
                } catch (Failure f) {
                    http = f.http;
                    answer.put("status_code", f.code);
                    answer.put("error_msg", f.getMessage());
                }
            }
            send(ex, http, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, ("{\"status_code\":\"500\",\"error_msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> decodeForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Runs the stand-in until stopped: java ... com.tortavia.stubserver.StubServer [port] */
    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8068);
        System.out.println("stub server: API " + s.baseUrl() + ", pictures http://127.0.0.1:" + (s.port + 1) + "/api/direct");
    }
}
