/*
 * Exercises the generic notes screen end to end. Each test first calls openNotes to open Notes for
 * an offender. It then works the date boxes, buttons and add/edit dialog as a user would, and
 * checks the list rows shown and, after a save, the record returned by server.store().find. The
 * screen and list fields are set by openNotes and read by every helper, so openNotes must run
 * before any of them. Helpers that change the list (search and save) keep the adapter they started
 * with and wait for a different adapter instance, so a reload is detected by identity even when
 * the rows come back unchanged.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dormevio.icon.mobile.AppTestBase;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.mobile.layout.IconCheckBox;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;

import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Generic notes and their quick read, driven from the dashboard drawer against the stand-in. */
public class GenericNotesTest extends AppTestBase
{
    /**
     * Set by openNotes; every view lookup in the helpers searches this fragment's view.
     */
    private GenericNotesFragment screen;
    /**
     * The list of existing notes; search and save compare its adapter instance before and after
     * acting to tell that the list was reloaded.
     */
    private ListView list;

    /** Logs in, selects the offender and opens Notes once its first search has answered. */
    private void openNotes(String offenderCode, String name)
    {
        screen = openForOffender("Notes", offenderCode, name);
        list = screen.getView().findViewById(R.id.existingItemsListView);
    }

    /**
     * Looks up a date box on the current screen by id; the generic findViewById result is typed as
     * IconDateBox here.
     */
    private IconDateBox dateBox(int id)
    {
        return screen.getView().findViewById(id);
    }

    /**
     * Only fills in the two dates without searching, so the quick read and the refused-range test
     * can act on a range that has not been searched.
     */
    private void setRange(String start, String end)
    {
        dateBox(R.id.startDateEditText).setDate(start);
        dateBox(R.id.endDateEditText).setDate(end);
    }

    /** Searches the range with the binoculars and waits for the new list. */
    private void search(String start, String end)
    {
        setRange(start, end);
        // A search that answers installs a new adapter, so a change in instance marks completion
        // even if the same rows come back.
        ListAdapter before = list.getAdapter();
        // The search is started from the binoculars button of the end date box, not the start one.
        click(dateBox(R.id.endDateEditText).getBinocularsButton());
        waitFor("the search", () -> list.getAdapter() != before);
    }

