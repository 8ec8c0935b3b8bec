// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The app's shell: LoginClient (POST and DELETE Session), DashboardClient (GET Dashboard) and
 * MessageClient (GET Messages). Data: settings, users, menus, messages.
 */
public class ShellRoutes implements Routes
{
    @Override
    public void register(Router router, Store store)
    {
        router.route("POST", "Session", req -> login(router.sessions(), store, req)).withoutSession();

        router.route("DELETE", "Session", req -> {
            router.sessions().close(req.session());
            return null;
        });

        router.route("GET", "Dashboard", req -> {
            String userName = req.query("userName");
            if (userName != null && !userName.equalsIgnoreCase(req.user())) {
                throw new StubError(403, "The dashboard of another user cannot be loaded.");
            }
            JsonObject user = store.find("users", "loginName", req.user());
            JsonObject dashboard = new JsonObject();
            dashboard.add("menu", store.obj("menus").get(Store.text(user, "menu")));
            dashboard.add("userPreferences", user.get("userPreferences"));
            return dashboard;
        });

        // The messages that are posted (status 1, or none given), newest first.
        router.route("GET", "Messages", req -> {
            List<JsonObject> posted = new ArrayList<>();
            for (JsonElement message : store.list("messages")) {
                String status = Store.text(message.getAsJsonObject(), "status");
                if (status == null || status.equals("1")) {
                    posted.add(message.getAsJsonObject());
                }
            }
            posted.sort(Comparator.comparing((JsonObject message) -> Json.parseDateTime(Store.text(message, "postedDate"))).reversed());
            JsonArray answer = new JsonArray();
            posted.forEach(answer::add);
            return answer;
        });
    }

    /** Checks UserLoginParameters against the users and answers a MobileSession. */
    private static JsonObject login(Sessions sessions, Store store, Req req)
    {
        JsonElement body = req.json();
        JsonObject params = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        String loginName = Store.text(params, "loginName");
        String password = Store.text(params, "password");
        JsonObject user = loginName == null ? null : store.find("users", "loginName", loginName.trim());
        if (user == null || password == null || !password.equals(Store.text(user, "password"))) {
            throw new StubError(401, "Login name and password do not match an entry in the system.");
        }
        if (!user.has("cacheDatabasePassword")) {
            user.addProperty("cacheDatabasePassword", sessions.randomKey());
        }
        Session session = sessions.open(Store.text(user, "loginName"), req.deviceCode());
        ZoneId zone = ZoneId.systemDefault();
        JsonObject answer = new JsonObject();
        answer.addProperty("sessionId", session.id);
        answer.addProperty("sessionKey", session.key);
        answer.addProperty("cacheDatabasePassword", Store.text(user, "cacheDatabasePassword"));
        answer.addProperty("loginName", session.user);
        answer.addProperty("loginDate", Json.dateTime(OffsetDateTime.ofInstant(session.loginDate, zone)));
        answer.addProperty("nextReauthenticateDate", Json.dateTime(OffsetDateTime.ofInstant(session.nextReauthenticateDate, zone)));
        return answer;
    }
}
