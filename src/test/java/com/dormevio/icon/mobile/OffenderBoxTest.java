/*
 * Checks the offender-number box inside the My Offenders dialog. Typing a number makes the box
 * show the matching name or a not-found text. An add with an unknown number is refused with an
 * alert and adds no stored row. The box's search button opens the offender search, and its result
 * comes back into the box. The overridden hook switches spinners to select as on a device for
 * these tests.
 */
package com.dormevio.icon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.dormevio.mobile.layout.IconOffenderBox;

import org.junit.Test;

public class OffenderBoxTest extends OffenderTestBase
{
    /**
     * Returning true opts this class into spinners that select as on a device.
     */
    @Override
    protected boolean spinnersSelectAsOnADevice()
    {
        return true;
    }

    /** A full offender number shows the offender's name, an unknown one "Offender Not Found", which the add refuses. */
    @Test
    public void theNumberBoxLooksTheOffenderUp()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        MyOffenderFragment myOffenders = openDialog(dashboard, R.id.action_my_offenders, "myOffenders");
        IconOffenderBox box = myOffenders.getView().findViewById(R.id.offenderNumberEditText);

        box.getOffenderBox().setText("1000002");
        // The name is waited for rather than asserted at once after setText. The info section is
        // visible while a known offender is shown.
        waitFor("the name", () -> text(box, R.id.offenderNameValueTextView).equals("SMITH, JANE"));
        assertEquals(View.VISIBLE, box.findViewById(R.id.offenderInfoLinearLayout).getVisibility());

        box.getOffenderBox().setText("9999999");
        waitFor("the answer", () -> text(box, R.id.offenderNameValueTextView).equals("Offender Not Found"));
        // With the not-found text showing, Add is refused with an alert, and the login's stored
        // list keeps its two entries.
        click(myOffenders.getView().findViewById(R.id.addButton));
        assertAlert(dashboard, "Offender Number is not a valid offender.");
        assertEquals(2, server.store().findAll("offenderMyOffenders", "loginName", "jsmith").size());
    }

    /** The box's search button opens the offender search, whose chosen offender's number is written back into the box. */
    @Test
    public void theBoxSearchWritesTheChosenNumberBack()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        click(dashboard.getWindow().getDecorView().findViewById(R.id.action_my_offenders));
        MyOffenderFragment myOffenders = dialog(dashboard, "myOffenders");
        IconOffenderBox box = myOffenders.getView().findViewById(R.id.offenderNumberEditText);
        click(box.findViewById(R.id.offenderSearchButton));
        // The search dialog is found under the tag its class's toString gives. The test waits for
        // its lists to load before typing into a field.
        OffenderSearchFragment search = dialog(dashboard, OffenderSearchFragment.class.toString());
        waitFor("the search's lists", search::isLoaded);
        type(search.getView(), R.id.lastNameEditText, "brown");
        click(search.getView().findViewById(R.id.searchFormButton));
        ListView results = search.getView().findViewById(R.id.existingItemsListView);
        waitFor("the results", () -> results.getAdapter() != null);
        tapRow(results, 0);
        waitFor("the name", () -> text(box, R.id.offenderNameValueTextView).equals("BROWN, ROBERT"));
        assertEquals("1000003", box.getOffenderBox().getText().toString());
        // A choice made from the box's search only fills the box; the app's selected offender
        // stays null.
        assertNull(utilityService().getSelectedOffenderInformation());
    }
}