    /** Each row as shown: "date category subject". */
    private List<String> rows()
    {
        List<String> rows = new ArrayList<>();
        // The null check makes rows() return an empty list once the adapter has been cleared, as
        // after a refused quick read.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through getView with no recycled view, so the text read is
            // what the adapter renders at that position.
            View row = list.getAdapter().getView(i, null, list);
            // Joined with single spaces, for example 03/20/2024 Office Visit Monthly report
            // reviewed, the form the tests compare against.
            rows.add(text(row, R.id.noteDateTextView) + " " + text(row, R.id.noteCategoryTextView) + " " + text(row, R.id.subjectTextView));
        }
        return rows;
    }

    private GenericNotesAddEditFragment openNote(Runnable opener)
    {
        // The opener (the add button or a row click) runs before the dialog tagged addEdit is
        // fetched, and the note is returned only after its isLoaded reports true.
        opener.run();
        GenericNotesAddEditFragment note = dialog(dashboard, "addEdit");
        waitFor("the note", note::isLoaded);
        return note;
    }

    private GenericNotesAddEditFragment openRow(String subject)
    {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by suffix, so the subject must end the row text; Employer visit does not
            // match the row ending Employer visit, follow-up.
            if (rows().get(i).endsWith(subject)) {
                // Copied into a final local so the lambda can capture it.
                final int position = i;
                return openNote(() -> list.performItemClick(null, position, position));
            }
        }
        // Reached only when no row ends with the subject; the message lists the rows shown, to
        // help when a test fails.
        throw new AssertionError("no row " + subject + " in " + rows());
    }

    /** Saves the open note and waits until the list, reloaded on the dialog's dismiss, has changed. */
    private void save(Fragment note, int button)
    {
        // Kept for the same adapter-instance comparison that search uses.
        ListAdapter before = list.getAdapter();
        click(note.getView().findViewById(button));
        // Delete asks for confirmation in a further dialog, so that dialog's OK button is pressed
        // before waiting.
        if (button == R.id.deleteButton) {
            click(ShadowDialog.getLatestDialog().findViewById(R.id.okButton));
        }
        // Both conditions are needed, so the assertions that follow see the reloaded rows and not
        // the old ones. The note fragment must be detached and the list must hold a new adapter.
        waitFor("the save and the new list", () -> !note.isAdded() && list.getAdapter() != before);
    }

    @Test
    public void aSearchListsOnlyTheNotesBetweenItsDates()
    {
        openNotes("1000001", "DOE, JOHN");

        search("01/10/2024", "03/20/2024");
        // The rows are newest first. Notes dated on both end dates, 01/10/2024 and 03/20/2024, are
        // included.
        assertEquals(List.of("03/20/2024 Office Visit Monthly report reviewed", "02/05/2024 Home Visit Home visit",
                "01/10/2024 Phone Contact Called about employment"), rows());
        // The first-record message does not depend on the searched range; it names a date before
        // the start searched.
        assertEquals("Offender's first record is dated 12/15/2023.", text(screen.getView(), R.id.dateMessage));
    }

    @Test
    public void aNoteIsAddedEditedAndDeleted()
    {
        openNotes("1000001", "DOE, JOHN");
        // Today's date formatted with the same FormatService, so the new row's date column can be
        // compared as plain text.
        String today = new FormatService().formatDate(new DateTime());

        GenericNotesAddEditFragment note = openNote(() -> click(screen.getView().findViewById(R.id.addButton)));
        View view = note.getView();
        // The offender's current supervision level is chosen and fixed.
        IconSpinner level = view.findViewById(R.id.supervisionLevelSpinner);
        // The supervision level is read from the name of the DomainReferenceModel selected in the
        // spinner.
        assertEquals("Moderate", ((DomainReferenceModel) level.getSelectedItem()).name);
        ((IconDateBox) view.findViewById(R.id.noteDateEditText)).setDate(today);
        pick(view, R.id.noteCategorySpinner, "Home Visit");
        ((IconEditText) view.findViewById(R.id.subjectEditText)).setValue("Employer visit");
        ((IconEditText) view.findViewById(R.id.chronoEditText)).setValue("Met the supervisor.");
        save(note, R.id.saveButton);
        // After the save, the reloaded list holds just this new note.
        assertEquals(List.of(today + " Home Visit Employer visit"), rows());
        // The stored record is found through its shortNote field, which holds the subject typed
        // into subjectEditText.
        JsonObject stored = server.store().find("notes", "shortNote", "Employer visit");
        assertEquals("1000001", stored.get("offenderCode").getAsString());
        // The fixed supervision level reaches the server as a reference key, checked here by its
        // id.
        assertEquals(2612, stored.getAsJsonObject("supervisionLevelReferenceKey").get("id").getAsInt());
        // enteredBy comes from the audit information, not from any field on the form.
        assertEquals("jsmith", stored.getAsJsonObject("auditInformation").get("enteredBy").getAsString());

        // Reopening the saved row shows the edit header and the chrono typed before the save.
        note = openRow("Employer visit");
        view = note.getView();
        assertEquals("Generic Notes - Edit", text(view, R.id.headerTextView));
        assertEquals("Met the supervisor.", text(view, R.id.chronoEditText));
        ((IconEditText) view.findViewById(R.id.subjectEditText)).setValue("Employer visit, follow-up");
        // Clicking the inner CheckBox turns on the offender field, so the stored offenderField
        // becomes true.
        click(((IconCheckBox) view.findViewById(R.id.offenderFieldCheckBox)).getCheckBox());
        save(note, R.id.saveButton);
        assertEquals(List.of(today + " Home Visit Employer visit, follow-up"), rows());
        assertTrue(server.store().find("notes", "shortNote", "Employer visit, follow-up").get("offenderField").getAsBoolean());

        // The reopened note shows the offender field still ticked, confirming the flag was stored
        // and reloaded.
        note = openRow("Employer visit, follow-up");
        assertTrue(((IconCheckBox) note.getView().findViewById(R.id.offenderFieldCheckBox)).isChecked());
        // Delete goes through save, which confirms the prompt and waits for the reload.
        save(note, R.id.deleteButton);
        assertEquals(List.of(), rows());
        // find returns null once the record is gone from the store.
        assertNull(server.store().find("notes", "shortNote", "Employer visit, follow-up"));
    }

    @Test
    public void theQuickReadWalksFirstNextPreviousAndLast()
    {
        openNotes("1000001", "DOE, JOHN");
        // The range is only set, not searched; the quick read is started from the dates already in
        // the boxes.
        setRange("12/01/2023", "04/30/2024");

        click(screen.getView().findViewById(R.id.quickReadButton));
        // The quick read opens under the same addEdit tag as the add/edit dialog.
        GenericNotesQuickReadFragment quickRead = dialog(dashboard, "addEdit");
        View view = quickRead.getView();
        shows(view, "Missed call returned");
        // On the first note the move-first button is disabled while move-last is enabled.
        assertFalse(view.findViewById(R.id.moveFirstButton).isEnabled());
        assertTrue(view.findViewById(R.id.moveLastButton).isEnabled());

        click(view.findViewById(R.id.moveNextButton));
        shows(view, "Monthly report reviewed");
        assertEquals("03/20/2024", text(view, R.id.noteDateTextView));
        assertEquals("Office Visit", text(view, R.id.noteCategoryTextView));
        assertEquals("Moderate", text(view, R.id.supervisionLevelTextView));
        // The checkbox flags show as stored: monthly report and problem-solving checked, offender
        // home not.
        assertTrue(((IconCheckBox) view.findViewById(R.id.monthlyReportCheckBox)).isChecked());
        assertTrue(((IconCheckBox) view.findViewById(R.id.problemSolvingCcpCheckBox)).isChecked());
        assertFalse(((IconCheckBox) view.findViewById(R.id.offenderHomeCheckBox)).isChecked());

        click(view.findViewById(R.id.movePreviousButton));
        shows(view, "Missed call returned");
        click(view.findViewById(R.id.moveLastButton));
        shows(view, "Intake interview");
        // On the last note the move-next button is disabled, mirroring move-first on the first
        // note.
        assertFalse(view.findViewById(R.id.moveNextButton).isEnabled());
        click(view.findViewById(R.id.moveFirstButton));
        shows(view, "Missed call returned");
    }

    /**
     * Waits for the subject instead of asserting it, because a move does not update the shown note
     * at once.
     */
    private static void shows(View quickRead, String subject)
    {
        waitFor("the note " + subject, () -> subject.equals(text(quickRead, R.id.subjectTextView)));
    }

    /** A bad date or a reversed range is refused on screen; the list and the server are left alone. */
    @Test
    public void aBadOrReversedRangeIsRefusedOnScreen()
    {
        openNotes("1000001", "DOE, JOHN");
        search("01/10/2024", "03/20/2024");
        // Kept to show that the refused searches leave this same adapter in place.
        ListAdapter shown = list.getAdapter();

        // 13/45 is not a valid month and day, so the start date is refused.
        setRange("13/45/2024", "03/20/2024");
        click(dateBox(R.id.endDateEditText).getBinocularsButton());
        assertTrue(alert().contains("Start Date"));

        // A start after the end reverses the range, and the message names End Date.
        setRange("03/20/2024", "01/10/2024");
        click(dateBox(R.id.endDateEditText).getBinocularsButton());
        assertTrue(alert().contains("End Date"));
        // Lets pending work run before the identity check, so a late reload would still be caught.
        idle();
        assertSame(shown, list.getAdapter());

        // The quick read is not opened for such a range, and the list is emptied.
        click(screen.getView().findViewById(R.id.quickReadButton));
        assertTrue(alert().contains("End Date"));
        // No fragment is registered under the addEdit tag.
        assertNull(dashboard.getFragmentManager().findFragmentByTag("addEdit"));
        // Unlike the binoculars search, the quick read button with a bad range clears the list's
        // adapter to null.
        assertNull(list.getAdapter());
    }

    /**
     * A new note needs a subject or chrono; for an offender of service type F a Violation shows
     * the violation's date and comments, which the save hands on.
     */
    @Test
    public void aNewNotesRulesAndItsViolation()
    {
        openNotes("1000002", "SMITH, JANE");

        GenericNotesAddEditFragment note = openNote(() -> click(screen.getView().findViewById(R.id.addButton)));
        View view = note.getView();
        ((IconDateBox) view.findViewById(R.id.noteDateEditText)).setDate("03/01/2024");
        pick(view, R.id.noteCategorySpinner, "Office Visit");
        // The violation section is hidden while the category is not Violation.
        assertEquals(View.GONE, view.findViewById(R.id.violationLayout).getVisibility());
        // Saving with neither subject nor chrono raises the alert, and the dialog stays added.
        click(view.findViewById(R.id.saveButton));
        assertEquals("Subject or Chrono is required.", alert());
        assertTrue(note.isAdded());

        pick(view, R.id.noteCategorySpinner, "Violation");
        // Choosing Violation reveals the violation section.
        assertEquals(View.VISIBLE, view.findViewById(R.id.violationLayout).getVisibility());
        IconDateBox violationDate = view.findViewById(R.id.violationDateEditText);
        violationDate.setDate("02/28/2024");
        // The save reads the violation's date with its time, so the time box shows.
        assertEquals(View.VISIBLE, violationDate.getTimeEditText().getVisibility());
        // Together with 02/28/2024, the 12-hour time 09:30 PM is stored as
        // 2024-02-28T21:30:00.000, as checked below.
        violationDate.getTimeEditText().setText("09:30 PM");
        ((IconEditText) view.findViewById(R.id.violationCommentsEditText)).setValue("Curfew missed");
        ((IconEditText) view.findViewById(R.id.subjectEditText)).setValue("Curfew violation");
        click(view.findViewById(R.id.saveButton));
        // Only dismissal is awaited here, not a list reload, so the save helper is not used.
        waitFor("the save", () -> !note.isAdded());

        JsonObject stored = server.store().find("notes", "shortNote", "Curfew violation");
        // The Violation category is stored as a reference key, checked by its id.
        assertEquals(1102, stored.getAsJsonObject("noteCategoryReferenceKey").get("id").getAsInt());
        assertTrue(stored.get("violationDate").getAsString().startsWith("2024-02-28T21:30:00.000"));
        assertEquals("Curfew missed", stored.get("violationComments").getAsString());
    }
}
