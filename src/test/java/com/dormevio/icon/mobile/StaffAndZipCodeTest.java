/*
 * Shows three dialogs on a logged-in dashboard. Each is built with initialize, shown under a tag
 * and then fetched back by that tag so its view can be read. Any check that depends on loaded data
 * first waits on the dialog's isLoaded, a list's size or an adapter. The staff search returns its
 * pick by appending to a list the test passes in, and it posts through a main-looper Handler. The
 * zip code search writes into the edit texts and spinner the test builds itself, so both tests
 * assert on objects they own.
 */
package com.dormevio.icon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.EnteredByDialogFragment;
import com.dormevio.icon.mobile.common.ReferenceKey;
import com.dormevio.icon.mobile.common.SpinnerService;
import com.dormevio.icon.mobile.common.StaffSearchFragment;
import com.dormevio.icon.mobile.securitystandards.SecurityStandardsToxinStaffPlus;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The staff search, the entered-by details and the zip code search are dialogs of other areas'
 * forms; these tests show them as those forms do (same tags, same initialize calls).
 */
public class StaffAndZipCodeTest extends OffenderTestBase
{
    /** The staff search starts on the user's own staff member, finds staff by last name and adds the chosen one once. */
    @Test
    public void staffSearch()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        selectOffender("1000001", "DOE, JOHN");
        List<SecurityStandardsToxinStaffPlus> staff = new ArrayList<>();
        List<Object> messages = new ArrayList<>();
        // The callback stores each posted message's obj, so the test can check exactly which
        // messages the search sent after OK.
        Handler handler = new Handler(Looper.getMainLooper(), message -> messages.add(message.obj));
        new StaffSearchFragment().initialize(handler, staff).show(dashboard.getFragmentManager(), "staffSearch");
        StaffSearchFragment search = dialog(dashboard, "staffSearch");
        View view = search.getView();
        waitFor("the user's staff member", search::isLoaded);
        // Before any search, the staff spinner already holds the logged-in user's own staff
        // member, and the title field shows that member's title.
        assertEquals("Smith, John", selected(view, R.id.Staff));
        assertEquals("Probation Officer", text(view, R.id.staffTitleEditText));

        type(view, R.id.staffLastNameEditText, "smi");
        click(((IconEditText) view.findViewById(R.id.staffLastNameEditText)).getSearchButton());
        // A search result lists a blank first entry plus the matches, so three entries mean two
        // staff were found for "smi".
        waitFor("the staff found", () -> entries(view, R.id.Staff).size() == 3);
        assertEquals(List.of("", "Smith, John", "Smithers, Paul"), entries(view, R.id.Staff));
        pick(view, R.id.Staff, "Smithers, Paul");
        assertEquals("Supervisor", text(view, R.id.staffTitleEditText));
        // OK appends the chosen staff to the caller's list, posts one refreshStaffList message and
        // closes the dialog. staff.get(0) is the pick because the list started empty.
        click(view.findViewById(R.id.okButton));
        assertEquals(1003, staff.get(0).staffInformationReferenceKey.id.intValue());
        assertEquals(List.of("refreshStaffList"), messages);
        assertNull(dashboard.getFragmentManager().findFragmentByTag("staffSearch"));

