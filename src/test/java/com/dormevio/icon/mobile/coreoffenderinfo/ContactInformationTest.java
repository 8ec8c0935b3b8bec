/*
 * Exercises the contacts screen for a selected offender: filtering by contact type, adding,
 * editing and deleting a contact, refusing a save with missing fields, and the primary emergency
 * contact checkbox. Each test opens the screen through openContacts, which sets the shared screen
 * field read by openRow, saveAndWait and rows. Outcomes are checked on the rows the list draws
 * and, where data changes, on the records in the server's store.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.icon.mobile.AppTestBase;
import com.dormevio.icon.mobile.R;
import com.dormevio.mobile.layout.IconCheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** An offender's contacts, from the dashboard's "Contacts" against the stand-in. */
public class ContactInformationTest extends AppTestBase
{
    /**
     * Set by openContacts; the same fragment stays in use after selectOffender switches to another
     * offender.
     */
    private ContactInformationFragment screen;

    private void openContacts(String offenderCode, String name)
    {
        screen = openForOffender("Contacts", offenderCode, name);
    }

    /** "Family" lists the family contacts only, "All" every contact again; names read last, first, middle. */
    @Test
    public void filterByContactType()
    {
        openContacts("1000001", "DOE, JOHN");
        // Offender 1000001 starts with three contacts, in this order.
        assertEquals(List.of("Doe Mary Ann|Mother", "Kent Laura Esq|Attorney", "Quinn Peter|Friend"), rows(screen));

        pick(screen.getView(), R.id.contactTypeSpinner, "Family");
        // The wait needs both isLoaded and the new count, so a load still in progress with the old
        // rows is not taken as done.
        waitFor("the family contacts", () -> screen.isLoaded() && rows(screen).size() == 1);
        assertEquals(List.of("Doe Mary Ann|Mother"), rows(screen));

        pick(screen.getView(), R.id.contactTypeSpinner, "All");
        waitFor("every contact", () -> screen.isLoaded() && rows(screen).size() == 3);
    }

    /** A contact is added, edited and deleted through the form; the list follows each step. */
    @Test
    public void addEditAndDeleteAContact()
    {
        openContacts("1000002", "SMITH, JANE");
        click(screen.getView().findViewById(R.id.addButton));
        View form = form();
        type(form, R.id.firstNameEditText, "Ann");
        type(form, R.id.lastNameEditText, "Lee");
        pick(form, R.id.relationshipSpinner, "Friend");
        // saveAndWait is given the whole expected list: the new contact is listed ahead of the
        // existing spouse.
        saveAndWait(form, "Lee Ann|Friend", "Smith Tom|Spouse");
        // The contact saved with relationship Friend is stored with contactTypeCode S.
        assertEquals("S", server.store().find("contactRecords", "lastName", "Lee").get("contactTypeCode").getAsString());

        // Row 0 is now the added contact.
        form = openRow(0);
        assertEquals("Ann", text(form, R.id.firstNameEditText));
        type(form, R.id.firstNameEditText, "Anna");
        pick(form, R.id.relationshipSpinner, "Sibling");
        saveAndWait(form, "Lee Anna|Sibling", "Smith Tom|Spouse");

        form = openRow(0);
        click(form.findViewById(R.id.deleteButton));
        // The delete is confirmed in a plain dialog found through ShadowDialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.okButton));
        waitFor("the list without the contact", () -> rows(screen).equals(List.of("Smith Tom|Spouse")));
        // With the contact deleted, find returns null for last name Lee.
        assertNull(server.store().find("contactRecords", "lastName", "Lee"));
    }

    /** Save refuses a contact without its required fields and sends nothing. */
    @Test
    public void saveChecksTheRequiredFields()
    {
        openContacts("1000002", "SMITH, JANE");
        click(screen.getView().findViewById(R.id.addButton));
        View form = form();
        type(form, R.id.firstNameEditText, "Ann");
        click(form.findViewById(R.id.saveButton));
        // Both missing fields are reported together in one alert, one per line.
        assertEquals("Last Name is required.\nRelationship is required.", alertText(dashboard));
        // The offender still has only the one stored contact.
        assertEquals(1, server.store().findAll("contactRecords", "offenderCode", "1000002").size());
    }

