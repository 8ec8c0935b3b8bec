/*
 * Drives the My Offenders dialog end to end against the stub server. It logs in, opens the dialog
 * from the dashboard, and works its list through the add, remove, select and remove-all buttons.
 * After each action it checks both the adapter's rows and the rows the store keeps for each login.
 * The stored helper reads the store directly, so those checks see what the dialog's actions wrote,
 * separately from what the list shows.
 */
package com.dormevio.icon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.dormevio.mobile.layout.IconOffenderBox;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class MyOffendersTest extends OffenderTestBase
{
    /**
     * Returns the offender codes the stub store holds for one login, in the store's own order,
     * read straight from the server and not from the app.
     */
    private List<String> stored(String user)
    {
        return server.store().findAll("offenderMyOffenders", "loginName", user).stream()
                .map(entry -> Store.text(entry, "offenderCode")).toList();
    }

    /** Lists the user's offenders; adds one by number, removes one, selects one and, after the confirmation, removes all. */
    @Test
    public void addRemoveSelectAndRemoveAll()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        MyOffenderFragment myOffenders = openDialog(dashboard, R.id.action_my_offenders, "myOffenders");
        View view = myOffenders.getView();
        ListView list = view.findViewById(R.id.existingItemsListView);
        // The fixture gives this login two offenders; row 1 is the second of them, and its name
        // and review date are read from the row's views.
        assertEquals(List.of("1000001", "1000002"), column(list, "offenderCode"));
        assertEquals("SMITH, JANE", text(row(list, 1), R.id.fullNameTextView));
        assertEquals("08/15/2024", text(row(list, 1), R.id.nextReviewDateTextView));

        ((IconOffenderBox) view.findViewById(R.id.offenderNumberEditText)).getOffenderBox().setText("1000003");
        click(view.findViewById(R.id.addButton));
        // The test waits on the adapter's count instead of asserting straight after the click. The
        // added offender is then expected at position 0, ahead of the two existing ones.
        waitFor("the added offender", () -> list.getAdapter().getCount() == 3);
        assertEquals(List.of("1000003", "1000001", "1000002"), column(list, "offenderCode"));

        // Checking position 0 marks the offender just added, so the remove takes the list back to
        // the original two, and the store for the login must agree.
        list.setItemChecked(0, true);
        click(view.findViewById(R.id.removeButton));
        waitFor("the removal", () -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getCount());
        assertEquals(List.of("1000001", "1000002"), column(list, "offenderCode"));
        assertEquals(List.of("1000001", "1000002"), stored("jsmith"));

        // After the removal, position 1 is the second original offender. Select closes the dialog
        // and shows that offender in the dashboard's action bar, with the medical alert shown and
        // the safety alert hidden.
        list.setItemChecked(1, true);
        click(view.findViewById(R.id.selectButton));
        assertNull(dashboard.getFragmentManager().findFragmentByTag("myOffenders"));
        View actionBar = dashboard.getWindow().getDecorView();
        assertEquals("1000002", text(actionBar, R.id.offenderNumber));
        assertEquals("SMITH, JANE", text(actionBar, R.id.offenderName));
        assertEquals(View.VISIBLE, actionBar.findViewById(R.id.offenderMedicalAlert).getVisibility());
        assertEquals(View.GONE, actionBar.findViewById(R.id.offenderSafetyAlert).getVisibility());

        // The dialog is opened afresh because Select closed it. Remove All asks first, and only OK
        // in the confirmation empties the list.
        View reopened = openDialog(dashboard, R.id.action_my_offenders, "myOffenders").getView();
        ListView again = reopened.findViewById(R.id.existingItemsListView);
        click(reopened.findViewById(R.id.removeAllButton));
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertEquals("Remove all offenders from My Offenders?", text(confirmation.getWindow().getDecorView(), R.id.messageTextView));
        click(confirmation.findViewById(R.id.okButton));
        waitFor("the list to empty", () -> again.getAdapter().getCount() == 0);
        assertEquals(0, again.getCount());
        // Remove All clears only this login's rows; the offender kept by another login stays in
        // the store.
        assertTrue(stored("jsmith").isEmpty());
        assertEquals(List.of("1000003"), stored("mlee"));
    }

    /** An offender without a next review date is listed only when the box for them is ticked. */
    @Test
    public void offendersWithoutANextReviewDate()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        View view = openDialog(dashboard, R.id.action_my_offenders, "myOffenders").getView();
        ListView list = view.findViewById(R.id.existingItemsListView);
        ((IconOffenderBox) view.findViewById(R.id.offenderNumberEditText)).getOffenderBox().setText("1000004");
        click(view.findViewById(R.id.addButton));
        // The add is confirmed through the store, not the list, because the added offender has no
        // next review date. The list is then expected still to hold only the original two.
        waitFor("the add", () -> stored("jsmith").size() == 3);
        idle();
        assertEquals(List.of("1000001", "1000002"), column(list, "offenderCode"));
        // Ticking the box brings the undated offender into the list at position 1, between the two
        // dated ones, so the count rises to three.
        click(view.findViewById(R.id.displayOffendersWithoutNextReviewDateCheckBox));
        waitFor("the longer list", () -> list.getAdapter().getCount() == 3);
        assertEquals("1000004", column(list, "offenderCode").get(1));
    }
}