        // The second dialog gets the same list, so its duplicate check sees the staff just added.
        new StaffSearchFragment().initialize(handler, staff).show(dashboard.getFragmentManager(), "staffSearch");
        StaffSearchFragment again = dialog(dashboard, "staffSearch");
        waitFor("the user's staff member", again::isLoaded);
        type(again.getView(), R.id.staffLastNameEditText, "smithers");
        click(((IconEditText) again.getView().findViewById(R.id.staffLastNameEditText)).getSearchButton());
        // The longer last name leaves a single match, which becomes the selection without a pick.
        waitFor("Smithers", () -> "Smithers, Paul".equals(selected(again.getView(), R.id.Staff)));
        click(again.getView().findViewById(R.id.okButton));
        // The duplicate raises this alert instead of being added, so the list keeps its one entry.
        assertAlert(dashboard, "This staff has already been added or marked as deleted. Please Choose a different staff or undelete that staff.");
        assertEquals(1, staff.size());
    }

    /** The entered-by details of a user name: name, work units, phones (a business number dials), fax and email. */
    @Test
    public void enteredByDetails()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        selectOffender("1000002", "SMITH, JANE");
        new EnteredByDialogFragment().initialize("psmithers").show(dashboard.getFragmentManager(), "EnteredByDialog");
        EnteredByDialogFragment paul = dialog(dashboard, "EnteredByDialog");
        waitFor("the details", paul::isLoaded);
        assertEquals("Paul Smithers", text(paul.getView(), R.id.enteredByNameTextView));
        // Work units are joined with a blank line between them, and a missing business phone or
        // fax shows as "--".
        assertEquals("Region 1 - Field Services North\n\nRegion 1 - Residential North", text(paul.getView(), R.id.enteredByWorkUnitTextView));
        assertEquals("--", text(paul.getView(), R.id.enteredByBusinessPhoneNumberTextView));
        assertEquals("--", text(paul.getView(), R.id.enteredByFaxNumberTextView));
        // The first dialog is dismissed so that the lookup by the same tag below returns the
        // second dialog.
        paul.dismiss();

        new EnteredByDialogFragment().initialize("jsmith").show(dashboard.getFragmentManager(), "EnteredByDialog");
        EnteredByDialogFragment john = dialog(dashboard, "EnteredByDialog");
        waitFor("the details", john::isLoaded);
        View view = john.getView();
        assertEquals("John Smith", text(view, R.id.enteredByNameTextView));
        assertEquals("john.smith@example.org", text(view, R.id.enteredByEmailTextView));
        assertEquals("(515) 555-0199", text(view, R.id.enteredByFaxNumberTextView));
        // shown reads the whole business phone layout, where the extension follows the number as "
        // x12".
        assertEquals("(515) 555-0101 x12", shown(view.findViewById(R.id.enteredByBusinessPhoneNumberLinearLayout)));
        click(view.findViewById(6001));
        // Clicking the view with id 6001 starts an activity whose tel: URI puts the extension
        // after a comma; the URI is read back through the dashboard's shadow.
        assertEquals("tel:5155550101,12", shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    /** Zip codes found by city and state; the chosen one fills the form's zip, city and state. */
    @Test
    public void zipCodeSearchByCityAndState()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        IconEditText zip = new IconEditText(dashboard);
        IconEditText city = new IconEditText(dashboard);
        IconSpinner state = new IconSpinner(dashboard);
        List<DomainReferenceModel> states = new ArrayList<>();
        // The form's own state spinner gets two choices: id 1015 named Iowa and id 1012 named
        // Illinois. The dialog later selects the chosen state in this spinner.
        for (int id : new int[] {1012, 1015})
        {
            ReferenceKey key = new ReferenceKey();
            key.id = id;
            states.add(new DomainReferenceModel(key, id == 1015 ? "Iowa" : "Illinois"));
        }
        SpinnerService.getInstance(dashboard).fillDomainReferenceSpinner(state, states);
        new ZipCodeSearchFragment().initialize(zip, city, state).show(dashboard.getFragmentManager(), "zipCodeSearch");
        ZipCodeSearchFragment search = dialog(dashboard, "zipCodeSearch");
        View view = search.getView();
        waitFor("the states", search::isLoaded);
        // The dialog's state spinner loads its own list of four states after a blank entry, not
        // the form's two choices.
        assertEquals(List.of("", "Illinois", "Iowa", "Minnesota", "Nebraska"), entries(view, R.id.stateSpinner));

        type(view, R.id.cityEditText, "des");
        pick(view, R.id.stateSpinner, "Iowa");
        // The search runs from the binoculars button on the dialog's state spinner, with the typed
        // city and the picked state.
        click(((IconSpinner) view.findViewById(R.id.stateSpinner)).getBinocularsButton());
        ListView results = view.findViewById(R.id.existingItemsListView);
        // The results adapter stays null until the search answers, so its presence ends the wait.
        waitFor("the zip codes", () -> results.getAdapter() != null);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("50310", text(row(results, 1), R.id.zipCodeTextView));
        assertEquals("Des Moines", text(row(results, 1), R.id.cityTextView));

        // Tapping row 1 copies its zip and city into the form's fields, selects its state by name
        // in the form's spinner and closes the dialog.
        tapRow(results, 1);
        assertEquals("50310", zip.getEditText().getText().toString());
        assertEquals("Des Moines", city.getEditText().getText().toString());
        assertEquals("Iowa", ((DomainReferenceModel) state.getSelectedItem()).name);
        assertNull(dashboard.getFragmentManager().findFragmentByTag("zipCodeSearch"));
    }
}
