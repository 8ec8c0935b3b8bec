/*
 * Exercises the non-toxin security check screen through the open, search, addCheck, save and
 * openRow steps. The helpers read the open check through form.getView(). Tests cover the
 * date-range list, recording and reloading a check, the cascade of dependent look-ups, the
 * starting housing place, and the validation messages save gives. Local helpers pick a housing
 * place level by level, add the default staff through the staff search dialog, and read the
 * unsatisfactory reason table. In that table each row holds a checkbox in cell 0 and a label in
 * cell 1.
 */
package com.dormevio.icon.mobile.securitystandards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.StaffSearchFragment;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconSpinner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NonToxinTest extends SecurityTestBase
{
    /**
     * Columns read for each list row, so a row reads like Home Visit|Unscheduled|Yes.
     */
    private static final int[] ROW = {R.id.typeTextView, R.id.subtypeTextView, R.id.satisfactoryTextView};

    /** The list holds the checks between the dates; the offender's first check is named either way. */
    @Test
    public void listsTheChecksBetweenTheDates()
    {
        open("Non-Toxin Checks", "1000001", "DOE, JOHN");
        // The list starts empty, while the first record's date is already shown.
        assertEquals(List.of(), rows(ROW));
        assertEquals("Offender's first record is dated 01/15/2023.", text(screen.getView(), R.id.dateMessage));

        ((IconDateBox) view(R.id.startDateEditText)).getDateEditText().setText("01/01/2023");
        search();
        assertEquals(List.of("Home Visit|Unscheduled|Yes"), rows(ROW));

        ((IconDateBox) view(R.id.endDateEditText)).getDateEditText().setText("01/14/2023");
        search();
        assertEquals(List.of(), rows(ROW));

        selectOffender("1000003", "BROWN, ROBERT");
        // The screen is still loaded from the last search: wait for the other offender's answer.
        waitFor("the other offender's empty list", () -> view(R.id.noDateFound).getVisibility() == View.VISIBLE);
    }

    /**
     * A check recorded with staff, unsatisfactory reasons (one of them Other) and a housing place
     * is listed, reloads with the same values, and an edit of it is saved over it.
     */
    @Test
    public void aRecordedCheckIsListedAndReloadsWithTheSameValues()
    {
        open("Non-Toxin Checks", "1000001", "DOE, JOHN");
        addCheck();
        // A new check starts with the work unit region, work unit and supervision status already
        // chosen.
        assertEquals("Region 1", selected(spinner(R.id.workUnitRegionSpinner)));
        assertEquals("Field Services North", selected(spinner(R.id.workUnitSpinner)));
        assertEquals("Parole", selected(spinner(R.id.supervisionStatusSpinner)));

        choose(spinner(R.id.securityStandardReasonSpinner), "Random");
        choose(spinner(R.id.nonToxinTypeSpinner), "Curfew Check");
        // The subtype list fills only after a type is chosen, so its entries are awaited before
        // choosing one.
        waitForEntries(spinner(R.id.nonToxinSubtypeSpinner), "Phone", "In Person");
        choose(spinner(R.id.nonToxinSubtypeSpinner), "In Person");
        choosePlace("Region 1", "North Facility", "Unit A", "Room 101", "Bed 2");

        // Marking the check unsatisfactory makes the reason table usable for tick.
        click(form.getView().findViewById(R.id.unsatisfactoryRadioButton));
        tick("Not at residence");
        tick("Other");
        otherText().setText("Refused entry");
        text(R.id.commentsEditText).setText("Night check");
        addDefaultStaff();
        assertEquals(List.of("Smith, John"), sectionRows(form.getView().findViewById(R.id.staffListSection)));

        save();
        // The unsatisfactory check is listed with No in the satisfactory column.
        assertEquals(List.of("Curfew Check|In Person|No"), rows(ROW));

        openRow(0);
        loaded();
        assertEquals("Sec Std Non Toxin - Edit", text(form.getView(), R.id.headerTextView));
        // Expected in the order selections() reads the spinners, from work unit region to bed.
        assertEquals(Arrays.asList("Region 1", "Field Services North", "Parole", "Random", "Curfew Check", "In Person",
                "Region 1", "North Facility", "Unit A", "Room 101", "Bed 2"), selections());
        assertTrue(((RadioButton) form.getView().findViewById(R.id.unsatisfactoryRadioButton)).isChecked());
        // The reasons reload in table order, Other before Not at residence, whatever order they
        // were ticked in.
        assertEquals(List.of("Other", "Not at residence"), ticked());
        assertEquals("Refused entry", otherText().getText().toString());
        assertEquals("Night check", text(R.id.commentsEditText).getText().toString());
        assertEquals(List.of("Smith, John"), sectionRows(form.getView().findViewById(R.id.staffListSection)));
        assertEquals("jsmith", text(form.getView(), R.id.enteredByTextView));

        // The edit is saved over the same check: still one row, with the new comment and the same
        // reasons.
        text(R.id.commentsEditText).setText("Night check, second visit");
        save();
        assertEquals(List.of("Curfew Check|In Person|No"), rows(ROW));
        openRow(0);
        loaded();
        assertEquals("Night check, second visit", text(R.id.commentsEditText).getText().toString());
        assertEquals(List.of("Other", "Not at residence"), ticked());
    }

    /** Each look-up offers only the children of the entry chosen above it, and a new parent empties the lists below. */
    @Test
    public void eachCascadeStepFillsTheNextListFromTheChosenParentOnly()
    {
        open("Non-Toxin Checks", "1000002", "SMITH, JANE");
        addCheck();
        // For this offender the starting work unit offers the types Home Visit and Curfew Check.
        waitForEntries(spinner(R.id.nonToxinTypeSpinner), "Home Visit", "Curfew Check");

        choose(spinner(R.id.workUnitRegionSpinner), "Region 2");
        waitForEntries(spinner(R.id.workUnitSpinner), "Field Services South");
        // Changing the region refills the work units and empties the types until a work unit is
        // chosen.
        waitFor("the types emptied", () -> labels(spinner(R.id.nonToxinTypeSpinner)).isEmpty());
        choose(spinner(R.id.workUnitSpinner), "Field Services South");
        waitForEntries(spinner(R.id.nonToxinTypeSpinner), "Home Visit", "Room Search");
        choose(spinner(R.id.nonToxinTypeSpinner), "Room Search");
        waitForEntries(spinner(R.id.nonToxinSubtypeSpinner), "Cell", "Dormitory");
        choose(spinner(R.id.nonToxinSubtypeSpinner), "Cell");
        // The Cell subtype shows the housing place layout.
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.housingUnitLinearLayout).getVisibility());

        IconSpinner region = spinner(R.id.regionSpinner), facility = spinner(R.id.facilitySpinner), unit = spinner(R.id.housingUnitSpinner),
                room = spinner(R.id.roomSpinner), bed = spinner(R.id.bedSpinner);
        waitForEntries(region, "Region 1", "Region 2");
        choose(region, "Region 1");
        waitForEntries(facility, "North Facility", "River Facility");
        choose(facility, "North Facility");
        waitForEntries(unit, "Unit A", "Unit B");
        choose(unit, "Unit A");
        waitForEntries(room, "Room 101", "Room 102");
        choose(room, "Room 102");
        // Room 102 offers only Bed 1.
        waitForEntries(bed, "Bed 1");
        // Choosing another unit refills the rooms for Unit B and leaves the bed list empty.
        choose(unit, "Unit B");
        waitForEntries(room, "Room 201");
        assertEquals(List.of(), labels(bed));
        // A new region refills the facilities and empties every list below them.
        choose(region, "Region 2");
        waitForEntries(facility, "South Facility");
        assertEquals(List.of(), labels(unit));
        assertEquals(List.of(), labels(room));
        assertEquals(List.of(), labels(bed));
    }

    /** A housing subtype for an offender who has a current housing place starts on that place. */
    @Test
    public void aHousingCheckStartsOnTheOffendersCurrentHousing()
    {
        open("Non-Toxin Checks", "1000004", "GREEN, ALICE");
        addCheck();
        choose(spinner(R.id.workUnitRegionSpinner), "Region 2");
        waitForEntries(spinner(R.id.workUnitSpinner), "Field Services South");
        choose(spinner(R.id.workUnitSpinner), "Field Services South");
        waitForEntries(spinner(R.id.nonToxinTypeSpinner), "Home Visit", "Room Search");
        choose(spinner(R.id.nonToxinTypeSpinner), "Room Search");
        waitForEntries(spinner(R.id.nonToxinSubtypeSpinner), "Cell", "Dormitory");
        choose(spinner(R.id.nonToxinSubtypeSpinner), "Cell");
        // The offender's current housing preselects all five levels, down to Bed 1.
        assertEquals(List.of("Region 1", "North Facility", "Unit A", "Room 101", "Bed 1"),
                List.of(selected(spinner(R.id.regionSpinner)), selected(spinner(R.id.facilitySpinner)),
                        selected(spinner(R.id.housingUnitSpinner)), selected(spinner(R.id.roomSpinner)),
                        selected(spinner(R.id.bedSpinner))));
    }

    /**
     * Save refuses a check without its required fields (the housing place of a housing subtype
     * among them), without staff, unsatisfactory without a reason, or with Other undescribed.
     */
    @Test
    public void saveNeedsTheRequiredFieldsStaffAndAReasonForAnUnsatisfactoryCheck()
    {
        open("Non-Toxin Checks", "1000002", "SMITH, JANE");
        addCheck();
        click(form.getView().findViewById(R.id.saveButton));
        // All missing fields are reported in one alert, one message per line.
        assertEquals("Reason is required.\nType is required.\nSubtype is required.", alert());

        choose(spinner(R.id.securityStandardReasonSpinner), "Scheduled");
        choose(spinner(R.id.nonToxinTypeSpinner), "Curfew Check");
        waitForEntries(spinner(R.id.nonToxinSubtypeSpinner), "Phone", "In Person");
        choose(spinner(R.id.nonToxinSubtypeSpinner), "In Person");
        click(form.getView().findViewById(R.id.saveButton));
        // With Curfew Check and In Person, all five housing levels are required.
        assertEquals("Housing Region is required.\nFacility is required.\nHousing Unit is required.\nRoom is required.\nBed is required.", alert());

        // The place stops at the room with no bed. The type then becomes Home Visit, whose
        // Scheduled subtype passes the field checks without one.
        choosePlace("Region 1", "North Facility", "Unit B", "Room 201", null);
        choose(spinner(R.id.nonToxinTypeSpinner), "Home Visit");
        waitForEntries(spinner(R.id.nonToxinSubtypeSpinner), "Scheduled", "Unscheduled");
        choose(spinner(R.id.nonToxinSubtypeSpinner), "Scheduled");
        click(form.getView().findViewById(R.id.saveButton));
        // With the fields complete, the missing staff is the next refusal.
        assertEquals("Please add at least one staff conducting for this security standard non toxin before saving.", alert());

        addDefaultStaff();
        click(form.getView().findViewById(R.id.unsatisfactoryRadioButton));
        click(form.getView().findViewById(R.id.saveButton));
        // Unsatisfactory with no reason ticked is refused.
        assertEquals("Unsatisfactory Reason is required if unsatisfactory reason applicable subtype and unsatisfactory status is selected.", alert());

        tick("Other");
        click(form.getView().findViewById(R.id.saveButton));
        // Other ticked without its description is refused.
        assertEquals("If Unsatisfactory Reason type Other is selected then description is required.", alert());

        otherText().setText("Dog loose in the yard");
        // With the description given, the save goes through and the check lists with No.
        save();
        assertEquals(List.of("Home Visit|Scheduled|No"), rows(ROW));
    }

    private void addCheck()
    {
        // Opens a new check and waits for its form before settling.
        click(view(R.id.addButton));
        loaded();
        // A new check asks again for the types of the work unit it starts in.
        settle();
    }

    /** Picks the housing place level by level, each once its list has come; a null bed picks none. */
    private void choosePlace(String region, String facility, String unit, String room, String bed)
    {
        // Parallel arrays: ids[i] is the spinner for names[i], with the top level first.
        int[] ids = {R.id.regionSpinner, R.id.facilitySpinner, R.id.housingUnitSpinner, R.id.roomSpinner, R.id.bedSpinner};
        String[] names = {region, facility, unit, room, bed};
        // The loop stops at the first null name, so a null bed skips only the bed, while an
        // earlier null would skip every level below it.
        for (int i = 0; i < ids.length && names[i] != null; i++) {
            IconSpinner spinner = spinner(ids[i]);
            String name = names[i];
            // Each level's list arrives after the choice above it, so the name is awaited among
            // the labels before it is chosen.
            waitFor(name + " in the list", () -> labels(spinner).contains(name));
            choose(spinner, name);
        }
    }

    /** Adds the user's own staff record, which the staff search offers at once. */
    private void addDefaultStaff()
    {
        click(form.getView().findViewById(R.id.addStaffConductingButton));
        // The staff search opens under the staffSearch tag and is used once it reports isLoaded.
        StaffSearchFragment search = dialog(dashboard, "staffSearch");
        waitFor("the default staff", search::isLoaded);
        // OK accepts the entry the search offers without any typing.
        click(search.getView().findViewById(R.id.okButton));
        // A child in the staff section shows the row was added.
        waitFor("the staff row", () -> ((ViewGroup) form.getView().findViewById(R.id.staffListSection)).getChildCount() > 0);
    }

    private List<String> selections()
    {
        List<String> selections = new ArrayList<>();
        // Same order as the expected list in the recorded-check test.
        for (int id : new int[] {R.id.workUnitRegionSpinner, R.id.workUnitSpinner, R.id.supervisionStatusSpinner, R.id.securityStandardReasonSpinner,
                R.id.nonToxinTypeSpinner, R.id.nonToxinSubtypeSpinner, R.id.regionSpinner, R.id.facilitySpinner, R.id.housingUnitSpinner,
                R.id.roomSpinner, R.id.bedSpinner}) {
            selections.add(selected(spinner(id)));
        }
        return selections;
    }

    private List<TableRow> reasonRows()
    {
        TableLayout table = form.getView().findViewById(R.id.unsatisfactoryReasonListSection);
        List<TableRow> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Each child is cast to TableRow, so the section must hold only rows.
            rows.add((TableRow) table.getChildAt(i));
        }
        return rows;
    }

    private void tick(String reason)
    {
        for (TableRow row : reasonRows()) {
            // Cell 1 holds the reason's label; cell 0 holds the checkbox that is clicked.
            if (((TextView) row.getChildAt(1)).getText().toString().equals(reason)) {
                click(row.getChildAt(0));
                return;
            }
        }
        // A reason not in the table fails the test.
        throw new AssertionError("no reason " + reason);
    }

    private List<String> ticked()
    {
        List<String> ticked = new ArrayList<>();
        for (TableRow row : reasonRows()) {
            // Only rows whose cell 0 checkbox is checked contribute their label, in table order.
            if (((CheckBox) row.getChildAt(0)).isChecked()) {
                ticked.add(((TextView) row.getChildAt(1)).getText().toString());
            }
        }
        return ticked;
    }

    private EditText otherText()
    {
        // The description box used when reason Other is ticked.
        return form.getView().findViewById(R.id.otherEditText);
    }
}