    /**
     * Only one primary emergency contact: while another contact holds it the box stays locked even
     * for an emergency contact, the holder's own form leaves it open, and with none held it opens
     * only while the contact is an emergency contact.
     */
    @Test
    public void primaryEmergencyContactRule()
    {
        openContacts("1000001", "DOE, JOHN");
        click(screen.getView().findViewById(R.id.addButton));
        View form = form();
        IconCheckBox primary = form.findViewById(R.id.primaryContactCheckBox);
        // Offender 1000001 already has a primary emergency contact, so on a new contact the box is
        // disabled and its label says so.
        assertFalse(primary.getCheckBox().isEnabled());
        assertEquals("Primary Emgcy Contact (already exists)", primary.getCheckBox().getText().toString());
        click(((IconCheckBox) form.findViewById(R.id.emergencyContactCheckBox)).getCheckBox());
        // Ticking emergency on the new contact leaves the box locked.
        assertFalse(primary.getCheckBox().isEnabled());
        click(form.findViewById(R.id.cancelButton));

        form = openRow(0); // Mary Doe, the primary emergency contact
        primary = form.findViewById(R.id.primaryContactCheckBox);
        // On the holder's own form the box is enabled and checked, so it can be changed there.
        assertTrue(primary.getCheckBox().isEnabled());
        assertTrue(primary.isChecked());
        click(form.findViewById(R.id.cancelButton));

        // Switching offender reloads the same screen; the wait confirms the list now shows that
        // offender's single contact.
        selectOffender("1000002", "SMITH, JANE");
        waitFor("the other offender's contacts", () -> screen.isLoaded() && rows(screen).equals(List.of("Smith Tom|Spouse")));
        click(screen.getView().findViewById(R.id.addButton));
        form = form();
        primary = form.findViewById(R.id.primaryContactCheckBox);
        IconCheckBox emergency = form.findViewById(R.id.emergencyContactCheckBox);
        // With no holder, the box follows the emergency box: locked at first, enabled once
        // emergency is ticked.
        assertFalse(primary.getCheckBox().isEnabled());
        click(emergency.getCheckBox());
        assertTrue(primary.getCheckBox().isEnabled());
        click(primary.getCheckBox());
        click(emergency.getCheckBox());
        // Unticking emergency locks the box again and clears the primary tick just made.
        assertFalse(primary.getCheckBox().isEnabled());
        assertFalse(primary.isChecked());
    }

    /**
     * Taps the row at position, passed both as position and as row id, and returns the form it
     * opens, with idle called between the tap and the lookup.
     */
    private View openRow(int position)
    {
        ListView list = screen.getView().findViewById(R.id.existingItemsListView);
        list.performItemClick(null, position, position);
        idle();
        return form();
    }

    /**
     * Saves, waits until the list shows exactly the given rows in that order, and then requires
     * that no addEdit fragment is still open.
     */
    private void saveAndWait(View form, String... rows)
    {
        click(form.findViewById(R.id.saveButton));
        waitFor("the list after the save", () -> rows(screen).equals(List.of(rows)));
        assertNull(dashboard.getFragmentManager().findFragmentByTag("addEdit"));
    }

    /** The list's rows as "name|relationship". */
    static List<String> rows(ContactInformationFragment screen)
    {
        ListView list = screen.getView().findViewById(R.id.existingItemsListView);
        List<String> rows = new ArrayList<>();
        // Rows are built through the adapter with no recycled view, so rows off screen are
        // included too; while the list has no adapter the result is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
        {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.fullNameTextView)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.relationshipTextView)).getText());
        }
        return rows;
    }
}
