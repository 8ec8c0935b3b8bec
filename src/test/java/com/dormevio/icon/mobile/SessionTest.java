/*
 * Tests how the app keeps its server session valid. A server-side expiry or the app's own
 * reauthentication date brings up the reauthenticate dialog, and a successful call pushes that
 * date forward. A minimum client version above the app's leads to the upgrade alert. The server
 * refuses a request whose body differs from the signed one. Each test changes state on the server
 * side, in its session records and store settings, or in the app's MobileSession. It then drives
 * the UI or a client and checks both sides.
 */
package com.dormevio.icon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.MobileSession;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;
import com.dormevio.web.TokenInterceptor;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The session: reauthentication (server's 417 or the session's own deadline), client upgrade (409), signatures. */
public class SessionTest extends AppTestBase
{
    /**
     * Fragment tag under which the reauthenticate dialog is looked up.
     */
    private static final String TAG = "reauthenticate";

    /**
     * The server ends an expired session (417): the screen's call brings up the reauthenticate
     * dialog; a wrong password is shown there, the right one opens a new session and the screen
     * loads.
     */
    @Test
    public void anExpiredSessionIsReauthenticatedAndTheScreenGoesOn()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        MessagesFragment messages = (MessagesFragment) content(dashboard);
        waitFor("the messages", messages::isLoaded);
        String oldSession = utilityService().getSessionId();
        // Only the server's record of the session is backdated, so the refusal on the next call
        // comes from the server, not the app's own deadline.
        server.sessions().find(oldSession).nextReauthenticateDate = Instant.now().minusSeconds(1);

        click(messages.getView().findViewById(R.id.refreshButton));
        Fragment reauthenticate = dialog(dashboard, TAG);
        // The refresh is held back: the messages stay unloaded while the dialog is up, and it
        // shows the login name it reauthenticates.
        assertFalse(messages.isLoaded());
        assertEquals("jsmith", text(reauthenticate.getView(), R.id.reauthenticateLoginName));

        submit(reauthenticate, "Welcome2!");
        // A wrong password leaves the dialog open, with the refusal message made visible.
        waitFor("the refusal", () -> message(reauthenticate).getVisibility() == View.VISIBLE);
        assertEquals("Login name and password do not match an entry in the system.", text(reauthenticate.getView(), R.id.reauthenticateMessage));
        assertTrue(reauthenticate.isAdded());

