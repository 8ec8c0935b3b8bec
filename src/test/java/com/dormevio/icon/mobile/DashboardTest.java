/*
 * Checks the dashboard shell against the test server. Each test logs in through logIn, which waits
 * until the drawer's menu has loaded and the first screen shows. It then drives the drawer with
 * openScreen, which selects an item and runs the main looper, and checks the screen, dialog or
 * server state that results. The server's data is read and changed through server.store() and
 * server.sessions().
 */
package com.dormevio.icon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.icon.mobile.chargeinformation.ChargesFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The dashboard's drawer and the shell's screens: Messages, About, Quit and Logout. */
public class DashboardTest extends AppTestBase
{
    /** The drawer holds the user's menu from the server, then About, Logout and Quit; it opens a screen by name. */
    @Test
    public void theDrawerHoldsTheUsersMenuAndOpensAScreen()
    {
        // The drawer's first entries come from the menu the server returns for this user; mlee's
        // expected list has three screens before the fixed About, Logout and Quit.
        DashboardActivity dashboard = logIn("mlee", "Welcome2!");
        ListView drawer = dashboard.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
        {
            titles.add(drawer.getAdapter().getItem(i).toString());
        }
        assertEquals(List.of("Messages", "Addresses", "Notes", "Charges", "About", "Logout", "Quit"), titles);
        // Login shows the first menu item, so position 0, Messages, starts checked.
        assertEquals(0, drawer.getCheckedItemPosition());
        // The staff id is stored from mlee's login answer, not from any screen.
        assertEquals(Integer.valueOf(1002), utilityService().getUserPreferences().staffInformationId);

        assertTrue(openScreen(dashboard, "Charges") instanceof ChargesFragment);
        // Charges is the fourth title in the list, so opening it moves the check to index 3.
        assertEquals(3, drawer.getCheckedItemPosition());
        assertTrue(openScreen(dashboard, "Messages") instanceof MessagesFragment);
    }

    /** Messages lists the posted messages that the server stores, newest first, and refreshes. */
    @Test
    public void messagesListWhatTheServerStores()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        MessagesFragment messages = (MessagesFragment) content(dashboard);
        ListView list = messages.getView().findViewById(R.id.existingItemsListView);
        // The list has no adapter until the server's answer arrives on the main looper, so this
        // polls rather than reading it at once.
        waitFor("the messages", () -> list.getAdapter() != null);
        assertEquals(List.of("System maintenance", "New toxin test kits"), subjects(list.getAdapter()));
        assertTrue(text(messages.getView(), R.id.messageTextView).startsWith("jsmith, welcome"));

        JsonObject posted = new JsonObject();
        posted.addProperty("broadcastMessageSubject", "Office closed");
        posted.addProperty("broadcastMessageImportance", "Normal");
        posted.addProperty("postedDate", "2024-03-05T07:00:00.000-05:00");
        posted.addProperty("status", 1);
        // The new message is added to the server's stored list directly; the screen sees it only
        // after a refresh.
        server.store().list("messages").add(posted);
        // A refresh installs a new adapter, so comparing identity with this one tells when the
        // reload has arrived; a screen that reused its adapter would make the wait time out.
        ListAdapter before = list.getAdapter();
        click(messages.getView().findViewById(R.id.refreshButton));
        waitFor("the refreshed messages", () -> list.getAdapter() != before);
        // The added message is expected first, which shows the list is sorted newest first and
        // that its posted date is later than the stored ones.
        assertEquals(List.of("Office closed", "System maintenance", "New toxin test kits"), subjects(list.getAdapter()));
    }

    /** About shows the version and device code, and saves the device name. */
    @Test
    public void aboutShowsTheDeviceAndSavesItsName()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        openScreen(dashboard, "About");
        Fragment about = dialog(dashboard, "about");
        assertEquals("1.0 (1)", text(about.getView(), R.id.versionTextView));
        String code = utilityService().getDeviceCode();
        // The screen groups the device code as four characters, a hyphen and four more; for a code
        // beginning "ABCD1234" the first nine characters shown are "ABCD-1234".
        assertEquals(code.substring(0, 4) + "-" + code.substring(4, 8), text(about.getView(), R.id.deviceCodeTextView).substring(0, 9));

        ((EditText) about.getView().findViewById(R.id.deviceNameEditText)).setText("Car 12 tablet");
        click(about.getView().findViewById(R.id.saveButton));
        // Saving closes the dialog as well as storing the name.
        assertFalse(about.isAdded());
        assertEquals("Car 12 tablet", utilityService().getDeviceName());
        // The saved name is also carried in the device information as a DeviceName element.
        assertTrue(utilityService().getDeviceInfo().contains("<DeviceName>Car 12 tablet</DeviceName>"));

        openScreen(dashboard, "About");
        // Reopening About reads the saved name back into the field.
        assertEquals("Car 12 tablet", text(dialog(dashboard, "about").getView(), R.id.deviceNameEditText));
    }

    /** Quit asks first: Close stays (on Messages), OK ends the app. */
    @Test
    public void quitAsksFirst()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        openScreen(dashboard, "Charges");
        openScreen(dashboard, "Quit");
        // Quit asks with a plain Dialog, not a tagged fragment, so it is found through
        // ShadowDialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(dashboard.getString(R.string.quit_conformation_message),
                ((TextView) ask.findViewById(R.id.messageTextView)).getText().toString());
        click(ask.findViewById(R.id.closeButton));
        assertFalse(ask.isShowing());
        assertFalse(dashboard.isFinishing());
        // Close leaves the app running but shows Messages, not the Charges screen that was open.
        assertTrue(content(dashboard) instanceof MessagesFragment);

        openScreen(dashboard, "Quit");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.okButton));
        assertTrue(dashboard.isFinishing());
    }

    /** Logout ends the session on the server (DELETE Session) and returns to the login screen. */
    @Test
    public void logoutReturnsToTheLoginScreen()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        // The id is read before logout because the app clears it.
        String sessionId = utilityService().getSessionId();
        openScreen(dashboard, "Logout");
        waitFor("the login screen", dashboard::isFinishing);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(utilityService().haveSessionId());
        // The server no longer holds the session, so the DELETE reached it.
        assertNull(server.sessions().find(sessionId));
    }

    /**
     * Reads each item's subject in adapter order; an item that is not a MessageDisplay fails the
     * cast.
     */
    private static List<String> subjects(ListAdapter adapter)
    {
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            subjects.add(((MessageDisplay) adapter.getItem(i)).broadcastMessageSubject);
        }
        return subjects;
    }
}
