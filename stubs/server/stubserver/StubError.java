// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * A refused request: the status and the messages that the app shows. The body is what
 * com.dormevio.web.ResponseMessageParser reads: {"message": "..."} for one message,
 * {"messages": ["...", ...]} for several.
 */
public class StubError extends RuntimeException
{
    public final int status;
    public final List<String> messages;

    public StubError(int status, List<String> messages)
    {
        super(String.join("\n", messages));
        this.status = status;
        this.messages = List.copyOf(messages);
    }

    public StubError(int status, String... messages)
    {
        this(status, Arrays.asList(messages));
    }

    /** Refuses the request with 400 and these messages, when there are any. */
    public static void refuseIfAny(List<String> messages)
    {
        if (!messages.isEmpty()) {
            throw new StubError(400, messages);
        }
    }

    public String body()
    {
        JsonObject body = new JsonObject();
        if (messages.size() == 1) {
            body.addProperty("message", messages.get(0));
        } else {
            JsonArray list = new JsonArray();
            messages.forEach(list::add);
            body.add("messages", list);
        }
        return body.toString();
    }
}
