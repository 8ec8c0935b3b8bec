/*
 * Opens the charges screen for one offender and checks the list's order, its inactive section and
 * one charge's edit form. spinnersSelectAsOnADevice returns true, so the picks on the order-by and
 * jurisdiction-type spinners select the way they do on a device, and the waits below depend on
 * that.
 */
package com.dormevio.icon.mobile.chargeinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.dormevio.icon.mobile.AppTestBase;
import com.dormevio.icon.mobile.R;
import com.dormevio.mobile.layout.IconCheckBox;
import com.dormevio.mobile.layout.IconSpinner;

import org.junit.Test;

import java.util.List;

public class ChargesTest extends AppTestBase
{
    @Override
    protected boolean spinnersSelectAsOnADevice()
    {
        return true;
    }

    /**
     * Set by openCharges and read by causeNumbers, so each test calls openCharges first.
     */
    private ListView list;

    private ChargesFragment openCharges()
    {
        ChargesFragment charges = openForOffender("Charges", "1000001", "DOE, JOHN");
        list = charges.getView().findViewById(R.id.existingItemsListView);
        return charges;
    }

    private List<String> causeNumbers()
    {
        return column(list, R.id.causeTextView);
    }

    @Test
    public void theChosenOrderOrdersTheActiveAndThenTheInactiveCharges()
    {
        ChargesFragment charges = openCharges();
        // The default order lists the two active charges before the inactive one. The inactive
        // charge sits last at row 2 and carries the inactive header, its end reason and its date.
        assertEquals(List.of("FECR-1187", "OWCR-0451", "AGCR-9876"), causeNumbers());
        View inactive = row(list, 2);
        assertEquals(View.VISIBLE, inactive.findViewById(R.id.inactiveHeaderTextView).getVisibility());
        assertEquals("Sentence Expired", text(inactive, R.id.chargeEndReasonTextView));
        assertEquals("08/30/2015", text(inactive, R.id.tddSddDisplayTextView));

        pick(charges.getView(), R.id.orderBylistSpinner, "Offense Date");
        // Each pick re-orders only the active charges; the inactive charge stays last under both
        // orders.
        waitFor("the charges by offense date", () -> causeNumbers().equals(List.of("OWCR-0451", "FECR-1187", "AGCR-9876")));
        pick(charges.getView(), R.id.orderBylistSpinner, "Jurisdiction");
        waitFor("the charges by jurisdiction", () -> causeNumbers().equals(List.of("FECR-1187", "OWCR-0451", "AGCR-9876")));
    }

    @Test
    public void aChargeShowsItsOwnStoredValuesAndATypeLoadsItsJurisdictions()
    {
        openCharges();
        // Position 1 is the second cause number in the default order; clicking it opens that
        // charge's edit form.
        list.performItemClick(null, 1, 1);
        View view = form();
        idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.formView).getVisibility());
        assertEquals("OWCR-0451", text(view, R.id.causeNumberEditText));
        // Pled down: the original code is not the convicting one.
        assertEquals("713.6A (2013)", selected(view, R.id.originalCrimeCodeSpinner));
        assertEquals("714.2(3) (2013)", selected(view, R.id.convictingCrimeCodeSpinner));
        assertEquals("Theft 2nd Degree", text(view, R.id.convictingDescriptionTextView));
        assertEquals("Polk County", selected(view, R.id.jurisdictionSpinner));
        assertEquals("05/03/2026", text(view, R.id.tentativeDischargeDateEditText));
        assertTrue(((IconCheckBox) view.findViewById(R.id.leadChargeCheckBox)).isChecked());
        assertEquals("Pled to the lesser offense.", text(view, R.id.commentsEditText));
        // An empty enhanced description is shown as "--".
        assertEquals("--", text(view, R.id.enhancedDescriptionTextView));

        pick(view, R.id.jurisdictionTypeSpinner, "State");
        // Picking the State type replaces the jurisdiction choices. The wait ends when Nebraska is
        // at index 2, and with Iowa at index 1 and a count of three, index 0 holds one other
        // entry.
        waitFor("the state jurisdictions", () -> entries(view, R.id.jurisdictionSpinner).indexOf("Nebraska") == 2);
        assertEquals(1, entries(view, R.id.jurisdictionSpinner).indexOf("Iowa"));
        assertEquals(3, ((IconSpinner) view.findViewById(R.id.jurisdictionSpinner)).getCount());
    }
}
