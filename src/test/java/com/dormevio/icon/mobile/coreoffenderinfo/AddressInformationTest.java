/*
 * Exercises the addresses screen for a selected offender: listing, adding, editing and deleting
 * addresses and their phones, the form's checks, the homeless and forwarding rules, and the zip
 * code look-up. Tests read the expandable list through helpers that scan its child views by id and
 * keep only the shown ones, which is how address rows and phone rows are told apart. Saves,
 * deletes and reloads each end in a wait on the list's content or on the "addEdit" form fragment
 * going away, because the list is rebuilt only after the server answers. The tall screen qualifier
 * gives the list room to lay out every row a test reads.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dormevio.icon.mobile.AppTestBase;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.ZipCodeLookUpInfo;
import com.dormevio.mobile.layout.IconCheckBox;
import com.dormevio.mobile.layout.IconPhoneBox;
import com.dormevio.mobile.layout.IconSpinner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Addresses and their phones, from the dashboard drawer, against the server stand-in. */
@Config(qualifiers = "w800dp-h2000dp")
public class AddressInformationTest extends AppTestBase
{
    /**
     * Set by open and read by every helper that reaches the list, so each test calls open first.
     */
    private Fragment screen;

    @Test
    public void listFollowsTheSelectedOffender()
    {
        open("1000001", "DOE, JOHN");
        // The homeless address has a blank state and county, so those columns hold "" in step with
        // its first line.
        assertEquals(List.of("12 Elm St", "Homeless"), texts(R.id.addressLine1TextView));
        assertEquals(List.of("Iowa", ""), texts(R.id.stateTextView));
        assertEquals(List.of("Polk", ""), texts(R.id.countyTextView));
        assertEquals("03/01/2021", texts(R.id.startDateTextView).get(0));

        // Selecting another offender while the screen is open reloads the list for that offender.
        selectOffender("1000002", "SMITH, JANE");
        waitFor("the other offender's addresses", () -> texts(R.id.addressLine1TextView).equals(List.of("400 River Rd")));
        assertEquals(List.of("Yes"), texts(R.id.forwardingTextView));
    }

    @Test
    public void addedAddressIsListedAndSurvivesAReload()
    {
        open("1000003", "BROWN, ROBERT");
        View form = form(screen.getView().findViewById(R.id.addButton));
        // A new address has nothing to delete yet, so its delete button starts disabled.
        assertFalse(form.findViewById(R.id.deleteButton).isEnabled());
        pick(form, R.id.countrySpinner, "Canada");
        type(form, R.id.address1EditText, "5 Queen St");
        type(form, R.id.cityEditText, "Toronto");
        pick(form, R.id.propertyTypeSpinner, "Shelter");
        // With Canada picked, the address saves with just its first line, city and property type,
        // and no zip code.
        saveAndWaitForList(form, "5 Queen St");

        // The reload shows the address came back from the server, not only from the list rebuilt
        // after the save.
        reload();
        assertTrue(texts(R.id.addressLine1TextView).contains("5 Queen St"));
        assertTrue(texts(R.id.cityTextView).contains("Toronto"));
    }

    @Test
    public void editChangesAnAddress()
    {
        open("1000001", "DOE, JOHN");
        // The edit form opens from the row's data section and shows stored values, such as the
        // county and the monthly cost with two decimals.
        View form = form(row("12 Elm St").findViewById(R.id.dataSection));
        assertEquals("Address Info - Edit", text(form, R.id.headerTextView));
        assertEquals("Polk", selected(form, R.id.countySpinner));
        assertEquals("650.00", text(form, R.id.monthlyCostEditText));
        type(form, R.id.address1EditText, "14 Elm St");
        type(form, R.id.commentsEditText, "Moved next door.");
        saveAndWaitForList(form, "14 Elm St");
        // Editing replaces the row rather than adding one, so the old first line is gone.
        assertFalse(texts(R.id.addressLine1TextView).contains("12 Elm St"));

        // Reopening the changed row shows the saved comment and the state left as it was.
        form = form(row("14 Elm St").findViewById(R.id.dataSection));
        assertEquals("Moved next door.", text(form, R.id.commentsEditText));
        assertEquals("Iowa", selected(form, R.id.stateSpinner));
    }

