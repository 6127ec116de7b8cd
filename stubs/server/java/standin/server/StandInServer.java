package standin.server;

import com.dalvetix.emudhraauthenticationlibrary.authenticate.AuthTokenGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's backend (the maker's web API, not here): one HTTP server on 127.0.0.1
 * that answers the paths of the app's Retrofit interfaces at the root (base URL
 * http://127.0.0.1:PORT/), keeps its state in memory and logs each request and every OTP.
 * Calls on signed routes must carry X-Auth = AuthTokenGenerator.generateAuthToken(request text,
 * auth.secret), as ApiClient computes it; others are refused with 401.
 * Alone: main (port server.port); tests: start(server.port) once per test JVM.
 */
public final class StandInServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final State state;
    private final Routes routes = new Routes();

    private StandInServer(int port, Config config) throws IOException {
        state = new State(config);
        List<Module> modules = Modules.load();
        for (Module module : modules) {
            module.register(routes, state);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        log("listening on " + baseUrl() + " with " + modules.stream()
                .map(m -> m.getClass().getSimpleName()).collect(Collectors.joining(", ")));
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the settings file's values. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, Config.load());
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        log("stopped");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's __APIURL__ takes: the paths hang off the root. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public State state() {
        return state;
    }

    /** The last OTP the server issued for the number (as the app sends it), or null. */
    public String lastOtp(String mobile) {
        return state.lastOtp(mobile);
    }

    public static void log(String message) {
        System.out.println("[stand-in server] " + message);
    }

    private volatile CountDownLatch held = new CountDownLatch(0);

    /** Holds every answer until release(): a test lets a screen finish starting before it hears back. */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        held.countDown();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            held.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Reply reply;
        String path = exchange.getRequestURI().getRawPath().substring(1);
        try (InputStream in = exchange.getRequestBody()) {
            Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), in.readAllBytes());
            Routes.Route route = routes.get(path);
            if (route == null) {
                reply = Reply.error(404, "no such path: " + path);
            } else if (route.signed && !signatureMatches(request)) {
                reply = Reply.error(401, "X-Auth does not match the request");
            } else {
                reply = route.handler.handle(request);
            }
            log(request.method + " /" + path + " (" + request.contentType() + ", " + request.body.length
                    + " bytes) -> " + reply.status + (reply.status >= 400 ? " " + new String(reply.body, StandardCharsets.UTF_8) : ""));
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
            log(exchange.getRequestMethod() + " /" + path + " -> 500 " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private boolean signatureMatches(Request request) throws Exception {
        String given = request.header("X-Auth");
        String expected = AuthTokenGenerator.generateAuthToken(request.text(), state.config.secret());
        return given != null && MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8),
                expected.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        start(Config.load().port());
        new CountDownLatch(1).await();
    }
}
