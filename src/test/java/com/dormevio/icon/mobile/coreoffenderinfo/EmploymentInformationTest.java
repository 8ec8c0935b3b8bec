/*
 * Tests the employment screen for a selected offender: adding a record with its first phone,
 * editing and deleting records and employer phones, and the rules Save enforces. The screen's
 * expandable list holds employment records as groups and their phones as children. openEmployment
 * keeps it in the shared list field, and expand, phoneRow, employers and phones read its laid-out
 * rows through getChildAt. A row index therefore counts group rows and phone rows together: with
 * no group expanded, index 1 is the second record, and once the first record is expanded with two
 * phones, index 2 is its second phone.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dormevio.icon.mobile.AppTestBase;
import com.dormevio.icon.mobile.R;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconPhoneBox;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** An offender's employment and the employers' phones, from the dashboard's "Employment". */
public class EmploymentInformationTest extends AppTestBase
{
    /**
     * Set by openEmployment; getChildAt on it returns laid-out row views, so indexes count group
     * and phone rows together.
     */
    private ExpandableListView list;

    private void openEmployment(String offenderCode, String name)
    {
        EmploymentInformationFragment screen = openForOffender("Employment", offenderCode, name);
        list = screen.getView().findViewById(R.id.existingItemsListView);
        // The helpers read laid-out rows through getChildAt, not the adapter, and the list is
        // given an idle pass after opening.
        idle();
    }

    /**
     * A record added with a first phone is listed, and "+" on its row lists that phone; a fax
     * number offers no call button.
     */
    @Test
    public void addARecordWithItsFirstPhone()
    {
        openEmployment("1000002", "SMITH, JANE");
        // Offender 1000002 starts with no employment records.
        assertEquals(List.of(), employers());
        click(content(dashboard).getView().findViewById(R.id.addButton));
        View form = form();
        pick(form, R.id.jobStatusSpinner, "Full Time");
        pick(form, R.id.typeOfWorkSpinner, "Retail");
        type(form, R.id.employerEditText, "Quik Mart");
        date(form, R.id.employmentStartDateEditText, "03/01/2024");
        IconPhoneBox phoneBox = form.findViewById(R.id.phoneNumberPhoneBox);
        pick(form, R.id.phoneTypeSpinner, "Fax");
        // The call button follows the phone type: hidden for Fax, shown again for Main.
        assertEquals(View.GONE, phoneBox.getCallButton().getVisibility());
        pick(form, R.id.phoneTypeSpinner, "Main");
        assertEquals(View.VISIBLE, phoneBox.getCallButton().getVisibility());
        // The number is entered as area code, prefix and line, and phones later reads it joined
        // with hyphens.
        phone(form, "515", "555", "0142");
        pick(form, R.id.phoneLevelOfVerificationSpinner, "Verified");
        click(form.findViewById(R.id.saveButton));
        // The new record's row shows employer, job status and type of work.
        waitFor("the new record", () -> employers().equals(List.of("Quik Mart|Full Time|Retail")));

        expand(0);
        assertEquals(List.of("Main|515-555-0142"), phones());
        JsonObject record = server.store().find("employmentRecords", "employer", "Quik Mart");
        // The phone is linked to its record: its employmentInformationReferenceKey equals the
        // record's referenceKey in the store.
        assertEquals(record.get("referenceKey"), server.store().find("employmentPhones", "offenderCode", "1000002")
                .get("employmentInformationReferenceKey"));
    }