    @Test
    public void deleteRemovesAnAddress()
    {
        open("1000001", "DOE, JOHN");
        View form = form(row("12 Elm St").findViewById(R.id.dataSection));
        click(form.findViewById(R.id.deleteButton));
        // Deleting waits for OK on the confirmation, after which the list holds only the homeless
        // address.
        confirm();
        waitFor("the list without the address", () -> texts(R.id.addressLine1TextView).equals(List.of("Homeless")));
    }

    @Test
    public void listsThePhonesOfAnAddress()
    {
        open("1000001", "DOE, JOHN");
        expand("12 Elm St");
        assertEquals(List.of("515-555-0101"), texts(R.id.phoneNumberTextView));
        assertEquals(List.of("Home"), texts(R.id.phoneTypeTextView));

        expand("Homeless");
        // An address without phones expands to a single row with the no-data notice, and its
        // button then reads "-".
        waitFor("the notice of no phones", () -> visibleCount(R.id.phonesNoDataFoundSection) == 1);
        assertEquals("-", text(row("Homeless"), R.id.expandChildButton));
    }

    @Test
    public void addedPhoneIsListedAndSurvivesAReload()
    {
        open("1000001", "DOE, JOHN");
        expand("Homeless");
        // The add-phone button is in the expanded child rows, so it is looked up on the whole
        // list.
        View form = form(list().findViewById(R.id.addAddressPhoneButton));
        pick(form, R.id.phoneTypeSpinner, "Cell");
        // The three parts of the number go into the phone box separately.
        phone(form, "319", "555", "0199");
        pick(form, R.id.phoneLevelOfVerificationSpinner, "Verified");
        click(form.findViewById(R.id.saveButton));
        // The list shows the parts joined with dashes, e.g. 319, 555 and 0199 become 319-555-0199.
        waitFor("the new phone", () -> texts(R.id.phoneNumberTextView).equals(List.of("319-555-0199")));

        // After the reload the address is collapsed again, so it is expanded before its phones are
        // read.
        reload();
        expand("Homeless");
        assertEquals(List.of("319-555-0199"), texts(R.id.phoneNumberTextView));
        assertEquals(List.of("Cell"), texts(R.id.phoneTypeTextView));
    }

    @Test
    public void editChangesAPhone()
    {
        open("1000002", "SMITH, JANE");
        expand("400 River Rd");
        View form = form(phoneRow("319-555-0142"));
        assertEquals("Address Phones - Edit", text(form, R.id.headerTextView));
        assertEquals("Cell", selected(form, R.id.phoneTypeSpinner));
        // The stored number is split back into the box, with the third part holding the last four
        // digits.
        assertEquals("0142", ((IconPhoneBox) form.findViewById(R.id.phoneNumberPhoneBox)).getPhone3EditText().getValue());
        pick(form, R.id.phoneTypeSpinner, "Home");
        phone(form, "319", "555", "0143");
        click(form.findViewById(R.id.saveButton));
        waitFor("the changed phone", () -> texts(R.id.phoneNumberTextView).equals(List.of("319-555-0143")));
        assertEquals(List.of("Home"), texts(R.id.phoneTypeTextView));
    }

    @Test
    public void deleteRemovesAPhone()
    {
        open("1000001", "DOE, JOHN");
        expand("12 Elm St");
        View form = form(phoneRow("515-555-0101"));
        click(form.findViewById(R.id.deleteButton));
        confirm();
        waitFor("the list without the phone", () -> visibleCount(R.id.phonesNoDataFoundSection) == 1);
        assertEquals(List.of(), texts(R.id.phoneNumberTextView));
    }

