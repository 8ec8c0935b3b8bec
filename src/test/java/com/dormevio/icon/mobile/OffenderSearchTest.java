/*
 * Exercises the offender search dialog against the stub server. It covers name, address, phone,
 * case-manager and facility criteria, and how a region narrows the facility and work-unit
 * spinners. It also covers Soundex and the validation alerts. The search helper clears the results
 * message, presses Search and waits for a message to appear. That way each call sees its own
 * answer, not the previous one, and the helper returns the results list for column checks. The
 * overridden hook makes spinners select as on a device.
 */
package com.dormevio.icon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

public class OffenderSearchTest extends OffenderTestBase
{
    /**
     * Returning true opts this class into spinners that select as on a device, which the spinner
     * picks below rely on.
     */
    @Override
    protected boolean spinnersSelectAsOnADevice()
    {
        return true;
    }

    /** Presses Search and waits for the answer's message. */
    private static ListView search(OffenderSearchFragment search)
    {
        View view = search.getView();
        ((TextView) view.findViewById(R.id.searchResultsMessage)).setText("");
        click(view.findViewById(R.id.searchFormButton));
        waitFor("the results", () -> !text(view, R.id.searchResultsMessage).isEmpty());
        return view.findViewById(R.id.existingItemsListView);
    }

    /** With nothing selected the details button opens the search; a name search lists only its matches; a tap selects one. */
    @Test
    public void nameSearchListsTheMatchesAndATapSelectsTheOffender()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        // With no offender selected, the details action opens the search dialog, found here under
        // the offenderSearch tag.
        OffenderSearchFragment search = openDialog(dashboard, R.id.action_offender_details, "offenderSearch");
        type(search.getView(), R.id.firstNameEditText, "j");
        ListView results = search(search);
        assertEquals(List.of("1000001", "1000002"), column(results, "offenderCode"));
        // The row's name text carries a trailing space after the first name, and the assertion
        // expects it.
        assertEquals("DOE, JOHN ", text(row(results, 0), R.id.nameTextView));

