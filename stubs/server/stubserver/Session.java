// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/** An open session: what POST Session gave the app (its MobileSession) and the nonces it has used. */
public class Session
{
    public final String id;
    public final String key;
    public final String deviceCode;
    /** The login name as stored with the user. */
    public final String user;
    public final Instant loginDate;
    /** Moves on by the configured span with every accepted request, as the app moves its own copy on. */
    public volatile Instant nextReauthenticateDate;
    final Map<String, Instant> nonces = new HashMap<>();

    Session(String id, String key, String deviceCode, String user, Instant loginDate, Instant nextReauthenticateDate)
    {
        this.id = id;
        this.key = key;
        this.deviceCode = deviceCode;
        this.user = user;
        this.loginDate = loginDate;
        this.nextReauthenticateDate = nextReauthenticateDate;
    }
}
