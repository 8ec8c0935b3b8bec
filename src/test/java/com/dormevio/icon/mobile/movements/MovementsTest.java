/*
 * Checks the movements list and one movement's edit form for offender 1000001. The list test reads
 * each column of the shared list. The form test has to tell the form's own load apart from the
 * region and facility look-ups that the load sets off. It steps the main looper one task at a time
 * with runUntil until isLoaded holds, keeps the three spinner adapters, and waits for each to be
 * replaced before reading the selections.
 */
package com.dormevio.icon.mobile.movements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.dormevio.icon.mobile.AppTestBase;
import com.dormevio.icon.mobile.R;
import com.dormevio.mobile.layout.IconSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class MovementsTest extends AppTestBase
{
    /**
     * Set by openMovements along with the list below.
     */
    private MovementsFragment screen;
    private ListView list;

    private void openMovements()
    {
        screen = openForOffender("Movements", "1000001", "DOE, JOHN");
        list = screen.getView().findViewById(R.id.existingItemsListView);
    }

    /** Runs the main looper one task at a time until the condition holds, so that nothing queued after it has run. */
    private static void runUntil(String what, BooleanSupplier condition)
    {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A ten-second limit; once it passes, the assertion fails the test with the name of what
        // was awaited.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < deadline);
            // With nothing queued, background work may still be pending, so the thread sleeps 10
            // ms instead of spinning.
            if (looper.isIdle()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupted sleep becomes a test failure.
                    throw new AssertionError(e);
                }
            } else {
                // One task runs between checks, so the loop stops right after the task that makes
                // the condition true, before later queued tasks run.
                looper.runOneTask();
            }
        }
    }

    private static IconSpinner spinner(View view, int id)
    {
        return view.findViewById(id);
    }

    @Test
    public void theListShowsTheStoredMovementsNewestFirstWithTheCommitmentIndicator()
    {
        openMovements();
        assertEquals("Commitment Ind: 2", text(screen.getView(), R.id.commitmentIndicatorTextView));
        // The rows are newest first, 01/15/2020 down to 10/01/2012; the same index across these
        // columns is one movement.
        assertEquals(List.of("30", "1", "40", "1"), column(list, R.id.movementCodeTextView));
        assertEquals(List.of("Transfer", "New Court Commitment", "Release to Parole", "New Court Commitment"), column(list, R.id.movementDescriptionTextView));
        // An empty from or to text appears where a movement has no place on that side.
        assertEquals(List.of("North Facility", "", "River Facility", ""), column(list, R.id.movementFromTextView));
        assertEquals(List.of("South Facility", "North Facility", "", "River Facility"), column(list, R.id.movementToTextView));
        assertEquals(List.of("01/15/2020", "09/01/2019", "01/10/2013", "10/01/2012"), column(list, R.id.movementDateTextView));
    }

    @Test
    public void aMovementShowsItsStoredPlacesAfterTheRegionAndFacilityLookUps()
    {
        openMovements();
        // Opens row 0, the newest movement, the 30 Transfer.
        list.performItemClick(null, 0, 0);
        // The load's own lists, told apart from what the look-ups that its code starts bring.
        runUntil("the movement", () -> dashboard.getFragmentManager().findFragmentByTag("addEdit") != null
                && ((MovementsAddEditFragment) dashboard.getFragmentManager().findFragmentByTag("addEdit")).isLoaded());
        // Fetched again after runUntil. At this point isLoaded holds, and the look-ups have not
        // yet replaced the adapters.
        View view = dashboard.getFragmentManager().findFragmentByTag("addEdit").getView();
        // These adapters are the load's own. The look-ups install new ones, so a change in
        // instance marks their arrival.
        SpinnerAdapter regions = spinner(view, R.id.movementToRegionSpinner).getSpinner().getAdapter();
        SpinnerAdapter fromFacilities = spinner(view, R.id.movementFromFacilitySpinner).getSpinner().getAdapter();
        SpinnerAdapter toFacilities = spinner(view, R.id.movementToFacilitySpinner).getSpinner().getAdapter();
        waitFor("the region and facility look-ups", () -> spinner(view, R.id.movementToRegionSpinner).getSpinner().getAdapter() != regions
                && spinner(view, R.id.movementFromFacilitySpinner).getSpinner().getAdapter() != fromFacilities
                && spinner(view, R.id.movementToFacilitySpinner).getSpinner().getAdapter() != toFacilities);

        // The selected item is a MovementCodeDomainReferencePlus whose name joins the code and the
        // description.
        assertEquals("30 - Transfer", ((MovementCodeDomainReferencePlus) spinner(view, R.id.movementCodeSpinner).getSelectedItem()).name);
        assertEquals("Region 1", selected(view, R.id.movementFromRegionSpinner));
        assertEquals("North Facility", selected(view, R.id.movementFromFacilitySpinner));
        assertEquals("Region 2", selected(view, R.id.movementToRegionSpinner));
        assertEquals("South Facility", selected(view, R.id.movementToFacilitySpinner));
        // The from-facility section is shown for this transfer.
        assertEquals(View.VISIBLE, view.findViewById(R.id.movementFromFacilitySection).getVisibility());
        assertEquals("01/15/2020", text(view, R.id.movementDateEditText));
        assertEquals("Moved for bed space.", text(view, R.id.commentsEditText));
    }
}
