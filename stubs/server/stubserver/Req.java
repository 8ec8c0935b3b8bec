// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** One request as a route handler sees it. */
public class Req
{
    private final HttpExchange exchange;
    private final Map<String, String> path;
    private final Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final String body;
    String deviceCode;
    Session session;

    Req(HttpExchange exchange, Map<String, String> path, String body)
    {
        this.exchange = exchange;
        this.path = path;
        this.body = body;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                query.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    public String method()
    {
        return exchange.getRequestMethod();
    }

    /** The value of a {name} segment of the route's pattern. */
    public String path(String name)
    {
        return path.get(name);
    }

    /** A query parameter (first value; the name without case), or null when absent. */
    public String query(String name)
    {
        return query.get(name);
    }

    public String header(String name)
    {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The request body as sent ("" when none). */
    public String body()
    {
        return body;
    }

    /** The body parsed as JSON (JsonNull when empty); a body that is not JSON is refused with 400. */
    public JsonElement json()
    {
        try {
            return body.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(body);
        } catch (JsonParseException e) {
            throw new StubError(400, "The request body is not JSON.");
        }
    }

    /** The body read into a class with the app's date and byte formats (see Json). */
    public <T> T bodyAs(Class<T> type)
    {
        try {
            return Json.GSON.fromJson(body, type);
        } catch (JsonParseException | IllegalArgumentException e) {
            throw new StubError(400, "The request body cannot be read: " + e.getMessage());
        }
    }

    /** The logged-in user's login name, or null on a route without a session. */
    public String user()
    {
        return session == null ? null : session.user;
    }

    public Session session()
    {
        return session;
    }

    /** The device code from the request's signature. */
    public String deviceCode()
    {
        return deviceCode;
    }

    private static String decode(String text)
    {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
