/*
 * Inflates the app's real layouts inside a Robolectric activity and checks what the Icon widgets
 * make of their layout attributes: captions, the red colour for required fields, hints, maximum
 * length, which buttons show, and date limits. It also checks the messages that
 * ValidateService.validateFields and validZipCode produce from those widgets. setUp builds a new
 * activity and address form before every test. Other layouts are inflated only by the tests that
 * use them.
 */
package com.dormevio.mobile.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.ValidateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The form widgets inflated from the app's own layouts (aapt compiles only src/main/res), so every
 * attribute below is read through the numeric styleable indexes the widgets use.
 */
@RunWith(RobolectricTestRunner.class)
public class FormWidgetsTest {

    private Activity activity;
    /**
     * Re-inflated before every test, so values set in one test never carry over to the next.
     */
    private ViewGroup address;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        address = inflate(R.layout.coreoffenderinfo_addressinformation_addedit);
    }

    /**
     * Inflating with a null root leaves the views detached from any parent, which is enough for
     * reading and validating them.
     */
    private ViewGroup inflate(int layout) {
        return (ViewGroup) LayoutInflater.from(activity).inflate(layout, null);
    }

    /**
     * Returns the packed colour value that getCurrentTextColor is compared against.
     */
    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    @Test
    public void captionsComeFromTheLayoutAndAnEmptyCaptionIsHidden() {
        IconEditText address1 = address.findViewById(R.id.address1EditText);
        // Each widget shows its caption in its own place: in a caption text view, in the spinner's
        // R.id.textView child, as the check box's own text, or through getLabelCaption.
        assertEquals("Address 1", address1.getTextView().getText().toString());
        assertEquals(View.VISIBLE, address1.getTextView().getVisibility());
        IconSpinner country = address.findViewById(R.id.countrySpinner);
        assertEquals("Country", ((TextView) country.findViewById(R.id.textView)).getText().toString());
        IconDateBox start = address.findViewById(R.id.residencyStartDateEditText);
        assertEquals("Residency Start Date", start.getTextView().getText().toString());
        IconCheckBox homeless = address.findViewById(R.id.homelessCheckBox);
        assertEquals("Homeless", homeless.getCheckBox().getText().toString());
        IconTextView enteredBy = address.findViewById(R.id.enteredByTextView);
        assertEquals("Entered By", enteredBy.getLabelCaption());

        // The phone parts are IconEditTexts without a caption: theirs is hidden.
        IconPhoneBox phone = inflate(R.layout.coreoffenderinfo_employmentphone_addedit)
                .findViewById(R.id.phoneNumberPhoneBox);
        // The phone parts are checked through the second part, which has no caption in the layout.
        assertEquals(View.GONE, phone.getPhone2EditText().getTextView().getVisibility());
    }

    @Test
    public void requiredShowsTheCaptionInRed() {
        IconEditText address1 = address.findViewById(R.id.address1EditText);
        IconEditText address2 = address.findViewById(R.id.address2EditText);
        // The required Address 1 has a red caption and the optional Address 2 a black one. The two
        // spinners follow the same rule.
        assertEquals(color(R.color.red), address1.getTextView().getCurrentTextColor());
        assertEquals(color(R.color.black), address2.getTextView().getCurrentTextColor());

        IconSpinner country = address.findViewById(R.id.countrySpinner);
        IconSpinner cityState = address.findViewById(R.id.cityStateSpinner);
        assertEquals(color(R.color.red),
                ((TextView) country.findViewById(R.id.textView)).getCurrentTextColor());
        assertEquals(color(R.color.black),
                ((TextView) cityState.findViewById(R.id.textView)).getCurrentTextColor());
    }

    @Test
    public void hintIsShownInTheBoxAndNamesTheFieldInMessages() {
        IconEditText address1 = address.findViewById(R.id.address1EditText);
        // The same hint shows inside the box and supplies the field name used in validation
        // messages.
        assertEquals("Address 1", address1.getEditText().getHint().toString());
        IconDateBox start = address.findViewById(R.id.residencyStartDateEditText);
        assertEquals("Residency Start Date", start.getDateEditText().getHint().toString());
        IconSpinner country = address.findViewById(R.id.countrySpinner);
        assertEquals("Country", country.getHint());
    }

    @Test
    public void maxLengthCutsTheTextOff() {
        IconEditText zip = address.findViewById(R.id.zipCodeEditText);
        // The zip box takes at most 10 characters, so "12345-678901" (12 characters) is cut to
        // "12345-6789".
        zip.setValue("12345-678901");
        assertEquals("12345-6789", zip.getValue());
    }

    @Test
    public void buttonsShowOnlyWhereTheLayoutAsksForThem() {
        IconEditText zip = address.findViewById(R.id.zipCodeEditText);
        IconEditText address1 = address.findViewById(R.id.address1EditText);
        // A search button shows only where the layout asks for it, and neither box here shows
        // binoculars.
        assertEquals(View.VISIBLE, zip.getSearchButton().getVisibility());
        assertEquals(View.GONE, address1.getSearchButton().getVisibility());
        assertEquals(View.GONE, zip.getBinocularsButton().getVisibility());

        ViewGroup nonToxin = inflate(R.layout.securitystandards_nontoxin);
        IconDateBox start = nonToxin.findViewById(R.id.startDateEditText);
        IconDateBox end = nonToxin.findViewById(R.id.endDateEditText);
        // On the non-toxin layout only the end date has binoculars, the same button search() uses
        // in SecurityTestBase.
        assertEquals(View.GONE, start.getBinocularsButton().getVisibility());
        assertEquals(View.VISIBLE, end.getBinocularsButton().getVisibility());

        // IconOffenderBox shows both of its buttons unless the layout turns one off.
        IconOffenderBox offender = inflate(R.layout.offendersearch).findViewById(R.id.offenderNumberEditText);
        // The offender search layout turns off its search button and keeps the My Offenders
        // button.
        assertEquals(View.GONE, offender.findViewById(R.id.offenderSearchButton).getVisibility());
        assertEquals(View.VISIBLE, offender.findViewById(R.id.myOffendersButton).getVisibility());
    }

    @Test
    public void dateLimitsRefuseAStartAfterTheEnd() {
        ViewGroup nonToxin = inflate(R.layout.securitystandards_nontoxin);
        IconDateBox start = nonToxin.findViewById(R.id.startDateEditText);
        IconDateBox end = nonToxin.findViewById(R.id.endDateEditText);

        start.setDate("02/01/2020");
        // With the start one month after the end, both limits fail and each box reports its own
        // message.
        end.setDate("01/01/2020");
        assertEquals("Start Date must be less than End Date.\nEnd Date must be greater than Start Date.",
                ValidateService.validateFields(nonToxin));

        end.setDate("02/01/2020");
        // Equal dates pass, and validateFields then returns an empty string.
        assertEquals("", ValidateService.validateFields(nonToxin));
    }

    @Test
    public void validateFieldsRefusesEmptyRequiredFields() {
        // Messages are joined by newlines and name each field by its hint. Filling Address 1
        // leaves only Country.
        assertEquals("Country is required.\nAddress 1 is required.", ValidateService.validateFields(address));

        IconEditText address1 = address.findViewById(R.id.address1EditText);
        address1.setValue("1 Main St");
        assertEquals("Country is required.", ValidateService.validateFields(address));

        ViewGroup nonToxin = inflate(R.layout.securitystandards_nontoxin);
        // Empty date boxes that are required report one message each.
        assertEquals("Start Date is required.\nEnd Date is required.", ValidateService.validateFields(nonToxin));
    }

    @Test
    public void badZipCodeIsRefused() {
        // On the address and contact forms the fragment asks validZipCode of the zip box.
        IconEditText zip = address.findViewById(R.id.zipCodeEditText);
        assertTrue(zip.getShowZipCodeControl());
        zip.setValue("1234");
        // A four-digit zip is refused, ZIP+4 is accepted, and an empty box passes this check.
        assertFalse(ValidateService.validZipCode(zip));
        zip.setValue("12345-6789");
        assertTrue(ValidateService.validZipCode(zip));
        zip.setValue("");
        assertTrue(ValidateService.validZipCode(zip));

        // validateFields checks a RequirableEditText whose own app:zipCode is set; IconEditText
        // keeps its app:zipCode (and app:countryControl) to itself and does not pass them on.
        RequirableEditText box = new RequirableEditText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.zipCode, "true")
                .addAttribute(android.R.attr.maxLength, "10")
                .addAttribute(android.R.attr.hint, "Zip")
                .build());
        LinearLayout form = new LinearLayout(activity);
        form.addView(box);
        box.setText("1234");
        // The message names the box by its hint, "Zip".
        assertEquals("Zip is invalid.", ValidateService.validateFields(form));
        box.setText("12345");
        assertEquals("", ValidateService.validateFields(form));
    }
}
