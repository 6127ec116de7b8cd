package standin.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Paths the server answers, as the app's Retrofit interfaces write them (no leading '/', e.g.
 * "v4_0/validateVersion"), each either signed (X-Auth checked) or open.
 */
public final class Routes {

    static final class Route {
        final Handler handler;
        final boolean signed;

        Route(Handler handler, boolean signed) {
            this.handler = handler;
            this.signed = signed;
        }
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    /** A call the app makes through ApiClient's authenticated services: X-Auth must match the body. */
    public void signed(String path, Handler handler) {
        add(path, new Route(handler, true));
    }

    /** A call the app makes without X-Auth (multipart uploads, the video module). */
    public void open(String path, Handler handler) {
        add(path, new Route(handler, false));
    }

    Route get(String path) {
        return routes.get(path);
    }

    private void add(String path, Route route) {
        if (routes.putIfAbsent(path, route) != null) {
            throw new IllegalStateException("two modules answer " + path);
        }
    }
}