    /** A required field left empty or a bad US zip code: the form says so and nothing is sent; a "No Phone" needs no number. */
    @Test
    public void requiredFieldLeftEmptyStopsTheSave()
    {
        open("1000003", "BROWN, ROBERT");
        View form = form(screen.getView().findViewById(R.id.addButton));
        pick(form, R.id.countrySpinner, "Canada");
        type(form, R.id.cityEditText, "Toronto");
        // Saving with Address 1 empty raises an alert naming the field and keeps the form open.
        click(form.findViewById(R.id.saveButton));
        assertTrue(alertText(dashboard).contains("Address 1"));
        assertTrue(dashboard.getFragmentManager().findFragmentByTag("addEdit") != null);
        dismissAlert();
        pick(form, R.id.countrySpinner, "USA");
        type(form, R.id.address1EditText, "1 Main St");
        // A four-digit zip fails the USA check. The store still holds the offender's one earlier
        // address, which shows nothing was sent.
        type(form, R.id.zipCodeEditText, "5030");
        click(form.findViewById(R.id.saveButton));
        assertTrue(alertText(dashboard).contains("Zip code 5030 is invalid."));
        assertEquals(1, server.store().findAll("addressRecords", "offenderCode", "1000003").size());
        dismissAlertAndForm();

        expand("88 Maple Ave");
        form = form(list().findViewById(R.id.addAddressPhoneButton));
        pick(form, R.id.phoneTypeSpinner, "Home");
        pick(form, R.id.phoneLevelOfVerificationSpinner, "Verified");
        // A Home phone without a number is refused by the form itself.
        click(form.findViewById(R.id.saveButton));
        assertTrue(alertText(dashboard).contains("Phone Number"));
        dismissAlert();

        // The No Phone type saves with no number, and one phone row then appears, counted by its
        // number view.
        pick(form, R.id.phoneTypeSpinner, "No Phone");
        click(form.findViewById(R.id.saveButton));
        waitFor("the phone without a number", () -> visibleCount(R.id.phoneNumberTextView) == 1);
        assertEquals(List.of("No Phone"), texts(R.id.phoneTypeTextView));
    }

    /** A US address whose city was never filled by a zip look-up passes the form; the server refuses it. */
    @Test
    public void serverRefusalIsShownAndKeepsTheForm()
    {
        open("1000003", "BROWN, ROBERT");
        View form = form(screen.getView().findViewById(R.id.addButton));
        assertEquals("USA", selected(form, R.id.countrySpinner));
        assertEquals("Iowa", selected(form, R.id.stateSpinner));
        type(form, R.id.address1EditText, "1 Main St");
        pick(form, R.id.countySpinner, "Polk");
        click(form.findViewById(R.id.saveButton));
        // The refusal comes back only after a round trip to the server, so the test waits for the
        // alert fragment before reading its text.
        waitFor("the server's refusal", () -> dashboard.getFragmentManager().findFragmentByTag("CustomAlertBox") != null);
        assertTrue(alertText(dashboard), alertText(dashboard).contains("City is required."));
        assertTrue(dashboard.getFragmentManager().findFragmentByTag("addEdit") != null);
    }

    /** Homeless hides the address and saves "Homeless" as its first line; unchecking clears it. */
    @Test
    public void homelessAddressSavesHomeless()
    {
        open("1000004", "GREEN, ALICE");
        View form = form(screen.getView().findViewById(R.id.addButton));
        // The first check hides the address section and writes "Homeless" as the first line. The
        // second clears the line and leaves the country at USA. The third sets it again for the
        // save.
        homeless(form);
        assertEquals(View.GONE, form.findViewById(R.id.addressSection).getVisibility());
        assertEquals("Homeless", text(form, R.id.address1EditText));
        homeless(form);
        assertEquals("", text(form, R.id.address1EditText));
        assertEquals("USA", selected(form, R.id.countrySpinner));
        homeless(form);
        saveAndWaitForList(form, "Homeless");

        form = form(row("Homeless").findViewById(R.id.dataSection));
        // Reopened, the saved address comes back checked and with its address section still
        // hidden.
        assertTrue(((IconCheckBox) form.findViewById(R.id.homelessCheckBox)).isChecked());
        assertEquals(View.GONE, form.findViewById(R.id.addressSection).getVisibility());
    }

