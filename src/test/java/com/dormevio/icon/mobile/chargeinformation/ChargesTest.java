package com.dormevio.icon.mobile.chargeinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.icon.mobile.AppTestBase;
import com.dormevio.icon.mobile.DashboardActivity;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;
import com.dormevio.mobile.layout.IconCheckBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ChargesTest extends AppTestBase
{
    private DashboardActivity dashboard;
    private ListView list;

    private ChargesFragment openCharges()
    {
        dashboard = logIn("jsmith", "Welcome1!");
        selectOffender("1000001", "DOE, JOHN");
        ChargesFragment charges = (ChargesFragment) openScreen(dashboard, "Charges");
        waitFor("the charges", charges::isLoaded);
        list = charges.getView().findViewById(R.id.existingItemsListView);
        return charges;
    }

    /** The rows as the list shows them. */
    private List<View> rows()
    {
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private List<String> causeNumbers()
    {
        List<String> causeNumbers = new ArrayList<>();
        for (View row : rows()) {
            causeNumbers.add(((TextView) row.findViewById(R.id.causeTextView)).getText().toString());
        }
        return causeNumbers;
    }

    private static int position(IconSpinner spinner, String text)
    {
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            String name = item instanceof DomainReferenceModel ? ((DomainReferenceModel) item).name
                    : ((DomainValueStringAndDescriptionModel) item).description;
            if (text.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String value(View view, int id)
    {
        View found = view.findViewById(id);
        return (found instanceof IconTextView ? ((IconTextView) found).getValueTextView() : ((IconEditText) found).getEditText()).getText().toString();
    }

    @Test
    public void theChosenOrderOrdersTheActiveAndThenTheInactiveCharges()
    {
        ChargesFragment charges = openCharges();
        assertEquals(List.of("FECR-1187", "OWCR-0451", "AGCR-9876"), causeNumbers());
        View inactive = rows().get(2);
        assertEquals(View.VISIBLE, inactive.findViewById(R.id.inactiveHeaderTextView).getVisibility());
        assertEquals("Sentence Expired", ((TextView) inactive.findViewById(R.id.chargeEndReasonTextView)).getText().toString());
        assertEquals("08/30/2015", ((TextView) inactive.findViewById(R.id.tddSddDisplayTextView)).getText().toString());

        IconSpinner orderBy = charges.getView().findViewById(R.id.orderBylistSpinner);
        orderBy.setSelection(position(orderBy, "Offense Date"));
        waitFor("the charges by offense date", () -> causeNumbers().equals(List.of("OWCR-0451", "FECR-1187", "AGCR-9876")));
        orderBy.setSelection(position(orderBy, "Jurisdiction"));
        waitFor("the charges by jurisdiction", () -> causeNumbers().equals(List.of("FECR-1187", "OWCR-0451", "AGCR-9876")));
    }

    @Test
    public void aChargeShowsItsOwnStoredValuesAndATypeLoadsItsJurisdictions()
    {
        openCharges();
        list.performItemClick(null, 1, 1);
        ChargesAddEditFragment charge = dialog(dashboard, "addEdit");
        waitFor("the charge", charge::isLoaded);
        idle();
        View view = charge.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.formView).getVisibility());
        assertEquals("OWCR-0451", value(view, R.id.causeNumberEditText));
        // Pled down: the original code is not the convicting one.
        assertEquals("713.6A (2013)", selected(view, R.id.originalCrimeCodeSpinner));
        assertEquals("714.2(3) (2013)", selected(view, R.id.convictingCrimeCodeSpinner));
        assertEquals("Theft 2nd Degree", value(view, R.id.convictingDescriptionTextView));
        assertEquals("Polk County", selected(view, R.id.jurisdictionSpinner));
        assertEquals("05/03/2026", value(view, R.id.tentativeDischargeDateEditText));
        assertTrue(((IconCheckBox) view.findViewById(R.id.leadChargeCheckBox)).isChecked());
        assertEquals("Pled to the lesser offense.", value(view, R.id.commentsEditText));
        assertEquals("--", value(view, R.id.enhancedDescriptionTextView));

        IconSpinner types = view.findViewById(R.id.jurisdictionTypeSpinner);
        types.setSelection(position(types, "State"));
        IconSpinner jurisdictions = view.findViewById(R.id.jurisdictionSpinner);
        waitFor("the state jurisdictions", () -> position(jurisdictions, "Nebraska") == 2);
        assertEquals(1, position(jurisdictions, "Iowa"));
        assertEquals(3, jurisdictions.getCount());
    }

    private static String selected(View view, int spinner)
    {
        return ((DomainReferenceModel) ((IconSpinner) view.findViewById(spinner)).getSelectedItem()).name;
    }
}
