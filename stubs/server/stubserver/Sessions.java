// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The open sessions and the check of each request's Authorization header, as
 * com.dormevio.web.TokenInterceptor signs it: "SessionId deviceCode sessionId date nonce signature",
 * the signature a Base64 HMAC-SHA256, under the Base64-decoded key, of
 * deviceCode + sessionId + date + nonce + body. Any failure is HTTP 417 (reauthenticate).
 */
public class Sessions
{
    public static final String EMPTY_SESSION_ID = "00000000-0000-0000-0000-000000000000";
    private static final DateTimeFormatter SIGNED_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private final Store store;
    private final Map<String, Session> open = new ConcurrentHashMap<>();
    private final Map<String, Instant> loginNonces = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Sessions(Store store)
    {
        this.store = store;
    }

    /** Opens a session for a user on a device, with a fresh id and key. */
    public Session open(String user, String deviceCode)
    {
        Instant now = Instant.now();
        Session session = new Session(UUID.randomUUID().toString(), randomKey(), deviceCode, user, now, now.plus(span()));
        open.put(session.id, session);
        return session;
    }

    /** The open session with this id, or null. */
    public Session find(String id)
    {
        return open.get(id);
    }

    public void close(Session session)
    {
        open.remove(session.id);
    }

    /** 32 random bytes in Base64. */
    public String randomKey()
    {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Checks the request's signature: under the shared default key with the all-zero session id
     * for the login, else under the key of a known, unexpired session of the same device. The
     * date must be within the allowed skew and the nonce new. Sets req's device code and session.
     */
    void authenticate(Req req, boolean login)
    {
        String header = req.header("Authorization");
        String[] f = header == null ? new String[0] : header.split(" ");
        if (f.length != 6 || !f[0].equals("SessionId")) {
            throw reauthenticate("The request is not signed.");
        }
        Instant now = Instant.now();
        Duration skew = Duration.ofMinutes(settings().get("clockSkewMinutes").getAsLong());
        Instant date;
        try {
            date = OffsetDateTime.parse(f[3], SIGNED_DATE).toInstant();
        } catch (RuntimeException e) {
            throw reauthenticate("The request's date cannot be read.");
        }
        if (Duration.between(date, now).abs().compareTo(skew) > 0) {
            throw reauthenticate("The request's date is not current.");
        }
        Session session = null;
        String key;
        Map<String, Instant> nonces;
        if (login) {
            if (!f[2].equals(EMPTY_SESSION_ID)) {
                throw reauthenticate("A login carries no session.");
            }
            key = settings().get("defaultKey").getAsString();
            nonces = loginNonces;
        } else {
            session = open.get(f[2]);
            if (session == null || !session.deviceCode.equals(f[1])) {
                throw reauthenticate("There is no such session.");
            }
            if (now.isAfter(session.nextReauthenticateDate)) {
                close(session);
                throw reauthenticate("The session has expired.");
            }
            key = session.key;
            nonces = session.nonces;
        }
        // The app signs the body that it hands to ClientFactory.Builder.body(), which is the body it sends.
        String signed = f[1] + f[2] + f[3] + f[4];
        if (!signs(key, signed + req.body(), f[5])) {
            throw reauthenticate("The request's signature does not match.");
        }
        nonces.values().removeIf(used -> used.isBefore(now.minus(skew.multipliedBy(2))));
        if (nonces.putIfAbsent(f[4], now) != null) {
            throw reauthenticate("The request was already made.");
        }
        if (session != null) {
            session.nextReauthenticateDate = now.plus(span());
        }
        req.deviceCode = f[1];
        req.session = session;
    }

    private JsonObject settings()
    {
        return store.obj("settings");
    }

    private Duration span()
    {
        return Duration.ofMinutes(settings().get("reauthenticateMinutes").getAsLong());
    }

    private static boolean signs(String key, String message, String signature)
    {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(key), "HmacSHA256"));
            byte[] expected = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static StubError reauthenticate(String message)
    {
        return new StubError(417, "Session reauthentication required: " + message);
    }
}
