// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import com.google.gson.JsonElement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes every request: refuses clients below the minimum version (409), finds the route, checks
 * the session (417, see Sessions), runs the handler under the store's lock and writes its answer:
 * null as 204 with no body (Retrofit then hands the app null without reading a body), byte[] as
 * the raw bytes (downloads, read by the app as a ResponseBody), anything else as JSON (see Json).
 * A StubError is written as its status and message body.
 */
public class Router implements HttpHandler
{
    @FunctionalInterface
    public interface Handler
    {
        Object handle(Req req) throws Exception;
    }

    public static final class Route
    {
        private final String method;
        private final String[] segments;
        private final Handler handler;
        private boolean needsSession = true;

        private Route(String method, String pattern, Handler handler)
        {
            this.method = method;
            this.segments = trim(pattern).split("/");
            this.handler = handler;
        }

        /** The route is signed with the default key and no session (the login only). */
        public Route withoutSession()
        {
            needsSession = false;
            return this;
        }
    }

    /** The app's User-Agent: "App-Name versionName rv:versionCode (model; Android x; locale)". */
    private static final Pattern USER_AGENT = Pattern.compile("^\\S+ (\\d+(?:\\.\\d+){0,3}) rv:");

    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private final Sessions sessions;

    Router(Store store)
    {
        this.store = store;
        this.sessions = new Sessions(store);
    }

    /**
     * Adds a route. The pattern is relative to the root, e.g.
     * "offender/{offenderCode}/addressInformation/{id}"; literal segments match without case, and
     * where two patterns match, the one with more literal segments wins.
     */
    public Route route(String method, String pattern, Handler handler)
    {
        Route route = new Route(method, pattern, handler);
        routes.add(route);
        return route;
    }

    public Sessions sessions()
    {
        return sessions;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object result;
            synchronized (store) {
                result = dispatch(exchange, body);
                out = result == null ? null
                        : result instanceof byte[] ? (byte[]) result
                        : Json.GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
            if (result instanceof byte[]) {
                type = "application/octet-stream";
            }
        } catch (StubError e) {
            status = e.status;
            out = e.body().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = new StubError(500, String.valueOf(e)).body().getBytes(StandardCharsets.UTF_8);
        }
        try {
            if (status >= 400) {
                System.err.println("stub server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + " -> " + status + " " + new String(out, StandardCharsets.UTF_8));
            }
            if (out == null) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
                exchange.getResponseBody().write(out);
            }
        } finally {
            exchange.close();
        }
    }

    private Object dispatch(HttpExchange exchange, String body) throws Exception
    {
        checkVersion(exchange.getRequestHeaders().getFirst("User-Agent"));
        String[] path = trim(exchange.getRequestURI().getRawPath()).split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        Route best = null;
        Map<String, String> bestValues = null;
        int bestLiterals = -1;
        for (Route route : routes) {
            if (!route.method.equalsIgnoreCase(exchange.getRequestMethod()) || route.segments.length != path.length) {
                continue;
            }
            Map<String, String> values = new HashMap<>();
            int literals = 0;
            boolean matches = true;
            for (int i = 0; matches && i < path.length; i++) {
                String segment = route.segments[i];
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    values.put(segment.substring(1, segment.length() - 1), path[i]);
                } else if (segment.equalsIgnoreCase(path[i])) {
                    literals++;
                } else {
                    matches = false;
                }
            }
            if (matches && literals > bestLiterals) {
                best = route;
                bestValues = values;
                bestLiterals = literals;
            }
        }
        if (best == null) {
            throw new StubError(404, "There is no " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + ".");
        }
        Req req = new Req(exchange, bestValues, body);
        sessions.authenticate(req, !best.needsSession);
        return best.handler.handle(req);
    }

    /** 409 for an app whose version name is below settings.minimumClientVersion (no number counts as 0). */
    private void checkVersion(String userAgent)
    {
        JsonElement minimum = store.obj("settings").get("minimumClientVersion");
        Matcher matcher = USER_AGENT.matcher(userAgent == null ? "" : userAgent);
        String version = matcher.find() ? matcher.group(1) : "0";
        if (minimum != null && compareVersions(version, minimum.getAsString()) < 0) {
            throw new StubError(409, "This version of the app (" + version + ") is no longer supported: version "
                    + minimum.getAsString() + " or later is required.");
        }
    }

    /** Compares dotted version numbers part by part, a missing part counting as 0. */
    static int compareVersions(String a, String b)
    {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int order = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }

    private static String trim(String path)
    {
        return path.replaceAll("^/+|/+$", "");
    }
}
