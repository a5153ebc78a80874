// Stand-in for the app's API server (the host behind R.string.service_url): a small in-memory HTTP server.
package server;

import beidanci.api.Result;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Serves the app's API on 127.0.0.1 from the state in {@link ServerState}. Every path is a route:
 * a {@link Handler} whose return value is sent as JSON (null sends an empty body). Each area's
 * endpoints live in their own file and are registered by one line in {@link #registerAll()}.
 * Requests are handled one at a time, so handlers need no locking.
 * <p>
 * Run it alone: {@code java -cp ... server.ApiServer [port]} (port 18080 by default).
 */
public final class ApiServer {
    public static final int DEFAULT_PORT = 18080;
    public static final Gson GSON = new Gson();
    public static final String SESSION_COOKIE = "JSESSIONID";

    /** One endpoint: gets the request, returns the object to send as JSON (or null). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private static HttpServer httpServer;
    private static String url;

    private ApiServer() {
    }

    public static void main(String[] args) {
        String started = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("API server stand-in listening on " + started);
    }

    /**
     * Starts the server on 127.0.0.1:port and returns its URL (ending in /); later calls return the
     * same URL. Robolectric may load this class once per sandbox: the copy that calls start() last
     * takes the port over from another copy in the same JVM (a System property holds the stopper of
     * the copy that listens). While another process holds the port, it waits up to two minutes.
     */
    public static synchronized String start(int port) {
        Object owner = System.getProperties().get(OWNER_KEY);
        if (httpServer != null && owner == STOPPER) return url;
        if (owner instanceof Runnable) ((Runnable) owner).run();
        if (routes.isEmpty()) registerAll();
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("cannot listen on port " + port, e);
                System.out.println("API server stand-in: port " + port + " is busy, waiting");
                sleep(1000);
            }
        }
        httpServer.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        httpServer.createContext("/", ApiServer::dispatch);
        httpServer.start();
        System.getProperties().put(OWNER_KEY, STOPPER);
        url = "http://127.0.0.1:" + port + "/";
        return url;
    }

    private static final String OWNER_KEY = "server.ApiServer.owner";

    /** Stops this copy's server; kept in the System property while this copy listens. */
    private static final Runnable STOPPER = () -> {
        synchronized (ApiServer.class) {
            if (httpServer != null) {
                httpServer.stop(0);
                httpServer = null;
            }
        }
    };

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds or replaces the handler of a path such as "/login.do". */
    public static void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The endpoints of every area; one line per area file. */
    private static void registerAll() {
        UserEndpoints.register();
        GameEndpoints.register();
        WordEndpoints.register();
        DownloadEndpoints.register();
        WordListEndpoints.register();
        StudyEndpoints.register();
        SearchEndpoints.register();
        DictEndpoints.register();
    }

    public static <T> Result<T> ok(T data) {
        return new Result<>(true, null, null, data);
    }

    public static <T> Result<T> fail(String msg) {
        return new Result<>(false, null, msg, null);
    }

    public static <T> Result<T> fail(String code, String msg) {
        return new Result<>(false, code, msg, null);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                // A route ending in "/*" serves every file of its folder (sound files).
                String path = exchange.getRequestURI().getPath();
                handler = routes.get(path.substring(0, path.lastIndexOf('/') + 1) + "*");
            }
            if (handler == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = new Request(exchange);
            Object result = handler.handle(request);
            if (request.sent) return;
            if (result == null) {
                send(exchange, 200, "application/json;charset=UTF-8", new byte[0]);
            } else {
                send(exchange, 200, "application/json;charset=UTF-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (NotLoggedIn e) {
            send(exchange, 401, "text/plain", "not logged in".getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static final class NotLoggedIn extends RuntimeException {
    }

    /** One request: its parameters (query and form), JSON body, session and raw answer. */
    public static final class Request {
        public final HttpExchange exchange;
        private final Map<String, List<String>> params = new LinkedHashMap<>();
        private final byte[] body;
        private boolean sent;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                body = buf.toByteArray();
            }
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }

        /** The first value of a query or form parameter, or null. */
        public String param(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        /** Every value of a parameter sent several times (e.g. msgIds). */
        public List<String> params(String name) {
            List<String> values = params.get(name);
            return values == null ? Collections.emptyList() : values;
        }

        public int intParam(String name) {
            return Integer.parseInt(param(name));
        }

        public boolean boolParam(String name) {
            return Boolean.parseBoolean(param(name));
        }

        /** The JSON body (of an @Body argument) as the given type. */
        public <T> T body(Type type) {
            return GSON.fromJson(new String(body, StandardCharsets.UTF_8), type);
        }

        /** The user logged in on this request's session, or null. */
        public ServerState.User user() {
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies == null) return null;
            for (String cookie : cookies.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) {
                    Integer userId = ServerState.get().sessions.get(kv[1]);
                    return userId == null ? null : ServerState.get().users.get(userId);
                }
            }
            return null;
        }

        /** The logged-in user; without one the request is answered 401. */
        public ServerState.User requireUser() {
            ServerState.User user = user();
            if (user == null) throw new NotLoggedIn();
            return user;
        }

        /** Starts a new session for the user and sends its cookie with the answer. */
        public void startSession(ServerState.User user) {
            String id = UUID.randomUUID().toString();
            ServerState.get().sessions.put(id, user.id);
            exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/; HttpOnly");
        }

        /** Answers with raw bytes (sound files, the version file) instead of JSON. */
        public void sendRaw(int status, String contentType, byte[] bytes) throws IOException {
            sent = true;
            send(exchange, status, contentType, bytes);
        }
    }
}
