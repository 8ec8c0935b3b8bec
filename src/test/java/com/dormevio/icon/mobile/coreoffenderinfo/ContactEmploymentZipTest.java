/*
 * Checks that entering or searching a zip code in the contact and employment forms fills in the
 * city and state, and that the saved record keeps them alongside a full zip+4. Both tests open a
 * form, set the zip, type the zip+4 in two steps, save, and wait until no addEdit fragment is left
 * on the dashboard. The stored record is then compared through stored, which joins city, state
 * reference id and zip with bars.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.dormevio.icon.mobile.AppTestBase;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.ZipCodeSearchFragment;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The zip look-up (OffenderRoutes' GET zipCodeSearch) in the contact and employment forms. */
public class ContactEmploymentZipTest extends AppTestBase
{
    /** A contact's form shows its zip's city; typing another zip fills city and state, which its zip+4 keeps and which are saved. */
    @Test
    public void contactZipFillsCityAndState()
    {
        // The first contact row is tapped to open its edit form.
        ContactInformationFragment screen = openForOffender("Contacts", "1000001", "DOE, JOHN");
        ((ListView) screen.getView().findViewById(R.id.existingItemsListView)).performItemClick(null, 0, 0);
        View form = form(); // Mary Doe, 50309 Des Moines
        // Before anything is typed, the contact's existing zip already selects the entry at
        // position 1 of the city/state spinner.
        assertEquals(1, (int) ((IconSpinner) form.findViewById(R.id.cityStateSpinner)).getSelectedItemPosition());
        fillZip(form, "52240", "Iowa City");
        // The zip+4 is typed first with only its hyphen and then complete, as a user would; the
        // final check shows this keeps the city and state set by the five-digit look-up.
        type(form, R.id.zipCodeEditText, "52240-");
        type(form, R.id.zipCodeEditText, "52240-1234");
        click(form.findViewById(R.id.saveButton));
        waitFor("the save", () -> dashboard.getFragmentManager().findFragmentByTag("addEdit") == null);
        // The saved contact is found by last name, and 1015 is the state reference id the record
        // must hold.
        assertEquals("Iowa City|1015|52240-1234", stored(server.store().find("contactRecords", "lastName", "Doe")));
    }

    /** The zip search opened from the employment form puts the chosen zip in it; its look-up fills the city, which its zip+4 keeps. */
    @Test
    public void employmentZipSearchFillsCityAndState()
    {
        EmploymentInformationFragment screen = openForOffender("Employment", "1000002", "SMITH, JANE");
        click(screen.getView().findViewById(R.id.addButton));
        View form = form();
        // Student is picked as the job status so the form can be saved without an employer or type
        // of work.
        pick(form, R.id.jobStatusSpinner, "Student");
        // The zip box's search button opens the zip search dialog tagged zipCodeSearch.
        click(((IconEditText) form.findViewById(R.id.zipCodeEditText)).getSearchButton());
        ZipCodeSearchFragment search = dialog(dashboard, "zipCodeSearch");
        waitFor("the zip search", search::isLoaded);
        type(search.getView(), R.id.cityEditText, "Des Moines");
        pick(search.getView(), R.id.stateSpinner, "Iowa");
        // The binoculars button on the state spinner runs the search with the city and state
        // entered above.
        click(((IconSpinner) search.getView().findViewById(R.id.stateSpinner)).getBinocularsButton());
        ListView zips = search.getView().findViewById(R.id.existingItemsListView);
        // The results list is polled until it has an adapter with at least one row.
        waitFor("the zip codes", () -> zips.getAdapter() != null && zips.getAdapter().getCount() > 0);
        zips.performItemClick(null, 0, 0); // 50309 Des Moines
        // Choosing a result puts its zip into the form, and the look-up that follows sets the
        // city; the wait is on that city text.
        waitFor("the zip look-up", () -> "Des Moines".equals(text(form, R.id.cityEditText)));
        type(form, R.id.zipCodeEditText, "50309-");
        type(form, R.id.zipCodeEditText, "50309-1234");
        click(form.findViewById(R.id.saveButton));
        waitFor("the save", () -> dashboard.getFragmentManager().findFragmentByTag("addEdit") == null);
        assertEquals("Des Moines|1015|50309-1234", stored(server.store().find("employmentRecords", "offenderCode", "1000002")));
    }

    /**
     * Types a five-digit zip and waits until the look-up has put the expected city into the form.
     */
    private static void fillZip(View form, String zip, String city)
    {
        type(form, R.id.zipCodeEditText, zip);
        waitFor("the zip look-up", () -> city.equals(text(form, R.id.cityEditText)));
    }

    /**
     * Joins city, the state reference key's id and the zip code with bars; the id goes in as a
     * JsonElement, so a numeric id prints without quotes.
     */
    private static String stored(JsonObject record)
    {
        return record.get("city").getAsString() + "|" + record.get("stateReferenceKey").getAsJsonObject().get("id")
                + "|" + record.get("zipCode").getAsString();
    }
}
