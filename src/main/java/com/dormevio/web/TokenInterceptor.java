/*
 * Adds an HMAC-SHA256 Authorization header to each request, computed over the device code, session
 * id, a timestamp, a fresh random nonce and an optional body. The body is fixed when the instance
 * is created and is not read from the request, so an instance signs the same body text for every
 * request it handles. If any signing step throws, the failure is logged and the request proceeds
 * without the header.
 */
package com.dormevio.web;

import android.util.Base64;

import com.dormevio.icon.mobile.logging.Timber;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

public class TokenInterceptor implements Interceptor
{
    private static final String TAG = TokenInterceptor.class.getName();

    public static final String EMPTY_SESSION_KEY = "(empty)";
    public static final String EMPTY_SESSION_ID = "00000000-0000-0000-0000-000000000000";

    private String key;
    private String deviceCode;
    private String sessionId;
    private final String body;

    /**
     * Creates a new token interceptor instance
     * @param key The session secret
     * @param deviceCode The device's code
     * @param sessionId The id of the current session
     * @param body any HTTP request body associated with this instance
     */
    public TokenInterceptor(String key, String deviceCode, String sessionId, String body)
    {
        this.key = key;
        this.deviceCode = deviceCode;
        // A null session id is replaced with EMPTY_SESSION_ID, so the signed message and the
        // header always carry a session id field.
        this.sessionId = sessionId == null ? EMPTY_SESSION_ID : sessionId;
        this.body = body;
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        RealInterceptorChain realInterceptorChain = (RealInterceptorChain) chain;
        Request request = realInterceptorChain.request();

        String authorization = "";
        try
        {
            // The key must be Base64 text. If decoding or MAC setup throws, control jumps to the
            // catch and authorization stays empty.
            byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);

            Mac sha256 = Mac.getInstance("HmacSHA256");
            sha256.init(new SecretKeySpec(keyBytes, sha256.getAlgorithm()));

            String date = getPortableDate(new Date());
            String nonce = UUID.randomUUID().toString();

            // The fields are joined with no separators, in the same order they appear in the
            // header. A null body adds nothing.
            StringBuilder message = new StringBuilder();
            message.append(deviceCode);
            message.append(sessionId);
            message.append(date);
            message.append(nonce);

            if (body != null)
            {
                message.append(body);
            }

            byte[] hash = sha256.doFinal(message.toString().getBytes("UTF-8"));

            String signature = Base64.encodeToString(hash, Base64.NO_WRAP);

            authorization = "SessionId " + deviceCode + " " + sessionId + " " + date + " " + nonce + " " + signature;
        }
        catch (Exception e)
        {
            Timber.tag(TAG).d("Unable to create header with deviceCode=%s, sessionId=%s", deviceCode, sessionId, e);
        }

        // An empty value means signing failed, so the request goes on unchanged rather than with a
        // blank header.
        if (authorization.length() > 0)
        {
            request = request.newBuilder()
                .header("Authorization", authorization)
                .build();
        }

        return realInterceptorChain.proceed(request);
    }

    private String getPortableDate(Date date)
    {
        // A new formatter is built on each call. Its output uses the default time zone and ends in
        // a numeric offset such as +0000.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(date);
    }
}
