/*
 * Opens the supervision status screen and checks its expandable list, where each status is a group
 * whose child rows are its charges followed by its specialties. It also checks the forms opened
 * from a status, a charge and a specialty row. expand presses a group's + button, waits until the
 * list reports that group expanded and then builds each child view from the adapter. shown keeps
 * only the rows whose given section is visible. The last test swaps the session id and expects the
 * refresh to ask for a new login.
 */
package com.dormevio.icon.mobile.chargeinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.dormevio.icon.mobile.AppTestBase;
import com.dormevio.icon.mobile.R;
import com.dormevio.mobile.layout.IconCheckBox;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SupervisionStatusTest extends AppTestBase
{
    /**
     * Set by openStatuses and passed as the parent to every getGroupView and getChildView call, so
     * openStatuses must run first.
     */
    private ExpandableListView list;

    private SupervisionStatusDisplayAdapter<?> openStatuses(String offenderCode, String name)
    {
        SupervisionStatusFragment screen = openForOffender("Supervision Status", offenderCode, name);
        list = screen.getView().findViewById(R.id.existingItemsListView);
        // The list's adapter is cast to the display type so tests can build group and child views
        // directly instead of relying on the rows laid out on screen.
        return (SupervisionStatusDisplayAdapter<?>) list.getExpandableListAdapter();
    }

    /** Expands a status with its + button and answers its child rows, once its charges and specialties have arrived. */
    private List<View> expand(SupervisionStatusDisplayAdapter<?> adapter, int group)
    {
        click(adapter.getGroupView(group, false, null, list).findViewById(R.id.expandChildButton));
        waitFor("the status's charges and specialties", () -> list.isGroupExpanded(group));
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            // Each child view is built with no view to reuse, and isLastChild is true only for the
            // final index, e.g. index 3 when a group has four children.
            rows.add(adapter.getChildView(group, i, i == adapter.getChildrenCount(group) - 1, null, list));
        }
        return rows;
    }

    private static List<String> shown(List<View> rows, int section, int text)
    {
        List<String> values = new ArrayList<>();
        for (View row : rows) {
            // A child row holds both a charge section and a specialty section, and only the
            // visible one counts. The same rows therefore give charges or specialties depending on
            // the section id passed.
            if (row.findViewById(section).getVisibility() == View.VISIBLE) {
                values.add(text(row, text));
            }
        }
        return values;
    }

    private void close(View dialog)
    {
        click(dialog.findViewById(R.id.cancelButton));
    }

    @Test
    public void aStatusExpandsToItsOwnChargesAndSpecialties()
    {
        SupervisionStatusDisplayAdapter<?> adapter = openStatuses("1000001", "DOE, JOHN");
        assertEquals(2, adapter.getGroupCount());
        View open = adapter.getGroupView(0, false, null, list);
        assertEquals("Probation", text(open, R.id.supervisionStatusTextView));
        assertEquals("02/11/2030", text(open, R.id.tddTextView));
        assertEquals("Parole", text(adapter.getGroupView(1, false, null, list), R.id.supervisionStatusTextView));

        List<View> probation = expand(adapter, 0);
        assertEquals(List.of("OWCR-0451", "FECR-1187"), shown(probation, R.id.supervisionStatusChargeSection, R.id.causeTextView));
        assertEquals(List.of("Sex Offender", "Mental Health"), shown(probation, R.id.supervisionStatusSpecialtySection, R.id.specialtyTextView));

        // The first group's button is clicked again, built as expanded, before the second group is
        // expanded.
        click(adapter.getGroupView(0, true, null, list).findViewById(R.id.expandChildButton));
        List<View> parole = expand(adapter, 1);
        assertEquals(List.of("AGCR-9876"), shown(parole, R.id.supervisionStatusChargeSection, R.id.causeTextView));
        assertEquals(List.of(), shown(parole, R.id.supervisionStatusSpecialtySection, R.id.specialtyTextView));
        // Parole has one charge and no specialties, so its second row shows the specialties
        // no-data section instead.
        assertEquals(View.VISIBLE, parole.get(1).findViewById(R.id.specialtiesNoDataFoundSection).getVisibility());
    }

    @Test
    public void aStatusItsChargeAndItsSpecialtyShowTheirStoredValues()
    {
        SupervisionStatusDisplayAdapter<?> adapter = openStatuses("1000001", "DOE, JOHN");
        // The status's own form opens from the group's data section.
        View status = form(adapter.getGroupView(0, false, null, list).findViewById(R.id.dataSection));
        assertEquals("Probation", selected(status, R.id.supervisionStatusSpinner));
        assertEquals("06/01/2020", text(status, R.id.startDateEditText));
        assertEquals("02/11/2030", text(status, R.id.tddEditText));
        assertTrue(((IconCheckBox) status.findViewById(R.id.primaryCheckBox)).isChecked());
        assertEquals("Reports weekly.", text(status, R.id.commentsEditText));
        assertEquals("jsmith", text(status, R.id.enteredByTextView));
        close(status);

        List<View> rows = expand(adapter, 0);
        // A charge's or specialty's row carries the record's id as its view id.
        View charge = form(rows.get(0).findViewById(7801));
        assertEquals("Probation", text(charge, R.id.supervisionStatusTextView));
        assertEquals("06/01/2020", text(charge, R.id.supStartDateTextView));
        assertEquals("OWCR-0451", text(charge, R.id.causeNumberTextView));
        assertEquals("Theft 2nd Degree", text(charge, R.id.descriptionTextView));
        assertEquals("Polk County", text(charge, R.id.jurisdictionTextView));
        assertEquals("2-1", text(charge, R.id.sequenceNumberTextView));
        close(charge);

        // Row 3 is the second specialty, since the probation status's two charges take rows 0 and
        // 1.
        View specialty = form(rows.get(3).findViewById(7902));
        assertEquals("Mental Health", selected(specialty, R.id.specialtySpinner));
        assertEquals("Region 1", selected(specialty, R.id.workUnitRegionSpinner));
        assertEquals("Residential North", selected(specialty, R.id.workUnitSpinner));
        assertEquals("Transferred", selected(specialty, R.id.changeReasonSpinner));
        assertEquals("01/15/2022", text(specialty, R.id.endDateEditText));
        assertEquals("Moved to the residential unit.", text(specialty, R.id.commentsEditText));
    }

    @Test
    public void anExpiredSessionAsksForTheLoginAgain()
    {
        openStatuses("1000001", "DOE, JOHN");
        // A random session id replaces the current one, and the test expects the refresh to open
        // the "reauthenticate" dialog. dialog() finding that tag is the check.
        utilityService().getMobileSession().sessionId = UUID.randomUUID().toString();
        click(content(dashboard).getView().findViewById(R.id.refreshButton));
        dialog(dashboard, "reauthenticate");
    }
}
