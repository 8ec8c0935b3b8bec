package com.dormevio.icon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dormevio.icon.mobile.common.ApplicationMode;
import com.dormevio.icon.mobile.common.UtilityService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Log in: the form's checks, the server's answer, and the mode and server that the login name picks. */
public class LoginTest extends AppTestBase
{
    /** A good login opens the dashboard, whose menu comes from the server and shows Messages. */
    @Test
    public void loginOpensTheDashboardOnMessages()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        assertTrue(content(dashboard) instanceof MessagesFragment);
        assertEquals("jsmith", utilityService().getLoginName());
        assertEquals(ApplicationMode.DEVELOPMENT, utilityService().getApplicationMode());
        assertEquals(server.rootUrl(), utilityService().getRootURL());
        assertTrue(server.sessions().find(utilityService().getSessionId()) != null);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage()
    {
        LoginActivity login = submitLogin("jsmith*dev*" + serverName(), "Welcome2!");
        assertEquals("Login name and password do not match an entry in the system.", alertText(login));
        assertFalse(login.isFinishing());
        assertFalse(utilityService().haveSessionId());

        // A second refusal on the same screen replaces the alert with its own message.
        server.store().obj("settings").addProperty("minimumClientVersion", "1.1");
        click(login.findViewById(R.id.login_button));
        String upgrade = login.getString(R.string.update_required_message, server.rootUrl() + "Apk");
        waitFor("the second alert", () -> upgrade.equals(alertText(login)));
    }

    @Test
    public void emptyFieldsAreRefusedOnScreen()
    {
        String required = "This field is required.";
        LoginActivity login = submitLogin("", "");
        assertEquals(required, String.valueOf(field(login, R.id.login_name_text).getError()));
        assertEquals(required, String.valueOf(field(login, R.id.password_text).getError()));

        login = submitLogin("jsmith*dev*" + serverName(), "");
        assertNull(field(login, R.id.login_name_text).getError());
        assertEquals(required, String.valueOf(field(login, R.id.password_text).getError()));
        idle();
        assertNull(login.getFragmentManager().findFragmentByTag("CustomAlertBox"));
        assertFalse(login.isFinishing());
    }

    /**
     * "*test" and "*dev" pick the mode (and "*dev*host:port" the server) for the attempt, which
     * stores it when the login succeeds; another suffix is dropped, and a failed attempt leaves
     * the stored mode as it was.
     */
    @Test
    public void theLoginSuffixSelectsModeAndServer()
    {
        UtilityService service = utilityService();
        assertEquals(ApplicationMode.PRODUCTION, service.getApplicationMode());

        assertEquals(ApplicationMode.TEST, attempt("jsmith*test"));
        assertEquals(ApplicationMode.PRODUCTION, service.getApplicationMode());
        assertEquals(service.getRootURL(ApplicationMode.TEST, null), string(R.string.root_url_test));

        assertEquals(ApplicationMode.PRODUCTION, attempt("jsmith*other"));

        assertEquals(ApplicationMode.DEVELOPMENT, attempt("jsmith*dev"));
        assertEquals(ApplicationMode.PRODUCTION, service.getApplicationMode());
        assertEquals("http://127.0.0.1:8085/", service.getRootURL(ApplicationMode.DEVELOPMENT, null));

        // The named server is stored with the session, and the name before the '*' is the login.
        LoginActivity login = submitLogin("JSmith*DEV*" + serverName(), "Welcome1!");
        waitFor("the login", login::isFinishing);
        assertEquals(server.rootUrl(), service.getRootURL());
        assertEquals("jsmith", service.getLoginName());
    }

    private static String string(int resource)
    {
        return RuntimeEnvironment.getApplication().getString(resource);
    }

    private static EditText field(Activity activity, int id)
    {
        return activity.findViewById(id);
    }

    /**
     * Tries a login against a server that may not be there, waits for the attempt to end and
     * returns the mode that the attempt went out in.
     */
    private ApplicationMode attempt(String loginText)
    {
        Object before = ShadowDialog.getLatestDialog();
        LoginActivity login = submitLogin(loginText, "Welcome1!");
        ApplicationMode mode = utilityService().getApplicationMode();
        waitFor("the login attempt", () -> login.isFinishing() || ShadowDialog.getLatestDialog() != before
                || login.getFragmentManager().findFragmentByTag("CustomAlertBox") != null);
        return mode;
    }
}
