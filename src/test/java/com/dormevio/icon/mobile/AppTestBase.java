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
import android.widget.TextView;

import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.FragmentBase;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconPhoneBox;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;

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
    /** The dashboard that openForOffender logged in to. */
    protected DashboardActivity dashboard;
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void startServer()
    {
        if (spinnersSelectAsOnADevice())
        {
            System.setProperty(REAL_SPINNER_SELECTION, "true");
        }
        server = StubServer.start(0);
    }

    private static final String REAL_SPINNER_SELECTION = "robolectric.useRealSpinnerSelection";

    /**
     * True where a screen's spinner listeners count selections: the spinners then call their
     * listener once, after layout, as on a device, instead of also at once on setSelection(int).
     */
    protected boolean spinnersSelectAsOnADevice()
    {
        return false;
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
        System.clearProperty(REAL_SPINNER_SELECTION);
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

    /** Logs in as jsmith, selects the offender and opens the drawer's screen with this title once it has loaded. */
    @SuppressWarnings("unchecked")
    protected <T extends FragmentBase> T openForOffender(String title, String offenderCode, String name)
    {
        dashboard = logIn("jsmith", "Welcome1!");
        selectOffender(offenderCode, name);
        T screen = (T) openScreen(dashboard, title);
        waitFor("the screen " + title, screen::isLoaded);
        return screen;
    }

    /** The view of the dashboard's add/edit dialog, once its record has loaded. */
    protected View form()
    {
        DialogFragmentBase form = dialog(dashboard, "addEdit");
        waitFor("the form's record", form::isLoaded);
        return form.getView();
    }

    /** Taps the view and returns the add/edit dialog it opens, once its record has loaded. */
    protected View form(View tapped)
    {
        click(tapped);
        return form();
    }

    /** The message of the alert shown, which stays open. */
    protected static String alertText(Activity activity)
    {
        return ((TextView) dialog(activity, "CustomAlertBox").getView().findViewById(R.id.messageTextView)).getText().toString();
    }

    /** Closes the dashboard's alert with OK. */
    protected void dismissAlert()
    {
        click(dialog(dashboard, "CustomAlertBox").getView().findViewById(R.id.okButton));
        waitFor("the alert to close", () -> dashboard.getFragmentManager().findFragmentByTag("CustomAlertBox") == null);
    }

    /** The message of the dashboard's alert, which is then closed with OK. */
    protected String alert()
    {
        String message = alertText(dashboard);
        dismissAlert();
        return message;
    }

    /** Types the text into an IconEditText. */
    protected static void type(View root, int id, String text)
    {
        ((IconEditText) root.findViewById(id)).getEditText().setText(text);
        idle();
    }

    /** Types the number's three parts into the form's phone box. */
    protected static void phone(View form, String area, String exchange, String line)
    {
        IconPhoneBox box = form.findViewById(R.id.phoneNumberPhoneBox);
        box.getPhone1EditText().getEditText().setText(area);
        box.getPhone2EditText().getEditText().setText(exchange);
        box.getPhone3EditText().getEditText().setText(line);
    }

    /** The text shown by a TextView, or the value of an IconTextView, IconEditText or IconDateBox. */
    protected static String text(View root, int id)
    {
        View view = root.findViewById(id);
        TextView text = view instanceof IconTextView ? ((IconTextView) view).getValueTextView()
                : view instanceof IconEditText ? ((IconEditText) view).getEditText()
                : view instanceof IconDateBox ? ((IconDateBox) view).getDateEditText() : (TextView) view;
        return text.getText().toString();
    }

    /** Picks the spinner entry whose name (or description) is this, as a tap on it does. */
    protected static void pick(View root, int id, String entry)
    {
        IconSpinner spinner = root.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++)
        {
            if (entry.equals(String.valueOf(entryName(spinner.getItemAtPosition(i)))))
            {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + entry + " in " + entries(root, id));
    }

    /** The name (or description) of the spinner's selected entry. */
    protected static String selected(View root, int id)
    {
        return String.valueOf(entryName(((IconSpinner) root.findViewById(id)).getSelectedItem()));
    }

    /** The spinner's entries as shown, the blank first one included. */
    protected static List<String> entries(View root, int id)
    {
        IconSpinner spinner = root.findViewById(id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
        {
            names.add(String.valueOf(entryName(spinner.getItemAtPosition(i))));
        }
        return names;
    }

    private static Object entryName(Object item)
    {
        try
        {
            for (String field : new String[] {"name", "description"})
            {
                try
                {
                    return item.getClass().getField(field).get(item);
                }
                catch (NoSuchFieldException e)
                {
                    // try the next
                }
            }
            return item.toString();
        }
        catch (IllegalAccessException e)
        {
            throw new AssertionError(e);
        }
    }

    /** The row's view as the list draws it. */
    protected static View row(ListView list, int position)
    {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row of the list. */
    protected static void tapRow(ListView list, int position)
    {
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    /** The text of the view with this id in each row of the list, as the list draws them. */
    protected static List<String> column(ListView list, int id)
    {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            values.add(text(row(list, i), id));
        }
        return values;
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
