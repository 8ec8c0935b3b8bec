// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The in-memory data: the top-level keys of every *.json file in the data folder, merged. Lists
 * and objects are handed out live; the server runs each request's handler while holding this
 * store's lock, and every method here takes the same lock, so handlers may change what they get.
 */
public class Store
{
    private final JsonObject data = new JsonObject();
    private int lastId;

    public Store(Path folder)
    {
        Map<String, Path> origin = new HashMap<>();
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                JsonObject part = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : part.entrySet()) {
                    Path first = origin.putIfAbsent(entry.getKey(), file);
                    if (first != null) {
                        throw new IllegalStateException("Key \"" + entry.getKey() + "\" is in both " + first + " and " + file);
                    }
                    data.add(entry.getKey(), entry.getValue());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the data folder " + folder.toAbsolutePath(), e);
        }
        lastId = maxId(data);
    }

    /** The array under this key; an empty one is added when the key is absent. */
    public synchronized JsonArray list(String key)
    {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    /** The object under this key; an empty one is added when the key is absent. */
    public synchronized JsonObject obj(String key)
    {
        if (!data.has(key)) {
            data.add(key, new JsonObject());
        }
        return data.getAsJsonObject(key);
    }

    /** A new record id, above every "id" or "...Id" number in the data. */
    public synchronized int nextId()
    {
        return ++lastId;
    }

    /** The first object of the list whose field (a dotted path such as "referenceKey.id") equals the value. */
    public synchronized JsonObject find(String key, String field, Object value)
    {
        List<JsonObject> all = findAll(key, field, value);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every object of the list whose field equals the value; text compares without case. */
    public synchronized List<JsonObject> findAll(String key, String field, Object value)
    {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : list(key)) {
            if (element.isJsonObject() && matches(get(element.getAsJsonObject(), field), value)) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }

    /** Removes the objects of the list whose field equals the value; answers how many went. */
    public synchronized int remove(String key, String field, Object value)
    {
        List<JsonObject> gone = findAll(key, field, value);
        gone.forEach(list(key)::remove);
        return gone.size();
    }

    /** Puts the replacement where the object stands in the list under this key. */
    public synchronized void replace(String key, JsonObject old, JsonObject replacement)
    {
        JsonArray list = list(key);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == old) {
                list.set(i, replacement);
            }
        }
    }

    /** The value at a dotted path ("referenceKey.id"), or null where any step is missing. */
    public static JsonElement get(JsonObject object, String path)
    {
        JsonElement current = object;
        for (String name : path.split("\\.")) {
            if (current == null || !current.isJsonObject()) {
                return null;
            }
            current = current.getAsJsonObject().get(name);
        }
        return current == null || current.isJsonNull() ? null : current;
    }

    /** The text at a dotted path, or null. */
    public static String text(JsonObject object, String path)
    {
        JsonElement value = get(object, path);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static boolean matches(JsonElement element, Object value)
    {
        if (element == null || value == null) {
            return element == null && value == null;
        }
        return element.isJsonPrimitive() && element.getAsString().equalsIgnoreCase(String.valueOf(value));
    }

    private static int maxId(JsonElement element)
    {
        int max = 0;
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                max = Math.max(max, maxId(item));
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                boolean idField = entry.getKey().equals("id") || entry.getKey().endsWith("Id");
                if (idField && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                    max = Math.max(max, value.getAsInt());
                }
                max = Math.max(max, maxId(value));
            }
        }
        return max;
    }
}
