/*
 * Covers the offender details dialog and the document cache behind its photo. One test selects an
 * offender and checks the dialog's fields and the photo, both in place and full screen. It also
 * checks the call intents that phone fields start. On reopening, the photo must still appear after
 * its document is gone from the store. The other test drives DocumentService directly: it
 * downloads two documents, deletes them from the server and reads them back. It then checks a
 * reference without a token and a missing session.
 */
package com.dormevio.icon.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dormevio.icon.mobile.common.DocumentModel;
import com.dormevio.icon.mobile.common.DocumentReference;
import com.dormevio.icon.mobile.common.DocumentService;
import com.dormevio.icon.mobile.common.ImageFullScreenFragment;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;

import stubserver.Store;

public class OffenderInformationTest extends OffenderTestBase
{
    /**
     * Returns the bitmap the ImageView shows, or null while its drawable is absent or not a
     * BitmapDrawable. Returning null lets a wait poll it until the photo arrives.
     */
    private static Bitmap photo(View view, int id)
    {
        ImageView image = view.findViewById(id);
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** The selected offender's stored details, the photo (full screen too), a phone that dials, and the photo from the cache on a second open. */
    @Test
    public void detailsPhotoAndDialling()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        selectOffender("1000001", "DOE, JOHN");
        View view = openDialog(dashboard, R.id.action_offender_details, "offenderInformation").getView();
        assertEquals("1000001", text(view, R.id.offenderInformationNumberTextView));
        assertEquals("DOE, JOHN", text(view, R.id.offenderInformationNameTextView));
        assertEquals("478-12-3401", text(view, R.id.offenderInformationSSNTextView));
        assertEquals("1200 Grand Ave Apt 4", text(view, R.id.offenderInformationStreetTextView));
        assertEquals("Polk", text(view, R.id.offenderInformationCountyTextView));
        assertEquals("John Smith", text(view, R.id.offenderInformationPrimaryCaseManagerTextView));
        assertEquals("Field Services North", text(view, R.id.offenderInformationOffenderWorkUnitTextView));
        // This offender has no housing, so that section is hidden. The alerts section is compared
        // as the text of its TextViews joined by shown, leading space included.
        assertEquals(View.GONE, view.findViewById(R.id.offenderHousingInformationSection).getVisibility());
        assertEquals(" Safety: assaultive toward staff", shown(view.findViewById(R.id.offenderInformationAlertsSection)));
        int photo = R.id.offenderInformationOffenderPhotoImageView;
        waitFor("the photo", () -> photo(view, photo) != null);
        assertEquals(300, photo(view, photo).getWidth());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(view.findViewById(photo));
        ImageFullScreenFragment fullScreen = dialog(dashboard, "imageFullScreenFragment");
        assertEquals(24, photo(fullScreen.getView(), R.id.offenderPhotoImageView).getWidth());
        click(fullScreen.getView().findViewById(R.id.closeButton));

        click(view.findViewById(R.id.offenderInformationResidencePhoneNumberTextView));
        // Tapping the residence phone starts an ACTION_CALL intent whose data is the number as
        // displayed, prefixed with tel:.
        Intent call = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(515) 555-1001", call.getDataString());
        click(view.findViewById(6001));
        assertEquals("tel:5155550101,12", shadowOf(dashboard).getNextStartedActivity().getDataString());

        click(view.findViewById(R.id.closeButton));
        // With the photo's document removed from the store, the reopened dialog can only show its
        // photo of width 300 from what the first open cached.
        server.store().remove("documentsOffender", "documentToken", "offender-1000001-a");
        View again = openDialog(dashboard, R.id.action_offender_details, "offenderInformation").getView();
        assertEquals(300, photo(again, photo).getWidth());
    }

    /**
     * Each downloaded document is kept under its own token and served from there without the
     * server; no token, no answer; no session, no cache.
     */
    @Test
    public void documentCache()
    {
        DashboardActivity dashboard = logIn("jsmith", "Welcome1!");
        // The served bytes are decoded from the store's Base64 before each download, so the cached
        // copies can be compared against them after the store entries are gone.
        String[] tokens = {"offender-1000002-a", "offender-1000003-a"};
        List<byte[]> served = new ArrayList<>();
        List<DocumentModel> downloaded = new ArrayList<>();
        for (String token : tokens)
        {
            served.add(Base64.getDecoder().decode(Store.text(server.store().find("documentsOffender", "documentToken", token), "bytes")));
            // Both downloads add to the one list, so the wait below counts the two answers
            // together.
            new DocumentService(dashboard).getDocument(reference(token), downloaded::add);
        }
        waitFor("the downloads", () -> downloaded.size() == 2);
        for (String token : tokens)
        {
            // Deleting the documents from the store means any later answer must come from the
            // cache.
            server.store().remove("documentsOffender", "documentToken", token);
        }

        // Reading back in reverse order shows each token's entry is kept apart, rather than the
        // last download being returned. The assertions read cached right after the call, so the
        // test expects a cached answer to arrive before getDocument returns.
        for (int i = tokens.length - 1; i >= 0; i--)
        {
            List<DocumentModel> cached = new ArrayList<>();
            new DocumentService(dashboard).getDocument(reference(tokens[i]), cached::add);
            assertEquals(tokens[i], cached.get(0).documentToken);
            assertArrayEquals(served.get(i), cached.get(0).bytes);
        }
        // A reference with no token must never reach the callback; the lambda throws if it is
        // called.
        new DocumentService(dashboard).getDocument(new DocumentReference(), document -> {
            throw new AssertionError("a reference without a token was answered");
        });

        // Without a session the cache can't be opened: the caller is told to reauthenticate.
        utilityService().setMobileSession(null);
        try
        {
            // With the session cleared, getDocument is expected to throw
            // WebServiceCallFailedException flagged for reauthentication instead of answering.
            new DocumentService(dashboard).getDocument(reference(tokens[0]), document -> { });
            fail("the cache opened without a session");
        }
        catch (WebServiceCallFailedException e)
        {
            assertTrue(e.requiresReauthentication);
        }
    }

    /**
     * Builds a reference that carries only a token, the field these tests key the cache by.
     */
    private static DocumentReference reference(String token)
    {
        DocumentReference reference = new DocumentReference();
        reference.documentToken = token;
        return reference;
    }
}
