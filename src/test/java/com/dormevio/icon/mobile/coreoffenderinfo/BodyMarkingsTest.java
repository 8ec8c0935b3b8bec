/*
 * Drives the Body Markings screen for one selected offender through the dashboard and checks what
 * it lists, how a marking and its photos open, and what saving or deleting a photo writes to the
 * server's store. Each test first calls openMarkings, which fills the shared screen and list
 * fields that group, photoRow, expand and openPhoto then read. openPhoto expects the first marking
 * to have been expanded, since it builds a child row of group 0. Tests that change data keep the
 * list's current adapter before acting, then wait until the list holds a different adapter and
 * take that as the reload.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.dormevio.icon.mobile.AppTestBase;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.DomainReferencePlusModel;
import com.dormevio.icon.mobile.common.ImageFullScreenFragment;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Body markings and their photos, driven from the dashboard drawer against the stand-in. */
public class BodyMarkingsTest extends AppTestBase
{
    /**
     * Set by openMarkings at the start of each test; every helper below reads it or the list found
     * from its view, so a test must open the markings first.
     */
    private BodyMarkingsFragment screen;
    /**
     * Helpers always ask this list for its current adapter instead of keeping one, because the
     * tests that save or delete expect the adapter object to be replaced when the markings reload.
     */
    private ExpandableListView list;

    /** Logs in, selects DOE, JOHN and opens Body Markings once its list has loaded. */
    private void openMarkings()
    {
        screen = openForOffender("Body Markings", "1000001", "DOE, JOHN");
        // The list is looked up once per test and reused by every helper, so it must be found
        // after the fragment's view exists.
        list = screen.getView().findViewById(R.id.existingItemsListView);
    }

    /** The row view of a marking, as the list draws it. */
    private View group(int position)
    {
        // Builds a fresh group view through the adapter with null as the recycled view, so the row
        // reflects the current data and expanded state rather than whatever the list has laid out.
        return list.getExpandableListAdapter().getGroupView(position, list.isGroupExpanded(position), null, list);
    }

