/*
 * Checks the interventions list and one intervention's form for offender 1000001 against the
 * stored records. openInterventions opens the screen and keeps its list. The list test then
 * compares whole columns, and the form test opens a row into the addEdit dialog. Reading the form
 * is delayed until the dialog reports isLoaded and its form view is visible, so every field
 * already holds the loaded values.
 */
package com.dormevio.icon.mobile.interventions;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.icon.mobile.AppTestBase;
import com.dormevio.icon.mobile.R;
import com.dormevio.mobile.layout.IconTextView;

import org.junit.Test;

import java.util.List;

public class InterventionsTest extends AppTestBase
{
    /**
     * Set by openInterventions and shared by both tests.
     */
    private ListView list;

    private void openInterventions()
    {
        InterventionsFragment screen = openForOffender("Interventions", "1000001", "DOE, JOHN");
        list = screen.getView().findViewById(R.id.existingItemsListView);
    }

    /** The text of the last row of a table (the rows the load adds come after the layout's own). */
    private static String lastRow(View view, int table)
    {
        ViewGroup rows = view.findViewById(table);
        // Takes the table's last child row and reads the text of that row's first child, which
        // must be a TextView.
        return ((TextView) ((ViewGroup) rows.getChildAt(rows.getChildCount() - 1)).getChildAt(0)).getText().toString();
    }

    @Test
    public void theListShowsTheStoredInterventionsLatestEligibilityFirst()
    {
        openInterventions();
        // Row order is the same in every column. Row 0 is the intervention with an empty closure
        // type, and row 1 is the one closed as Successful Completion.
        assertEquals(List.of("Substance Abuse Treatment", "Cognitive Behavioral Program"), column(list, R.id.interventionTextView));
        assertEquals(List.of("Region 2", "Region 1"), column(list, R.id.regionTextView));
        assertEquals(List.of("Community", "North Facility"), column(list, R.id.locationTextView));
        assertEquals(List.of("03/15/2021", "07/01/2020"), column(list, R.id.startDateTextView));
        assertEquals(List.of("", "Successful Completion"), column(list, R.id.closureTypeTextView));
    }

    @Test
    public void anInterventionShowsItsStoredValues()
    {
        openInterventions();
        // Row 1 is the Cognitive Behavioral Program, which has a closure type and an end date.
        list.performItemClick(null, 1, 1);
        InterventionsAddEditFragment intervention = dialog(dashboard, "addEdit");
        View view = intervention.getView();
        // Both conditions are needed: the data must be loaded and the form view shown before any
        // field is read.
        waitFor("the intervention's form", () -> intervention.isLoaded() && view.findViewById(R.id.formView).getVisibility() == View.VISIBLE);
        assertEquals("Cognitive Behavioral Program", text(view, R.id.interventionTextView));
        assertEquals("Region 1", text(view, R.id.interventionRegionTextView));
        assertEquals("Yes", text(view, R.id.interventionRequiredTextView));
        assertEquals("Field Services North", selected(view, R.id.referringWorkUnitSpinner));
        assertEquals("Smith, John", selected(view, R.id.staffReferringSpinner));
        assertEquals("Probation Officer", text(view, R.id.staffReferringTitleTextView));
        assertEquals("150.00", text(view, R.id.feeMoneyEditText));
        assertEquals("12.5", text(view, R.id.serviceHoursEditText));
        assertEquals("06/15/2020", text(view, R.id.eligibleDateEditText));
        assertEquals("Group", selected(view, R.id.classSpinner));
        assertEquals("Smithers, Paul", selected(view, R.id.interventionCoordinatorSpinner));
        assertEquals("Lee, Mary", selected(view, R.id.staffFacilitator1Spinner));
        // With no second facilitator, the value text of the facilitator2 title view is hidden.
        assertEquals(View.GONE, ((IconTextView) view.findViewById(R.id.facilitator2TitleTextView)).getValueTextView().getVisibility());
        assertEquals("Successful Completion", selected(view, R.id.closureTypeSpinner));
        assertEquals("12/15/2020", text(view, R.id.endDateEditText));
        // The needs and keep-separate tables are checked through their last row, which comes after
        // the rows the layout already holds.
        assertEquals("Criminal Thinking - 06/10/2020 - Smith, John", lastRow(view, R.id.needsSelectedListSection));
        assertEquals("1000003 - BROWN, ROBERT", lastRow(view, R.id.keepSeparateListSection));
    }
}