    /** Only the address that is the forwarding one may change the flag. */
    @Test
    public void forwardingAddressIsLockedForTheOtherAddresses()
    {
        open("1000002", "SMITH, JANE");
        View form = form(screen.getView().findViewById(R.id.addButton));
        // On a new address the flag is disabled and a notice shows, because another address of
        // this offender already forwards.
        assertFalse(((IconCheckBox) form.findViewById(R.id.forwardingAddressCheckBox)).getCheckBox().isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.forwardingAddressExistsTextView).getVisibility());
        click(form.findViewById(R.id.cancelButton));

        form = form(row("400 River Rd").findViewById(R.id.dataSection));
        // On the forwarding address itself the flag is checked and can be changed.
        assertTrue(((IconCheckBox) form.findViewById(R.id.forwardingAddressCheckBox)).getCheckBox().isEnabled());
        assertTrue(((IconCheckBox) form.findViewById(R.id.forwardingAddressCheckBox)).isChecked());
    }

    /** Typing a zip code fills the city, the state and the county choices, which zip+4 keeps; a stored zip shows its city. */
    @Test
    public void zipCodeFillsCityStateAndCounty()
    {
        open("1000003", "BROWN, ROBERT");
        View form = form(screen.getView().findViewById(R.id.addButton));
        type(form, R.id.address1EditText, "9 Oak St");
        type(form, R.id.zipCodeEditText, "68102");
        waitFor("the city of 68102", () -> text(form, R.id.cityEditText).equals("Omaha"));
        assertEquals("Nebraska", selected(form, R.id.stateSpinner));
        // For 68102 the county spinner is hidden; for 52240 below, it shows and offers two
        // choices.
        assertEquals(View.GONE, form.findViewById(R.id.countySpinner).getVisibility());
        // Extending the looked-up zip to zip+4 keeps its city and state.
        type(form, R.id.zipCodeEditText, "68102-");
        // Going from "68102-" to the full zip+4 leaves the looked-up city and state in place, and
        // they are read with no wait.
        type(form, R.id.zipCodeEditText, "68102-1234");
        assertEquals("Omaha", text(form, R.id.cityEditText));
        assertEquals("Nebraska", selected(form, R.id.stateSpinner));

        type(form, R.id.zipCodeEditText, "52240");
        waitFor("the city of 52240", () -> text(form, R.id.cityEditText).equals("Iowa City"));
        assertEquals("Iowa", selected(form, R.id.stateSpinner));
        IconSpinner county = form.findViewById(R.id.countySpinner);
        // The look-up narrows the county choices to two, and Johnson is one of them.
        assertEquals(2, county.getCount());
        pick(form, R.id.countySpinner, "Johnson");
        saveAndWaitForList(form, "9 Oak St");
        View row = row("9 Oak St");
        assertEquals("Iowa City", text(row, R.id.cityTextView));
        assertEquals("Johnson", text(row, R.id.countyTextView));

        View edit = form(row("88 Maple Ave").findViewById(R.id.dataSection));
        // A stored address shows its zip's city and state as the selected look-up result in a
        // disabled spinner.
        IconSpinner cityState = edit.findViewById(R.id.cityStateSpinner);
        assertEquals("Omaha, NE", ((ZipCodeLookUpInfo) cityState.getSelectedItem()).cityAndState);
        assertFalse(cityState.getSpinner().isEnabled());
    }

    // ----- helpers -----

    private void open(String offenderCode, String name)
    {
        // Logs in, selects the offender, opens the Addresses screen and waits for the adapter,
        // which stays null until the first load.
        dashboard = logIn("jsmith", "Welcome1!");
        selectOffender(offenderCode, name);
        screen = openScreen(dashboard, "Addresses");
        waitFor("the addresses", () -> list().getExpandableListAdapter() != null);
    }

    private void reload()
    {
        // The old adapter is kept so the wait can tell when the refresh has set a new one, and the
        // child count makes it also wait for rows to be laid out.
        Object before = list().getExpandableListAdapter();
        click(screen.getView().findViewById(R.id.refreshButton));
        waitFor("the reloaded list", () -> list().getExpandableListAdapter() != before && list().getChildCount() > 0);
    }

    private ExpandableListView list()
    {
        // Looked up on each call rather than kept in a field, so it always follows the screen's
        // current view.
        return screen.getView().findViewById(R.id.existingItemsListView);
    }

    /** The texts of the views with this id in the list's rows, top to bottom. */
    private List<String> texts(int id)
    {
        // idle runs first so that pending work is done before the child views are read.
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View view = list().getChildAt(i).findViewById(id);
            // Only rows the list has laid out are visited, and only shown views count, which skips
            // the hidden sections inside a row.
            if (view != null && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private int visibleCount(int id)
    {
        int count = 0;
        for (int i = 0; i < list().getChildCount(); i++) {
            View view = list().getChildAt(i).findViewById(id);
            // Counts shown views with the id, e.g. one no-data notice after expanding an address
            // without phones.
            count += view != null && view.isShown() ? 1 : 0;
        }
        return count;
    }

    private View row(String address1)
    {
        return rowWith(R.id.addressLine1TextView, address1);
    }

    /**
     * Goes two levels up from the number's text view to the section named in the comment below,
     * which form() opens as the phone's edit form.
     */
    private View phoneRow(String number)
    {
        // The row's data section carries the phone's id as its view id.
        return (View) rowWith(R.id.phoneNumberTextView, number).findViewById(R.id.phoneNumberTextView).getParent().getParent();
    }

    private View rowWith(int id, String text)
    {
        for (int i = 0; i < list().getChildCount(); i++) {
            View view = list().getChildAt(i).findViewById(id);
            // Returns the first row whose shown view with that id has exactly this text; any later
            // row with the same text is never reached.
            if (view != null && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
                return list().getChildAt(i);
            }
        }
        // The failure lists the shown texts for that id so a wrong or missing row is easy to spot.
        throw new AssertionError("no row " + text + " in " + texts(id));
    }

    /** Taps the "+" of an address and waits for its phones (or the notice of none). */
    private void expand(String address1)
    {
        // The child count before the tap lets the wait tell when the phone rows, or the notice of
        // none, have been added.
        int before = list().getChildCount();
        click(row(address1).findViewById(R.id.expandChildButton));
        waitFor("the phones of " + address1, () -> list().getChildCount() > before);
    }

    private void saveAndWaitForList(View form, String address1)
    {
        click(form.findViewById(R.id.saveButton));
        // Both conditions are needed: the form can close before the list is rebuilt, so the wait
        // also requires the saved first line to appear.
        waitFor("the saved address in the list", () -> dashboard.getFragmentManager().findFragmentByTag("addEdit") == null
                && texts(R.id.addressLine1TextView).contains(address1));
    }

    private static void homeless(View form)
    {
        // Clicks the inner check box, and each click toggles the homeless flag.
        click(((IconCheckBox) form.findViewById(R.id.homelessCheckBox)).getCheckBox());
    }

    /** Presses OK on the delete confirmation. */
    private static void confirm()
    {
        // Takes the most recent dialog, which right after a delete click is the confirmation.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.okButton));
    }

    private void dismissAlertAndForm()
    {
        dismissAlert();
        // After the alert, the still open form is cancelled, and the test waits until its fragment
        // is gone so later lookups do not find it.
        click(dialog(dashboard, "addEdit").getView().findViewById(R.id.cancelButton));
        waitFor("the form to close", () -> dashboard.getFragmentManager().findFragmentByTag("addEdit") == null);
    }
}
