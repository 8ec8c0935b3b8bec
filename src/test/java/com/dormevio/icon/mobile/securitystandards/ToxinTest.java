/*
 * Drives the toxin test screen through the base class helpers: open() shows an offender's list,
 * addTest() or openRow() followed by loaded() brings up the add/edit form, and openTested() opens
 * the nested tested-substance dialog inside that form. The field tested holds the open dialog, and
 * testedSpinner() reads from it, so openTested() or an explicit dialog() lookup must come first.
 * Results are checked as strings: list rows joined in ROW's column order, spinner labels, the
 * texts of section rows, and alert messages. Each wait (waitFor, settle) comes after an action
 * whose effect arrives asynchronously.
 */
package com.dormevio.icon.mobile.securitystandards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.StaffSearchFragment;
import com.dormevio.mobile.layout.IconCheckBox;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ToxinTest extends SecurityTestBase
{
    /**
     * The tested-substance dialog last opened. It is reassigned on every openTested() call, and
     * once by hand when a section row is tapped, because each opening is a new fragment.
     */
    private ToxinsTestedAddEditFragment tested;

    /**
     * The columns read for each list row, in this order: type, UA sample, satisfactory, retest
     * requested, retest results. For example, "Urinalysis|Observed|No|Yes|Marijuana (THC):
     * Positive".
     */
    private static final int[] ROW = {R.id.typeTextView, R.id.urinalysisSampleTextView, R.id.satisfactoryTextView,
            R.id.retestRequestedTextView, R.id.retestResultsTextView};

    /** The list holds the tests between the dates; the offender's first test is named either way. */
    @Test
    public void listsTheTestsBetweenTheDates()
    {
        open("Toxin Tests", "1000002", "SMITH, JANE");
        // Before any start date is entered the list is empty, and the date message points at the
        // offender's first record.
        assertEquals(List.of(), rows(ROW));
        assertEquals("Offender's first record is dated 06/01/2023.", text(screen.getView(), R.id.dateMessage));

        ((IconDateBox) view(R.id.startDateEditText)).getDateEditText().setText("06/01/2023");
        // Setting the start date to that first record's date and searching again brings that one
        // test into the list.
        search();
        assertEquals(List.of("Urinalysis|Observed|No|Yes|Marijuana (THC): Positive"), rows(ROW));
    }

    /**
     * A test recorded with two tested substances and a collecting staff member is listed and
     * reloads with the same values; in an edit, a substance deleted is gone and one changed is
     * saved changed.
     */
    @Test
    public void aRecordedTestIsListedAndReloadsWithTheSameValues()
    {
        open("Toxin Tests", "1000001", "DOE, JOHN");
        addTest();
        // The order follows selections(). A new test starts with the region, work unit,
        // supervision status and testing staff filled in, and with reason, toxin type, UA sample
        // and tested-by blank.
        assertEquals(Arrays.asList("Region 1", "Field Services North", "Parole", "", "", "", "", "Smith, John"), selections());

        choose(spinner(R.id.securityStandardReasonSpinner), "Random");
        choose(spinner(R.id.toxinTypeSpinner), "Urinalysis");
        // Urinalysis shows the UA sample panel. Oral Swab hides it in the rules test below.
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.uaSampleLinearLayout).getVisibility());
        choose(spinner(R.id.uaSampleSpinner), "Observed");
        choose(spinner(R.id.testedBySpinner), "Staff");
        addTested("Cocaine", "Positive", "300");
        addTested("Opiates", "Negative", null);
        // A section row reads "substance: result", with the level in parentheses only when one was
        // entered.
        assertEquals(List.of("Cocaine: Positive (300)", "Opiates: Negative"), testedRows());

        click(form.getView().findViewById(R.id.addStaffCollectingButton));
        StaffSearchFragment search = dialog(dashboard, "staffSearch");
        waitFor("the default staff", search::isLoaded);
        ((IconEditText) search.getView().findViewById(R.id.staffLastNameEditText)).getEditText().setText("Lee");
        click(((IconEditText) search.getView().findViewById(R.id.staffLastNameEditText)).getSearchButton());
        // The staff search fills its spinner asynchronously, so the test waits for the match to be
        // selected instead of reading it at once.
        waitFor("Lee, Mary", () -> "Lee, Mary".equals(selected(search.getView().findViewById(R.id.Staff))));
        click(search.getView().findViewById(R.id.okButton));
        waitFor("the staff row", () -> sectionRows(form.getView().findViewById(R.id.staffListSection)).equals(List.of("Lee, Mary")));

        click(form.getView().findViewById(R.id.unsatisfactoryRadioButton));
        text(R.id.commentsEditText).setText("Sample sent to the lab");
        save();
        // The unsatisfactory radio shows as "No" in the satisfactory column. No retest was
        // requested, so the retest results column is empty.
        assertEquals(List.of("Urinalysis|Observed|No|No|"), rows(ROW));

        openRow(0);
        loaded();
        assertEquals("Sec Std Toxin - Edit", text(form.getView(), R.id.headerTextView));
        // After an edit the form reloads the same choices, now including the ones made in the add.
        assertEquals(Arrays.asList("Region 1", "Field Services North", "Parole", "Random", "Urinalysis", "Observed", "Staff", "Smith, John"), selections());
        assertTrue(((RadioButton) form.getView().findViewById(R.id.unsatisfactoryRadioButton)).isChecked());
        assertEquals("Sample sent to the lab", text(R.id.commentsEditText).getText().toString());
        assertEquals(List.of("Lee, Mary"), sectionRows(form.getView().findViewById(R.id.staffListSection)));
        assertEquals(List.of("Cocaine: Positive (300)", "Opiates: Negative"), testedRows());

        // Each section row holds a button at child 0 and its text at child 1, which is how
        // sectionRows reads it. The first click deletes Cocaine. The deleted row is still at index
        // 0, so index 1 remains the Opiates row, whose text opens it for editing.
        click(((ViewGroup) testedSection().getChildAt(0)).getChildAt(0));
        click(((ViewGroup) testedSection().getChildAt(1)).getChildAt(1));
        tested = dialog(dashboard, "toxinsTested");
        waitFor("the tested substance", tested::isLoaded);
        assertEquals("Opiates", selected(testedSpinner(R.id.toxinTestedSpinner)));
        choose(testedSpinner(R.id.resultSpinner), "Positive");
        closeTested();
        save();
        openRow(0);
        loaded();
        // After the save only the changed substance comes back. The deleted one is gone and
        // Opiates now reads Positive.
        assertEquals(List.of("Opiates: Positive"), testedRows());
    }

    /**
     * The panels are those of the chosen region and work unit, and a panel brings only its own
     * substances; Cancel saves nothing.
     */
    @Test
    public void aPanelListsOnlyItsOwnSubstances()
    {
        open("Toxin Tests", "1000001", "DOE, JOHN");
        addTest();
        // The panels come from the default region and work unit, with a blank entry first.
        assertEquals(List.of("", "3-Panel", "Alcohol"), labels(spinner(R.id.substancePanelSpinner)));
        choose(spinner(R.id.substancePanelSpinner), "Alcohol");
        // A panel's substances arrive after the choice, so the test waits for the first row.
        waitFor("the panel's substances", () -> !testedRows().isEmpty());
        assertEquals(List.of("Alcohol: no result"), testedRows());

        choose(spinner(R.id.workUnitRegionSpinner), "Region 2");
        waitForEntries(spinner(R.id.workUnitSpinner), "Field Services South");
        // Changing the region empties the panel spinner until a work unit of that region is
        // chosen.
        assertEquals(List.of(), labels(spinner(R.id.substancePanelSpinner)));
        choose(spinner(R.id.workUnitSpinner), "Field Services South");
        waitForEntries(spinner(R.id.substancePanelSpinner), "Stimulants");
        choose(spinner(R.id.substancePanelSpinner), "Stimulants");
        // The Alcohol row stays and Stimulants adds its two substances, so three rows is the point
        // to wait for.
        waitFor("the panel's substances", () -> testedRows().size() == 3);
        assertEquals(List.of("Alcohol: no result", "Cocaine: no result", "Amphetamines: no result"), testedRows());

        // Cancel closes the form without saving and without asking the list to refresh.
        screen.setLoaded(false);
        click(form.getView().findViewById(R.id.cancelButton));
        // Waiting for all requests and the main looper makes sure any reload that had been asked
        // for would already have set loaded again.
        settle();
        assertFalse(screen.isLoaded());
        assertEquals(List.of(), rows(ROW));
    }

    /**
     * Save needs the required fields, the UA sample among them for a type that takes one; a
     * tested substance needs a substance and a result, a retest only after a positive result and a
     * retest result once a retest level is given, and no substance twice; a breath test starts on
     * alcohol, negative.
     */
    @Test
    public void theRequiredFieldsAndTheTestedSubstanceRules()
    {
        open("Toxin Tests", "1000003", "BROWN, ROBERT");
        addTest();
        click(form.getView().findViewById(R.id.saveButton));
        // Messages for all missing fields come in one alert, one per line.
        assertEquals("Reason is required.\nToxin Type is required.", alert());
        choose(spinner(R.id.securityStandardReasonSpinner), "Scheduled");
        choose(spinner(R.id.toxinTypeSpinner), "Urinalysis");
        click(form.getView().findViewById(R.id.saveButton));
        // The UA sample is required only once the type is Urinalysis.
        assertEquals("UA Sample is required.", alert());
        choose(spinner(R.id.toxinTypeSpinner), "Oral Swab");
        // With the panel hidden for Oral Swab, the UA sample is no longer asked for.
        assertEquals(View.GONE, form.getView().findViewById(R.id.uaSampleLinearLayout).getVisibility());

        openTested();
        click(tested.getView().findViewById(R.id.okButton));
        // An empty tested-substance dialog refuses OK and names both fields.
        assertEquals("Toxin Tested is required.\nResult is required.", alert());
        choose(testedSpinner(R.id.toxinTestedSpinner), "Cocaine");
        // Choosing a substance ticks the tested box by itself.
        assertTrue(((IconCheckBox) tested.getView().findViewById(R.id.testedCheckbox)).isChecked());
        IconCheckBox retest = tested.getView().findViewById(R.id.retestCheckBox);
        choose(testedSpinner(R.id.resultSpinner), "Negative");
        // Retest can be ticked only after a Positive result. Ticking it then locks the result
        // spinner.
        assertFalse(retest.getCheckBox().isEnabled());
        choose(testedSpinner(R.id.resultSpinner), "Positive");
        assertTrue(retest.getCheckBox().isEnabled());
        click(retest.getCheckBox());
        assertFalse(testedSpinner(R.id.resultSpinner).getSpinner().isEnabled());
        ((IconEditText) tested.getView().findViewById(R.id.retestLevelEditText)).getEditText().setText("20");
        click(tested.getView().findViewById(R.id.okButton));
        // Once a retest level is entered, a retest result is required.
        assertEquals("Retest Result is required.", alert());
        choose(testedSpinner(R.id.retestResultSpinner), "Negative");
        closeTested();
        // A retest adds "; retest: result" and shows the retest level in the parentheses.
        assertEquals(List.of("Cocaine: Positive; retest: Negative (20)"), testedRows());

        openTested();
        choose(testedSpinner(R.id.toxinTestedSpinner), "Cocaine");
        choose(testedSpinner(R.id.resultSpinner), "Negative");
        click(tested.getView().findViewById(R.id.okButton));
        // A substance already in the section cannot be added a second time.
        assertEquals("This toxin has already been added or marked as deleted. Please Choose a different toxin or undelete that toxin.", alert());
        click(tested.getView().findViewById(R.id.cancelButton));

        choose(spinner(R.id.toxinTypeSpinner), "Breathalyzer");
        openTested();
        // For a Breathalyzer test the substance is preset to Alcohol and locked, and the result
        // starts as Negative.
        assertEquals("Alcohol", selected(testedSpinner(R.id.toxinTestedSpinner)));
        assertFalse(testedSpinner(R.id.toxinTestedSpinner).getSpinner().isEnabled());
        assertEquals("Negative", selected(testedSpinner(R.id.resultSpinner)));
        closeTested();

        save();
        // The saved row shows no UA sample for a Breathalyzer, "Yes" for satisfactory and for the
        // retest, and the retest results as "Cocaine: Negative".
        assertEquals(List.of("Breathalyzer||Yes|Yes|Cocaine: Negative"), rows(ROW));
    }

    /**
     * Taps the list's add button and waits for the new form.
     */
    private void addTest()
    {
        click(view(R.id.addButton));
        loaded();
    }

    /**
     * The base version only waits for isLoaded. Settling afterwards also lets the form's follow-up
     * requests and spinner fills finish before the test reads its selections.
     */
    @Override
    protected void loaded()
    {
        super.loaded();
        settle();
    }

    /**
     * Opens a fresh tested-substance dialog from the form and stores it in tested.
     */
    private void openTested()
    {
        click(form.getView().findViewById(R.id.addToxinTestedButton));
        tested = dialog(dashboard, "toxinsTested");
        waitFor("the tested substance dialog", tested::isLoaded);
    }

    /** OK on the tested substance dialog, which then closes. */
    private void closeTested()
    {
        click(tested.getView().findViewById(R.id.okButton));
        // Waits until no fragment holds the tag, so the dialog has fully gone before the test
        // returns to the form.
        waitFor("the dialog to close", () -> dashboard.getFragmentManager().findFragmentByTag("toxinsTested") == null);
    }

    /**
     * A null level leaves the level box untouched.
     */
    private void addTested(String substance, String result, String level)
    {
        openTested();
        choose(testedSpinner(R.id.toxinTestedSpinner), substance);
        choose(testedSpinner(R.id.resultSpinner), result);
        if (level != null) {
            ((IconEditText) tested.getView().findViewById(R.id.levelEditText)).getEditText().setText(level);
        }
        closeTested();
    }

    private ViewGroup testedSection()
    {
        return form.getView().findViewById(R.id.toxinTestedListSection);
    }

    private List<String> testedRows()
    {
        return sectionRows(testedSection());
    }

    private IconSpinner testedSpinner(int id)
    {
        return tested.getView().findViewById(id);
    }

    /**
     * Reads the selected labels of the form's spinners in a fixed order, which the list assertions
     * rely on.
     */
    private List<String> selections()
    {
        List<String> selections = new ArrayList<>();
        for (int id : new int[] {R.id.workUnitRegionSpinner, R.id.workUnitSpinner, R.id.supervisionStatusSpinner, R.id.securityStandardReasonSpinner,
                R.id.toxinTypeSpinner, R.id.uaSampleSpinner, R.id.testedBySpinner, R.id.testedByStaffSpinner}) {
            selections.add(selected(spinner(id)));
        }
        return selections;
    }
}