    /**
     * Builds a photo row of the given marking the same way, with isLastChild passed as false;
     * tests call it only after that marking was expanded.
     */
    private View photoRow(int group, int child)
    {
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** Taps the "+" of a marking and waits for its photos to show. */
    private void expand(int position)
    {
        // The expand button is taken from a view built by group, so the click reaches the listener
        // the adapter attached while building that view.
        click(group(position).findViewById(R.id.expandChildButton));
        // Expansion is judged by the list's own expanded state, not by the view just clicked; the
        // text names the marking being awaited.
        waitFor("the photos of marking " + position, () -> list.isGroupExpanded(position));
    }

    /** Taps a photo row of the first marking; the row's view id is the photo's id. */
    private BodyMarkingsPhotoAddEditFragment openPhoto(int child, int photoId)
    {
        // photoId doubles as the view id of the tappable element in the row, so it must match the
        // child: child 0 of marking 0 is found as 2501, child 1 as 2502.
        click(photoRow(0, child).findViewById(photoId));
        // The photo form opens as a dialog fragment tagged addEdit on the dashboard, the same tag
        // the marking form uses.
        BodyMarkingsPhotoAddEditFragment photo = dialog(dashboard, "addEdit");
        // Fields are read only once isLoaded turns true.
        waitFor("the photo", photo::isLoaded);
        return photo;
    }

    @Test
    public void listShowsTheSelectedOffendersMarkings()
    {
        openMarkings();

        // Offender 1000001 has two markings, the tattoo as group 0 and the scar as group 1, which
        // fixes the order the list shows them in.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        View tattoo = group(0);
        assertEquals("Tattoo", text(tattoo, R.id.bodyMarkingTypeTextView));
        assertEquals("Left Forearm", text(tattoo, R.id.bodyMarkingLocationTextView));
        assertEquals("Blue", text(tattoo, R.id.bodyMarkingColorTextView));
        assertEquals("Professional", text(tattoo, R.id.bodyMarkingQualityTextView));
        assertEquals("EAGLE WITH BANNER", text(tattoo, R.id.bodyMarkingDescriptionTextView));
        assertEquals("TWO INCH SCAR ABOVE LEFT EYE", text(group(1), R.id.bodyMarkingDescriptionTextView));
    }

    @Test
    public void aRowTapShowsTheMarkingReadOnly()
    {
        openMarkings();

        // Tapping the row's data section, not its expand button, opens the marking form.
        click(group(0).findViewById(R.id.dataSection));
        BodyMarkingsAddEditFragment marking = dialog(dashboard, "addEdit");
        waitFor("the marking", marking::isLoaded);

        View view = marking.getView();
        // The header reads Read Only and the description box is disabled, so this tap opens the
        // marking for viewing only.
        assertEquals("Body Markings - Read Only", text(view, R.id.headerTextView));
        // Each selected item is cast to the model the spinner holds: the type spinner a
        // BodyMarkingTypeDomainReferencePlus, the staff spinner a DomainReferencePlusModel, the
        // rest DomainReferenceModel; a wrong cast throws ClassCastException.
        assertEquals("Tattoo", ((BodyMarkingTypeDomainReferencePlus) spinner(view, R.id.bodyMarkingTypeSpinner)).name);
        assertEquals("Left Forearm", ((DomainReferenceModel) spinner(view, R.id.bodyMarkingLocationSpinner)).name);
        assertEquals("Blue", ((DomainReferenceModel) spinner(view, R.id.bodyMarkingColorSpinner)).name);
        assertEquals("Professional", ((DomainReferenceModel) spinner(view, R.id.bodyMarkingQualitySpinner)).name);
        assertEquals("Smithers, Paul", ((DomainReferencePlusModel) spinner(view, R.id.staffIdentifyingStaffSpinner)).name);
        assertEquals("Staff Verified", ((DomainReferenceModel) spinner(view, R.id.levelOfVerificationSpinner)).name);
        IconEditText description = view.findViewById(R.id.bodyMarkingDescriptionEditText);
        assertEquals("EAGLE WITH BANNER", description.getValue());
        assertFalse(description.getEditText().isEnabled());
        assertEquals("Seen at intake.", text(view, R.id.commentsEditText));
        assertEquals("jsmith", text(view, R.id.enteredByTextView));
    }

    @Test
    public void addOpensABlankMarking()
    {
        openMarkings();

        // The add button sits on the list screen itself, not on a row.
        click(screen.getView().findViewById(R.id.addButton));
        BodyMarkingsAddEditFragment marking = dialog(dashboard, "addEdit");
        waitFor("the new marking", marking::isLoaded);

        View view = marking.getView();
        IconEditText description = view.findViewById(R.id.bodyMarkingDescriptionEditText);
        assertEquals("", description.getValue());
        assertTrue(description.getEditText().isEnabled());
        // More than one entry in the type spinner shows the type choices were loaded for the blank
        // form.
        assertTrue(((IconSpinner) view.findViewById(R.id.bodyMarkingTypeSpinner)).getCount() > 1);
    }

    /**
     * Returns the spinner's selected item as a plain Object; callers cast it to the model class
     * the spinner is filled with.
     */
    private static Object spinner(View view, int id)
    {
        return ((IconSpinner) view.findViewById(id)).getSelectedItem();
    }

    @Test
    public void plusListsTheMarkingsPhotos()
    {
        openMarkings();

        expand(0);
        // Marking 0 has two photos, the front one listed before the side one.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        View front = photoRow(0, 0);
        assertEquals("eagle-front.png", text(front, R.id.fileNameTextView));
        // The photo date is shown as month/day/year.
        assertEquals("05/02/2023", text(front, R.id.photoDateTextView));
        assertEquals("Front view", text(front, R.id.commentsTextView));
        assertEquals("eagle-side.png", text(photoRow(0, 1), R.id.fileNameTextView));

        // A marking without photos shows its "no data" row.
        expand(1);
        // Marking 1 has no photos yet still has child 0: the adapter supplies one placeholder row
        // with the photo section gone and the no-data section visible.
        View none = photoRow(1, 0);
        assertEquals(View.GONE, none.findViewById(R.id.bodyMarkingsPhotoSection).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.photosNoDataFoundSection).getVisibility());
    }