        submit(reauthenticate, "Welcome1!");
        waitFor("the dialog to close", () -> !reauthenticate.isAdded());
        waitFor("the messages to load again", messages::isLoaded);
        // The right password replaces the session. There is a new id, the old one is gone from the
        // server, and the held refresh completes.
        assertNotEquals(oldSession, utilityService().getSessionId());
        assertNull(server.sessions().find(oldSession));
        assertFalse(utilityService().shouldReauthenticate());
    }

    /**
     * The app's own deadline: a session whose reauthentication date has passed asks for the
     * password before the dashboard sends anything; Log Out there ends the session.
     */
    @Test
    public void aPassedDeadlineAsksBeforeAnyCallAndCanLogOut()
    {
        logIn("jsmith", "Welcome1!");
        String sessionId = utilityService().getSessionId();
        // Only the app's copy of the deadline is moved back, so the dialog that follows must come
        // from the app's own check.
        utilityService().getMobileSession().nextReauthenticateDate = DateTime.now().minusSeconds(1);
        assertTrue(utilityService().shouldReauthenticate());

        DashboardActivity dashboard = start(DashboardActivity.class, null);
        Fragment reauthenticate = dialog(dashboard, TAG);
        // No content screen is placed while the dialog asks.
        assertNull(content(dashboard));
        click(reauthenticate.getView().findViewById(R.id.logoutButton));
        waitFor("the login screen", dashboard::isFinishing);
        // Log Out finishes the dashboard, starts the login activity and ends the session on the
        // server.
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertNull(server.sessions().find(sessionId));
    }

    /** Every successful call moves the app's reauthentication date on by the span the login gave. */
    @Test
    public void aSuccessfulCallMovesTheDeadlineOn()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        MessagesFragment messages = (MessagesFragment) content(dashboard);
        waitFor("the messages", messages::isLoaded);
        MobileSession session = utilityService().getMobileSession();
        // A one-minute deadline can only lie more than 29 minutes ahead after the refresh if a
        // successful call reset it.
        session.nextReauthenticateDate = DateTime.now().plusMinutes(1);

        click(messages.getView().findViewById(R.id.refreshButton));
        waitFor("the deadline to move", () -> session.nextReauthenticateDate.isAfter(DateTime.now().plusMinutes(29)));
        assertFalse(utilityService().shouldReauthenticate());
    }

    /** A client below the server's minimum version (409) is told to upgrade, at login and on a screen. */
    @Test
    public void anOldClientIsToldToUpgrade()
    {
        // With the minimum at 1.1, the login itself is refused. The alert carries the upgrade
        // message built with the server's Apk URL, and no session id is kept.
        server.store().obj("settings").addProperty("minimumClientVersion", "1.1");
        LoginActivity login = submitLogin("jsmith*dev*" + serverName(), "Welcome1!");
        String upgrade = login.getString(R.string.update_required_message, server.rootUrl() + "Apk");
        assertEquals(upgrade, alertText(login));
        assertFalse(utilityService().haveSessionId());

        // The login passes at 1.0 but a screen call fails at 1.0.1. So the app's version lies
        // between them, and the check runs on later calls as well as at login.
        server.store().obj("settings").addProperty("minimumClientVersion", "1.0");
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        server.store().obj("settings").addProperty("minimumClientVersion", "1.0.1");
        click(content(dashboard).getView().findViewById(R.id.refreshButton));
        assertEquals(upgrade, alertText(dashboard));
    }

    /** The server checks the signature over the body that arrives: a body left out of it is refused (417). */
    @Test
    public void aBodyOutsideTheSignatureIsRefused() throws Exception
    {
        UtilityService service = utilityService();
        UserLoginParameters params = new UserLoginParameters();
        params.loginName = "jsmith";
        params.password = "Welcome1!";
        String json = JsonService.getInstance().toJson(params);

        // With the signed and the sent body equal, the login succeeds and returns a session id.
        assertNotNull(login(service, json, json).sessionId);
        try
        {
            // Signing no body while sending one is refused with a failure flagged for
            // reauthentication.
            login(service, null, json);
            fail("a body outside the signature was accepted");
        }
        catch (WebServiceCallFailedException e)
        {
            assertTrue(e.requiresReauthentication);
        }
        try
        {
            // A body changed after signing, here in its password, is refused the same way.
            login(service, json, json.replace("Welcome1!", "Welcome2!"));
            fail("a changed body was accepted");
        }
        catch (WebServiceCallFailedException e)
        {
            assertTrue(e.requiresReauthentication);
        }
    }

    /** POST Session signed over signedBody (null: no body signed) and sending sentBody. */
    private MobileSession login(UtilityService service, String signedBody, String sentBody) throws Exception
    {
        // The client is built here with an empty session id and signedBody given to
        // TokenInterceptor, so the signature and the body actually sent can disagree.
        LoginClient client = new ClientFactory.Builder()
                .baseUrl(server.rootUrl())
                .addSuccessInterceptor(new AndroidInterceptor(RuntimeEnvironment.getApplication()))
                .addTokenInterceptor(new TokenInterceptor(service.getDefaultKey(), service.getDeviceCode(),
                        TokenInterceptor.EMPTY_SESSION_ID, signedBody))
                .context(RuntimeEnvironment.getApplication())
                .build()
                .create(LoginClient.class);
        // The request body is sentBody, whatever the interceptor signed.
        return client.UserLogin(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), sentBody)).execute();
    }

    /**
     * Types the password into the reauthenticate dialog and presses its button. Callers then wait
     * on the dialog's state for the outcome.
     */
    private static void submit(Fragment reauthenticate, String password)
    {
        ((EditText) reauthenticate.getView().findViewById(R.id.reauthenticatePassword)).setText(password);
        click(reauthenticate.getView().findViewById(R.id.reauthenticateButton));
    }

    /**
     * The view in which the dialog shows a refusal.
     */
    private static TextView message(Fragment fragment)
    {
        return fragment.getView().findViewById(R.id.reauthenticateMessage);
    }
}