        tapRow(results, 0);
        // A tap selects the offender, closes the dialog, and puts the number, the name and the
        // alert flags in the dashboard's action bar.
        waitFor("the selection", () -> utilityService().getSelectedOffenderInformation() != null);
        idle();
        assertNull(dashboard.getFragmentManager().findFragmentByTag("offenderSearch"));
        assertEquals("1000001", text(dashboard.getWindow().getDecorView(), R.id.offenderNumber));
        assertEquals("DOE, JOHN", text(dashboard.getWindow().getDecorView(), R.id.offenderName));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.offenderSafetyAlert).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.offenderMedicalAlert).getVisibility());
    }

    /** Address searches list open addresses unless told otherwise; phone searches match the last seven digits. */
    @Test
    public void addressAndPhoneSearches()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        OffenderSearchFragment search = openDialog(dashboard, R.id.action_offender_search, "offenderSearch");
        View view = search.getView();
        // Picking Address Information shows the address section, with the state spinner already on
        // Iowa.
        pick(view, R.id.searchOptionsSpinner, "Address Information");
        assertEquals(View.VISIBLE, view.findViewById(R.id.addressSection).getVisibility());
        assertEquals("Iowa", selected(view, R.id.stateSpinner));
        type(view, R.id.addressEditText, "oak");
        type(view, R.id.cityEditText, "Ames");
        ListView results = search(search);
        // With the open-address box left as it starts, the search finds nothing. The message says
        // so, and the list gets no adapter.
        assertEquals("No records found for criteria entered.", text(view, R.id.searchResultsMessage));
        assertNull(results.getAdapter());

        // The criteria are hidden before the open-address box is unticked. The same address
        // criteria then find one offender, shown with its full address.
        click(view.findViewById(R.id.hideSearchCriteria));
        ((CheckBox) view.findViewById(R.id.openAddressCheckBox)).setChecked(false);
        results = search(search);
        assertEquals(List.of("1000001"), column(results, "offenderCode"));
        assertEquals("88 Oak St, Ames, IA 50010", text(row(results, 0), R.id.addressTextView));

        pick(view, R.id.searchOptionsSpinner, "Phone Number Information");
        // Seven digits are matched against the last seven of a stored phone, which the row shows
        // formatted with its area code.
        type(view, R.id.phoneEditText, "5551003");
        results = search(search);
        assertEquals(List.of("1000003"), column(results, "offenderCode"));
        assertEquals("(515) 555-1003", text(row(results, 0), R.id.phoneTextView));
    }

    /** A region narrows its facilities and work units; the case manager found by last name narrows the search. */
    @Test
    public void regionLookUpsAndCaseManagerSearch()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        OffenderSearchFragment search = openDialog(dashboard, R.id.action_offender_search, "offenderSearch");
        View view = search.getView();
        // With no region picked, the facilities list every one after a blank first entry. Picking
        // a region reloads a spinner, so its new size is waited for.
        assertEquals(List.of("", "North Facility", "River Facility", "South Facility"), entries(view, R.id.housingFacilitySpinner));
        pick(view, R.id.housingRegionSpinner, "Region 2");
        waitFor("region 2's facilities", () -> entries(view, R.id.housingFacilitySpinner).size() == 2);
        assertEquals(List.of("", "South Facility"), entries(view, R.id.housingFacilitySpinner));
        pick(view, R.id.workUnitRegionSpinner, "Region 1");
        waitFor("region 1's work units", () -> entries(view, R.id.workUnitSpinner).size() == 3);
        assertEquals(List.of("", "Field Services North", "Residential North"), entries(view, R.id.workUnitSpinner));
        // Both regions are reset to blank so they don't narrow the case-manager search that
        // follows.
        pick(view, R.id.housingRegionSpinner, "");
        pick(view, R.id.workUnitRegionSpinner, "");

        type(view, R.id.caseManagerLastNameEditText, "smi");
        // The case-manager box is an IconEditText; its own search button looks up staff by the
        // partial last name and fills the spinner.
        click(((com.dormevio.mobile.layout.IconEditText) view.findViewById(R.id.caseManagerLastNameEditText)).getSearchButton());
        waitFor("the staff found", () -> entries(view, R.id.caseManagerSpinner).size() == 3);
        assertEquals(List.of("", "Smith, John", "Smithers, Paul"), entries(view, R.id.caseManagerSpinner));
        pick(view, R.id.caseManagerSpinner, "Smithers, Paul");
        // Picking a manager fills the title field, and the search then lists only that manager's
        // offenders.
        assertEquals("Supervisor", text(view, R.id.caseManagerTitleEditText));
        assertEquals(List.of("1000001", "1000004"), column(search(search), "offenderCode"));
    }

    /** An empty search and a Soundex search without a last name are refused on screen, a facility alone is enough; Soundex matches by sound. */
    @Test
    public void searchValidation()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        OffenderSearchFragment search = openDialog(dashboard, R.id.action_offender_search, "offenderSearch");
        View view = search.getView();
        // Search with no criteria raises an alert and keeps the results section hidden.
        // assertAlert also dismisses it with OK, so later clicks reach the dialog.
        click(view.findViewById(R.id.searchFormButton));
        assertAlert(dashboard, "Please enter criteria prior to executing a search.");
        assertEquals(View.GONE, view.findViewById(R.id.existingItemsSection).getVisibility());
        pick(view, R.id.housingFacilitySpinner, "North Facility"); // a facility alone is a criterion
        assertEquals(List.of("1000004"), column(search(search), "offenderCode"));
        pick(view, R.id.housingFacilitySpinner, "");

        // Under Soundex a first name alone is refused, since only the last name counts. A last
        // name that sounds like a stored one then matches.
        pick(view, R.id.searchTypeSpinner, "Soundex");
        type(view, R.id.firstNameEditText, "Jane");
        click(view.findViewById(R.id.searchFormButton));
        assertAlert(dashboard, "Please enter criteria prior to executing a search.  Note only last name criteria is considered with Soundex searches.");
        type(view, R.id.lastNameEditText, "Smythe");
        assertEquals(List.of("1000002"), column(search(search), "offenderCode"));

        pick(view, R.id.searchOptionsSpinner, "Phone Number Information");
        // Five digits are neither 7 nor 10, so the search is refused with an alert.
        type(view, R.id.phoneEditText, "55510");
        click(view.findViewById(R.id.searchFormButton));
        assertAlert(dashboard, "Phone numbers must have 7 or 10 characters.");
    }
}