    /** A row opens its record for editing; the saved change is listed, and Delete, once confirmed, removes it. */
    @Test
    public void editAndDeleteARecord()
    {
        openEmployment("1000001", "DOE, JOHN");
        // With no group expanded, child 1 is the second record, Corner Diner; tapping its data
        // section opens the edit form.
        click(list.getChildAt(1).findViewById(R.id.dataSection));
        View form = form();
        assertEquals("Employment Info - Edit", text(form, R.id.headerTextView));
        assertEquals("Corner Diner", text(form, R.id.employerEditText));
        type(form, R.id.employerEditText, "Corner Grill");
        pick(form, R.id.typeOfWorkSpinner, "Retail");
        click(form.findViewById(R.id.saveButton));
        waitFor("the edited record", () -> employers().equals(List.of(
                "Hawkeye Builders|Full Time|Construction", "Corner Grill|Part Time|Retail")));
        // The end date, not touched in the form, survives the edit; only its first ten characters,
        // the yyyy-MM-dd part, are compared.
        assertEquals("2021-12-31", server.store().find("employmentRecords", "employer", "Corner Grill")
                .get("employmentEndDate").getAsString().substring(0, 10));

        // After the edit the record is still at index 1, so the same tap opens it again for the
        // delete.
        click(list.getChildAt(1).findViewById(R.id.dataSection));
        click(form().findViewById(R.id.deleteButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.okButton));
        waitFor("the record gone", () -> employers().equals(List.of("Hawkeye Builders|Full Time|Construction")));
        assertNull(server.store().find("employmentRecords", "employer", "Corner Grill"));
    }

    /** An employer's phone is added, edited and deleted; the expanded row follows each step. */
    @Test
    public void addEditAndDeleteAPhone()
    {
        openEmployment("1000001", "DOE, JOHN");
        expand(0);
        // The first record starts with one phone.
        assertEquals(List.of("Main|515-555-0188"), phones());

        // With group 0 expanded, index 1 is the first row below the record and carries the
        // add-phone button.
        click(list.getChildAt(1).findViewById(R.id.addEmploymentPhoneButton));
        View form = form();
        pick(form, R.id.phoneTypeSpinner, "Cell");
        phone(form, "319", "555", "0177");
        pick(form, R.id.phoneLevelOfVerificationSpinner, "Unverified");
        click(form.findViewById(R.id.saveButton));
        waitFor("the new phone", () -> phones().equals(List.of("Main|515-555-0188", "Cell|319-555-0177")));

        // Index 2 is the phone just added, listed after Main.
        click(phoneRow(2));
        form = form();
        assertEquals("Employment Phones - Edit", text(form, R.id.headerTextView));
        phone(form, "319", "555", "0199");
        click(form.findViewById(R.id.saveButton));
        waitFor("the edited phone", () -> phones().equals(List.of("Main|515-555-0188", "Cell|319-555-0199")));

        click(phoneRow(2));
        form = form();
        click(form.findViewById(R.id.deleteButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.okButton));
        waitFor("the phone gone", () -> phones().equals(List.of("Main|515-555-0188")));
        // The deleted phone is looked up by phoneNoBasic, which holds the digits without hyphens.
        assertNull(server.store().find("employmentPhones", "phoneNoBasic", "3195550199"));
    }

    /**
     * Save checks the required fields: the job status; with a working status, the type of work or
     * the employer; with earnings, their interval; with any phone field chosen, the phone's type
     * and level of verification.
     */
    @Test
    public void saveChecksTheRequiredFields()
    {
        openEmployment("1000002", "SMITH, JANE");
        click(content(dashboard).getView().findViewById(R.id.addButton));
        View form = form();
        click(form.findViewById(R.id.saveButton));
        // With nothing chosen, only the job status is reported.
        assertEquals("Job Status is required.", alert());

        pick(form, R.id.jobStatusSpinner, "Part Time");
        type(form, R.id.earningsAmountEditText, "12.50");
        pick(form, R.id.phoneLevelOfVerificationSpinner, "Verified");
        // Part Time counts as working, so type of work and employer are required; the earnings
        // need an interval, and choosing only a level of verification makes the phone type
        // required.
        click(form.findViewById(R.id.saveButton));
        assertEquals("Type of Work is required.\nEmployer is required.\nEarning Interval is required.\n"
                + "Phone Type is required.", alert());

        // Student needs no employer or type of work, and clearing the level of verification leaves
        // no phone field chosen, so this save goes through.
        pick(form, R.id.jobStatusSpinner, "Student");
        pick(form, R.id.earningIntervalSpinner, "Hourly");
        pick(form, R.id.phoneLevelOfVerificationSpinner, "");
        click(form.findViewById(R.id.saveButton));
        // The saved row shows an empty employer and type of work around the status.
        waitFor("the saved record", () -> employers().equals(List.of("|Student|")));
    }