    /** The image comes through POST FileManager/downloadDocument, from the stand-in's documentsMarkings. */
    @Test
    public void aPhotosImageShowsAndOpensFullScreen()
    {
        openMarkings();
        expand(0);

        BodyMarkingsPhotoAddEditFragment photo = openPhoto(0, 2501);
        ImageView image = photo.getView().findViewById(R.id.offenderInformationOffenderPhotoImageView);
        // The image arrives after the form loads, so its drawable is polled on its own rather than
        // relying on isLoaded.
        waitFor("the photo's image", () -> image.getDrawable() != null);
        // The 6 x 4 image is shown 300 wide.
        assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Height follows the same scale, 4 × 300 / 6 = 200, so the aspect ratio is kept.
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

        // Tapping the shown image opens the full-screen dialog.
        click(image);
        ImageFullScreenFragment full = dialog(dashboard, "imageFullScreenFragment");
        ImageView fullImage = full.getView().findViewById(R.id.offenderPhotoImageView);
        // The full-screen view holds the bitmap at its own width of 6, unscaled.
        assertEquals(6, ((BitmapDrawable) fullImage.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aPhotosChangedDetailsAreSavedAndSeenOnReload()
    {
        openMarkings();
        expand(0);

        BodyMarkingsPhotoAddEditFragment photo = openPhoto(0, 2501);
        View view = photo.getView();
        // The form is read only, yet Save below still writes the changed comments.
        assertEquals("Body Marking Photos - Read Only", text(view, R.id.headerTextView));
        assertEquals("eagle-front.png", text(view, R.id.offenderPhotoNameEditText));
        assertEquals("Front view", text(view, R.id.commentsEditText));

        // The read-only screen disables the comments box; its text is set as typing would.
        ((IconEditText) view.findViewById(R.id.commentsEditText)).getEditText().setText("Front view, retaken");
        // The adapter shown now is kept so the reload can be detected as a different adapter
        // later.
        Object shown = list.getExpandableListAdapter();
        click(view.findViewById(R.id.saveButton));
        // The dialog counts as closed once the fragment is no longer added.
        waitFor("the save", () -> !photo.isAdded());
        // The stored photo is found by referenceKey.id 2501, the same value that served as the
        // row's view id.
        assertEquals("Front view, retaken", server.store().find("markingsPhotos", "referenceKey.id", 2501).get("comments").getAsString());

        // The saved photo is read again from the reloaded list.
        waitFor("the markings to reload", () -> list.getExpandableListAdapter() != shown);
        // Marking 0 is expanded again on the new adapter before the photo row is built from it.
        expand(0);
        BodyMarkingsPhotoAddEditFragment reopened = openPhoto(0, 2501);
        assertEquals("Front view, retaken", text(reopened.getView(), R.id.commentsEditText));
        assertEquals("jsmith", text(reopened.getView(), R.id.enteredByTextView));
    }

    @Test
    public void deleteRemovesThePhoto()
    {
        openMarkings();
        expand(0);

        // Child 1 of marking 0 is the side photo, whose row id is 2502.
        BodyMarkingsPhotoAddEditFragment photo = openPhoto(1, 2502);
        click(photo.getView().findViewById(R.id.deleteButton));
        // The delete confirmation is a plain Dialog rather than a fragment, so it is fetched
        // through Robolectric's ShadowDialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        Object shown = list.getExpandableListAdapter();
        click(confirm.findViewById(R.id.okButton));
        waitFor("the delete", () -> !photo.isAdded());

        // The closed dialog has the open list reload the markings.
        waitFor("the markings to reload", () -> list.getExpandableListAdapter() != shown);
        expand(0);
        // One photo remains and it is the front one, so the chosen photo and only it was removed.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("eagle-front.png", text(photoRow(0, 0), R.id.fileNameTextView));
        // The store agrees: one photo record is left with bodyMarkingId 2401.
        assertEquals(1, server.store().findAll("markingsPhotos", "bodyMarkingId", 2401).size());
    }
}
