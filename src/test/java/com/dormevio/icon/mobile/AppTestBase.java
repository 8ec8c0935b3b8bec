package com.dormevio.icon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.UtilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the server stand-in on a free port for each test and drives the app from its start: the
 * login screen, with "name*dev*127.0.0.1:PORT" pointing the app at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    protected StubServer server;
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void startServer()
    {
        server = StubServer.start(0);
    }

    /** Ends the test's screens, so that no late answer lays out a screen in the next test. */
    @After
    public void stopServer()
    {
        for (int i = activities.size() - 1; i >= 0; i--)
        {
            activities.get(i).close();
        }
        server.stop();
    }

    /** Starts an activity as its host would, and ends it after the test. */
    protected <T extends Activity> T start(Class<T> activityClass, Intent intent)
    {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        activities.add(controller);
        return controller.setup().get();
    }

    /** The server part of a development-mode login: "host:port" of the stand-in. */
    protected String serverName()
    {
        return "127.0.0.1:" + server.port();
    }

    protected UtilityService utilityService()
    {
        return UtilityService.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Fills the login form with the text as typed and presses the login button. */
    protected LoginActivity submitLogin(String loginText, String password)
    {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_name_text)).setText(loginText);
        ((EditText) login.findViewById(R.id.password_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /**
     * Logs in through the login screen against the stand-in and returns the dashboard once its
     * menu has loaded and its default screen shows.
     */
    protected DashboardActivity logIn(String loginName, String password)
    {
        LoginActivity login = submitLogin(loginName + "*dev*" + serverName(), password);
        waitFor("the dashboard to start", () -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity dashboard = start(DashboardActivity.class, next);
        waitFor("the dashboard's menu", () -> content(dashboard) != null);
        return dashboard;
    }

    /** The screen shown in the dashboard's content frame. */
    protected static Fragment content(Activity dashboard)
    {
        return dashboard.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens the drawer item with this title, as a tap on it does, and returns the screen shown. */
    protected static Fragment openScreen(DashboardActivity dashboard, String title)
    {
        ListView drawer = dashboard.findViewById(R.id.left_drawer);
        ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (adapter.getItem(i).toString().equals(title))
            {
                drawer.performItemClick(null, i, i);
                idle();
                return content(dashboard);
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Selects an offender, as the offender search and My Offenders do. */
    protected void selectOffender(String offenderCode, String name)
    {
        SelectedOffenderInformation information = new SelectedOffenderInformation();
        information.offenderCode = offenderCode;
        information.name = name;
        information.safetyAlert = false;
        information.medicalAlert = false;
        utilityService().setSelectedOffenderInformation(information);
        idle();
    }

    /** The dialog shown under this tag, once it is there. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T dialog(Activity activity, String tag)
    {
        waitFor("dialog " + tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && activity.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    protected static void click(View view)
    {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server answers arrive on it) or 30 s pass. */
    protected static void waitFor(String what, BooleanSupplier condition)
    {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (true)
        {
            idle();
            if (condition.getAsBoolean())
            {
                return;
            }
            assertTrue("timed out waiting for " + what, System.nanoTime() < deadline);
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }
}