    /**
     * An end date needs a reason for leaving and may not be before the start date; a violation as
     * the reason asks for violation comments.
     */
    @Test
    public void endDateRules()
    {
        openEmployment("1000002", "SMITH, JANE");
        click(content(dashboard).getView().findViewById(R.id.addButton));
        View form = form();
        pick(form, R.id.jobStatusSpinner, "Unemployed");
        date(form, R.id.employmentStartDateEditText, "06/01/2020");
        date(form, R.id.employmentEndDateEditText, "01/31/2020");
        // An end date before the start date and a missing reason for leaving are reported
        // together.
        click(form.findViewById(R.id.saveButton));
        assertEquals("Reason for Leaving is required.\n"
                + "Employment End Date must be greater than Employment Start Date.", alert());

        View violationComments = form.findViewById(R.id.violationCommentsSection);
        pick(form, R.id.reasonForLeavingSpinner, "Fired - Violation");
        assertEquals(View.VISIBLE, violationComments.getVisibility()); // a field-supervised offender
        pick(form, R.id.reasonForLeavingSpinner, "Laid Off");
        assertEquals(View.GONE, violationComments.getVisibility());
        // An end date equal to the start date is accepted.
        date(form, R.id.employmentEndDateEditText, "06/01/2020");
        click(form.findViewById(R.id.saveButton));
        waitFor("the saved record", () -> employers().equals(List.of("|Unemployed|")));
    }

    /** "+" on a row, once its phones have arrived. */
    private void expand(int group)
    {
        // The index must be a laid-out group row; the extra idle after the wait comes before the
        // phone rows are read.
        click(list.getChildAt(group).findViewById(R.id.expandChildButton));
        waitFor("the phones", () -> list.isGroupExpanded(group));
        idle();
    }

    /** A phone row's tappable section (its id is the phone's id, so it is found through the row's holder). */
    private View phoneRow(int position)
    {
        // The phone's id is used as the tappable view's id, so the section is taken from the
        // ChildViewHolder kept as the row's tag.
        return ((EmploymentInformationDisplayAdapter.ChildViewHolder) list.getChildAt(position).getTag()).dataSection;
    }

    /** The rows shown as "employer|job status|type of work". */
    private List<String> employers()
    {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            TextView employer = list.getChildAt(i).findViewById(R.id.employerTextView);
            // Rows without an employerTextView are phone rows and are skipped.
            if (employer != null)
            {
                rows.add(employer.getText() + "|" + text(list.getChildAt(i), R.id.jobStatusTextView)
                        + "|" + text(list.getChildAt(i), R.id.typeOfWorkTextView));
            }
        }
        return rows;
    }

    /** The phone rows shown as "type|number". */
    private List<String> phones()
    {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View section = list.getChildAt(i).findViewById(R.id.employmentPhoneSection);
            // Group rows have no phone section, and a phone section that is not visible is left
            // out.
            if (section != null && section.getVisibility() == View.VISIBLE)
            {
                rows.add(text(section, R.id.phoneTypeTextView) + "|" + text(section, R.id.phoneNumberTextView));
            }
        }
        return rows;
    }

    /**
     * Writes the text straight into the date box's edit field, in the month/day/year form the
     * tests pass.
     */
    private static void date(View form, int id, String date)
    {
        ((IconDateBox) form.findViewById(id)).getDateEditText().setText(date);
    }
}
