/*
 * Checks the input controls of an Android form and builds the alert text shown to the user.
 * validateFields is the entry point: it passes the same ViewGroup to several collectors. Each
 * collector walks the group's touchable views, tints every failing control pink and returns those
 * controls. printList turns each returned list into lines of "hint + suffix" text. The lists are
 * then joined in a fixed order, phone-number messages from isValidPhoneNumber are added, and the
 * first failing control gets focus. The public single-field checks (validLength, validZipCode,
 * validOffenderCode) can be called on their own, and clearAlerts removes every tint the collectors
 * apply.
 */
package com.dormevio.icon.mobile.common;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.dormevio.icon.mobile.R;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconPhoneBox;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.RequirableDateBox;
import com.dormevio.mobile.layout.RequirableEditText;
import com.dormevio.mobile.layout.RequirableSpinner;
import com.dormevio.mobile.layout.RequirableTextView;
import com.dormevio.mobile.layout.RequirableTimeBox;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class ValidateService {
    /**
     * One FormatService instance is shared by every static method here; it converts date strings
     * to and from Joda DateTime values.
     */
    private static FormatService formatService = new FormatService();
    /**
     * Pattern that isValidDate parses with; input must start with month/day/year, such as
     * 03/15/2024.
     */
    private static final String dateFormat = "MM/dd/yyyy";
    final static String dateTimeSecondsFormat = "MM/dd/yyyy hh:mm:ss a";
    /**
     * Pixel margin subtracted from a control's top before scrolling, so a focused control sits 35
     * px below the scroll position instead of touching the top edge.
     */
    private static final Integer topControlValue = 35;

    /**
     * Tints only the background drawable, darkening it toward the pink resource colour;
     * setValidBackgroundColor overloads undo this with clearColorFilter.
     */
    private static void setInvalidBackgroundColor(IconEditText editText) {
        editText.getBackground().setColorFilter(editText.getContext().getResources().getColor(R.color.pink), PorterDuff.Mode.DARKEN);
    }

    private static void setValidBackgroundColor(RequirableDateBox requirableDateBox) {
        requirableDateBox.getBackground().clearColorFilter();
    }

    private static void setInvalidBackgroundColor(RequirableDateBox requirableDateBox) {
        requirableDateBox.getBackground().setColorFilter(requirableDateBox.getContext().getResources().getColor(R.color.pink), PorterDuff.Mode.DARKEN);
    }

    private static void setValidBackgroundColor(RequirableEditText requirableEditText) {
        requirableEditText.getBackground().clearColorFilter();
    }

    private static void setInvalidBackgroundColor(RequirableEditText requirableEditText) {
        requirableEditText.getBackground().setColorFilter(requirableEditText.getContext().getResources().getColor(R.color.pink), PorterDuff.Mode.DARKEN);
    }

    private static void setValidBackgroundColor(RequirableSpinner requirableEditText) {
        requirableEditText.getBackground().clearColorFilter();
    }

    /**
     * Spinners are tinted with MULTIPLY, while every other control uses DARKEN; clearing still
     * uses clearColorFilter.
     */
    private static void setInvalidBackgroundColor(RequirableSpinner requirableEditText) {
        requirableEditText.getBackground().setColorFilter(requirableEditText.getContext().getResources().getColor(R.color.pink), PorterDuff.Mode.MULTIPLY);
    }

    private static void setValidBackgroundColor(RequirableTimeBox requirableTimeBox) {
        requirableTimeBox.getBackground().clearColorFilter();
    }

    private static void setInvalidBackgroundColor(RequirableTimeBox requirableTimeBox) {
        requirableTimeBox.getBackground().setColorFilter(requirableTimeBox.getContext().getResources().getColor(R.color.pink), PorterDuff.Mode.DARKEN);
    }

    /**
     * Returns true for an empty string, so a blank field passes here and is reported only by the
     * required-field check. Any other text must parse under dateFormat.
     */
    private static boolean isValidDate(String date) {
        if (!date.equals("")) {
            try {
                // A new SimpleDateFormat is built on each call because SimpleDateFormat instances
                // keep mutable parse state and cannot be shared safely between threads.
                DateFormat df = new SimpleDateFormat(dateFormat);
                // Non-lenient parsing rejects impossible dates such as 02/30/2024 or 13/01/2024
                // instead of rolling them into the next month or year.
                df.setLenient(false);
                // parse(String) only needs a leading match, so "03/15/2024 10:30:00 AM" passes on
                // its date part. A two-digit year such as 03/15/24 also parses, as year 24.
                df.parse(date);
                return true;
            } catch (ParseException e) {
                return false;
            }
        } else return true;
    }

    /**
     * When the box shows a visible time field, the date and the time must both be filled or both
     * be empty, and the combined text must hold a valid date. Otherwise only the date text is
     * checked, and empty counts as valid.
     */
    private static boolean isValidDateControl(RequirableDateBox dateBox) {
        boolean validDateControl = false;
        // All three conditions are needed: a time control that is hidden, or a box that is not
        // visible, falls through to the date-only check.
        if (dateBox.getShowTimeControl() && dateBox.getVisibility() == View.VISIBLE && dateBox.getTimeEditText().getVisibility() == View.VISIBLE) {
            // This is an exclusive-or on emptiness. For example, date "03/15/2024" with an empty
            // time fails, and an empty date with time "10:00" fails as well.
            if ((!dateBox.getTimeEditText().getText().toString().equals("") && dateBox.getText().toString().equals(""))
                    || (dateBox.getTimeEditText().getText().toString().equals("") && !dateBox.getText().toString().equals(""))) {
                return false;
            }
            //if it is an invalid date not allowed
            if (!isValidDate(dateBox.getDateAndTimeText())) {
                return false;
            } else {
                validDateControl = true;
            }
        } else {
            // In date-only mode an empty date is accepted, and non-empty text must pass
            // isValidDate.
            if (!dateBox.getText().toString().equals("")) {
                if (!isValidDate(dateBox.getText().toString())) {
                    validDateControl = false;
                } else {
                    validDateControl = true;
                }
            } else validDateControl = true;
        }
        return validDateControl;
    }

    /**
     * Empty input is accepted so that optional zip fields pass. Non-empty input must be five
     * digits, optionally followed by a hyphen and four digits.
     */
    private static boolean isValidZipCode(String zipcode) {
        if (zipcode.length() > 0) {
            // "12345" and "12345-6789" match; "1234", "123456" and "12345-678" do not. The ^ and $
            // anchors together with matches() require the whole string to fit.
            final String zip5Regex = "^\\d{5}(-\\d{4})?$";
            java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(zip5Regex);
            java.util.regex.Matcher matcher = pattern.matcher(zipcode);
            return matcher.matches();

        } else {
            return true;
        }
    }

    /**
     * Despite the name, this needs the trimmed length to equal minimumLength exactly. With
     * minimumLength 7, " 12345 " trims to length 5 and fails, and so would a length of 8. As a
     * side effect it also tints or clears the field.
     */
    public static boolean validLength(RequirableEditText editText, Integer minimumLength) {
        boolean validLength = true;
        Integer valueLength = editText.getText().toString().trim().length();

        // equals compares the boxed Integer values; using != here would compare object identity.
        if (!(minimumLength.equals(valueLength))) {
            validLength = false;
            setInvalidBackgroundColor(editText);
        } else {
            validLength = true;
            setValidBackgroundColor(editText);
        }
        return validLength;
    }

    /**
     * Flags visible edit texts whose getZipCode() flag is set and whose non-empty text fails
     * isValidZipCode. The format is checked only when the country resolves to
     * Storage.usaCountryId.
     */
    private static List<Object> validateZipCodeControl(ViewGroup viewGroup) {
        List<Object> invalidZipCodeList = new ArrayList<Object>();
        for (View v : viewGroup.getTouchables()) {
            if (v instanceof RequirableEditText) {
                RequirableEditText zipcodeEditText = (RequirableEditText) v;
                if (zipcodeEditText.getVisibility() == View.VISIBLE) {
                    // A false flag means the field is not treated as a zip code, and the format
                    // check below is skipped.
                    Boolean isValidZipCode = zipcodeEditText.getZipCode();
                    RequirableEditText editText = (RequirableEditText) v;
                    String zipCode = editText.getText().toString();
                    // the zip code format is only checked for this country id
                    Integer countryCode = Storage.usaCountryId;
                    Integer countryControlId = editText.getCountryControl();
                    // A positive id names the spinner holding the country; a value of 0 or less
                    // means no link.
                    if (countryControlId > 0) {
                        IconSpinner iconSpinner = (IconSpinner) viewGroup.findViewById(countryControlId);
                        // A selected position of -1 means nothing is selected, so the default
                        // country is kept.
                        if (iconSpinner != null && iconSpinner.getSelectedItemPosition() >= 0) {
                            DomainReferenceModel domainReferenceModel = (DomainReferenceModel) iconSpinner.getSelectedItem();
                            // A selected item without a reference key also keeps the default, so
                            // only a real selection can turn the check off.
                            if (domainReferenceModel.referenceKey != null) {
                                countryCode = domainReferenceModel.referenceKey.id;
                            }
                        }
                    }
                    // For any other country, the zip text is accepted without a format check and
                    // is not tinted.
                    if (countryCode.equals(Storage.usaCountryId)) {
                        if (isValidZipCode && zipCode.length() > 0) {
                            if (!isValidZipCode(zipCode)) {
                                setInvalidBackgroundColor(editText);
                                invalidZipCodeList.add(editText);
                            }
                        }
                    }
                }
            }
        }
        return invalidZipCodeList;
    }

    /**
     * Standalone check for an IconEditText, with the same regex and outcomes as the
     * RequirableEditText overload. Empty or whitespace-only text counts as valid. It does not
     * change the field's tint.
     */
    public static boolean validZipCode(IconEditText editText) {
        boolean validZipCode = false;
        String zipCodeEditText = editText.getEditText().getText().toString().trim();

        // Text is already trimmed, so " " counts as empty and returns true.
        if (zipCodeEditText != null) {
            if (zipCodeEditText.length() == 0) {
                return true;
            }
        }

        // Fails fast when there are fewer than five characters, such as "1234", before running the
        // regex.
        if (!(zipCodeEditText.length() >= 5)) {
            return false;
        } else {

            // Same rule as zip5Regex in isValidZipCode, with [0-9] in place of \d.
            String zip5Regex = "^[0-9]{5}(-[0-9]{4})?$";
            validZipCode = zipCodeEditText.matches(zip5Regex);

            if (!validZipCode) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Same steps as the IconEditText overload, but it reads the text of the RequirableEditText
     * directly.
     */
    public static boolean validZipCode(RequirableEditText editText) {
        boolean validZipCode = false;
        String zipCodeEditText = editText.getText().toString().trim();

        if (zipCodeEditText != null) {
            if (zipCodeEditText.length() == 0) {
                return true;
            }
        }

        if (!(zipCodeEditText.length() >= 5)) {
            return false;
        } else {

            String zip5Regex = "^[0-9]{5}(-[0-9]{4})?$";
            validZipCode = zipCodeEditText.matches(zip5Regex);

            if (!validZipCode) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Accepts a trimmed length of 0 or 7, unless the companion text view reads "Permission
     * Denied". When showPermission is true, length 7 is the only accepted length. The field is
     * tinted or cleared to match the result.
     */
    public static boolean validOffenderCode(RequirableEditText editText, RequirableTextView textView, Boolean showPermission) {
        Integer offenderIdLength = editText.getText().toString().trim().length();
        String permissionDenied = textView.getText().toString().trim();

        boolean validOffenderCode = true;
        // With showPermission true, an empty field fails here, so it never reaches the length-0
        // acceptance below.
        if (showPermission && !offenderIdLength.equals(7)) {
            validOffenderCode = false;
        }
        if (validOffenderCode) {
            // Any length other than 0 or 7 fails; for example, a 6-character code is rejected.
            if (offenderIdLength.equals(0) || offenderIdLength.equals(7)) {
                // The text comparison is exact and case-sensitive, so "permission denied" would
                // not block the code.
                if (!permissionDenied.equals("Permission Denied")) {
                    validOffenderCode = true;
                } else {
                    validOffenderCode = false;
                }
            } else {
                validOffenderCode = false;
            }
        }

        // The tint is applied here, so every call leaves the field showing its latest result.
        if (validOffenderCode) {
            setValidBackgroundColor(editText);
        } else {
            setInvalidBackgroundColor(editText);
        }

        return validOffenderCode;
    }

    /**
     * Returns an empty string when nothing failed. Otherwise it returns newline-separated
     * messages, grouped in this order: required, offender, date format, length, max date, min
     * date, future date, zip, then phone. Every failing control is tinted, and the first one
     * receives focus.
     */
    public static String validateFields(ViewGroup viewGroup) {
        List<Object> requiredFieldsList = new ArrayList<Object>();
        List<Object> offenderIdFieldsList = new ArrayList<Object>();
        List<Object> checkDatesList = new ArrayList<Object>();
        List<Object> textBoxLengthList = new ArrayList<Object>();
        List<Object> maxDateControlList = new ArrayList<Object>();
        List<Object> minDateControlList = new ArrayList<Object>();
        List<Object> futureDateControlList = new ArrayList<Object>();
        List<Object> zipCodeControlList = new ArrayList<Object>();


        List<Object> allList = new ArrayList<Object>();

        String requiredFieldsMessage = "";
        String offenderIdMessage = "";
        String checkDatesMessage = "";
        String TextBoxLengthMessage = "";
        String maxDateControlMessage = "";
        String minDateControlMessage = "";
        String futureDateControlMessage = "";
        String zipCodeMessage = "";

        // The order matters. validateDateTimeFields can rewrite a valid date box's text to a
        // four-digit year before the max, min and future date checks read that text.
        requiredFieldsList.addAll(validateRequiredFields(viewGroup));
        offenderIdFieldsList.addAll(validateOffenderBoxFields(viewGroup));
        checkDatesList.addAll(validateDateTimeFields(viewGroup));
        textBoxLengthList.addAll(validateEditTextLength(viewGroup));
        maxDateControlList.addAll(validateMaxDateControl(viewGroup));
        minDateControlList.addAll(validateMinDateControl(viewGroup));
        futureDateControlList.addAll(validateFutureDate(viewGroup));
        zipCodeControlList.addAll(validateZipCodeControl(viewGroup));

        // Each call builds its block of text, or "" for an empty list, and tints the listed
        // controls again.
        requiredFieldsMessage = printList(requiredFieldsList, "RC", viewGroup);
        offenderIdMessage = printList(offenderIdFieldsList, "OC", viewGroup);
        checkDatesMessage = printList(checkDatesList, "DC", viewGroup);
        TextBoxLengthMessage = printList(textBoxLengthList, "MinL", viewGroup);
        maxDateControlMessage = printList(maxDateControlList, "MaxDC", viewGroup);
        minDateControlMessage = printList(minDateControlList, "MinDC", viewGroup);
        futureDateControlMessage = printList(futureDateControlList, "FD", viewGroup);
        zipCodeMessage = printList(zipCodeControlList, "Z", viewGroup);

        // allList collects the failing controls in message order. Its size before each addAll
        // tells whether an earlier block exists, and so whether a "\n" separator is needed.
        allList.addAll(requiredFieldsList);
        // Example: one required field and one bad offender code give "Name is required.\nOffender
        // ID is not a valid offender."; with no required failures, the offender block stands
        // alone.
        if (offenderIdFieldsList.size() > 0) {
            if (allList.size() > 0) {
                requiredFieldsMessage = requiredFieldsMessage + "\n" + offenderIdMessage;
            } else
                requiredFieldsMessage = offenderIdMessage;
        }
        allList.addAll(offenderIdFieldsList);

        if (checkDatesList.size() > 0) {
            if (allList.size() > 0) {
                requiredFieldsMessage = requiredFieldsMessage + "\n" + checkDatesMessage;
            } else
                requiredFieldsMessage = checkDatesMessage;
        }
        allList.addAll(checkDatesList);

        if (textBoxLengthList.size() > 0) {
            if (allList.size() > 0) {
                requiredFieldsMessage = requiredFieldsMessage + "\n" + TextBoxLengthMessage;
            } else
                requiredFieldsMessage = TextBoxLengthMessage;
        }
        allList.addAll(textBoxLengthList);

        if (maxDateControlList.size() > 0) {
            if (allList.size() > 0) {
                requiredFieldsMessage = requiredFieldsMessage + "\n" + maxDateControlMessage;
            } else
                requiredFieldsMessage = maxDateControlMessage;
        }
        allList.addAll(maxDateControlList);

        if (minDateControlList.size() > 0) {
            if (allList.size() > 0) {
                requiredFieldsMessage = requiredFieldsMessage + "\n" + minDateControlMessage;
            } else
                requiredFieldsMessage = minDateControlMessage;
        }
        allList.addAll(minDateControlList);

        if (futureDateControlList.size() > 0) {
            if (allList.size() > 0) {
                requiredFieldsMessage = requiredFieldsMessage + "\n" + futureDateControlMessage;
            } else
                requiredFieldsMessage = futureDateControlMessage;
        }
        allList.addAll(futureDateControlList);


        if (zipCodeControlList.size() > 0) {
            if (allList.size() > 0) {
                requiredFieldsMessage = requiredFieldsMessage + "\n" + zipCodeMessage;
            } else
                requiredFieldsMessage = zipCodeMessage;
        }
        allList.addAll(zipCodeControlList);


        //validate phone numbers
        Map<String, List<Object>> phoneNumberValidationMap = isValidPhoneNumber(viewGroup);
        // Phone errors come back as ready-made sentences under "AlertList" and as the failing part
        // controls under "AlertControlList", not through printList.
        String phoneNumberValidatonMessage = "";
        if (phoneNumberValidationMap != null) {
            if (phoneNumberValidationMap.size() > 0) {

                if (phoneNumberValidationMap.get("AlertList") != null) {
                    if (phoneNumberValidationMap.get("AlertList").size() > 0) {

                        if (allList.size() > 0) {//there is an error so append with \n
                            // Each phone message is appended after the text built so far, one "\n"
                            // before each message.
                            phoneNumberValidatonMessage = requiredFieldsMessage;
                            for (int i = 0; i < phoneNumberValidationMap.get("AlertList").size(); i++) {
                                phoneNumberValidatonMessage = phoneNumberValidatonMessage + "\n" + phoneNumberValidationMap.get("AlertList").get(i).toString();
                            }
                            requiredFieldsMessage = phoneNumberValidatonMessage;
                        } else {
                            // When no earlier block exists, the first phone message has no leading
                            // newline and the rest are joined with "\n".
                            List<Object> phoneNumberValidationMessagesList = phoneNumberValidationMap.get("AlertList");
                            if (phoneNumberValidationMessagesList != null && phoneNumberValidationMessagesList.size() > 0) {
                                for (int i = 0; i < phoneNumberValidationMessagesList.size(); i++) {
                                    if (i == 0) {
                                        phoneNumberValidatonMessage = phoneNumberValidationMessagesList.get(i).toString();
                                    } else {
                                        phoneNumberValidatonMessage = phoneNumberValidatonMessage + "\n" + phoneNumberValidationMessagesList.get(i).toString();
                                    }
                                }
                            }
                            requiredFieldsMessage = phoneNumberValidatonMessage;
                        }
                    }
                }
                // Phone part controls are added last, so they get focus only when no other
                // category failed.
                if (phoneNumberValidationMap.get("AlertControlList") != null) {
                    if (phoneNumberValidationMap.get("AlertControlList").size() > 0) {
                        allList.addAll(phoneNumberValidationMap.get("AlertControlList"));
                    }
                }
            }
        }
        // Focus goes to the first entry of allList, which is the first failing control of the
        // earliest failing category.
        setFocusToFirstControl(allList, viewGroup);
        // Callers can treat a non-empty result as a failed form and show the text as the alert.
        return requiredFieldsMessage;
    }

    /**
     * Lists visible offender-type edit texts that have the validate flag set and whose own
     * isValidOffenderCode() reports failure.
     */
    private static List<Object> validateOffenderBoxFields(ViewGroup viewGroup) {
        List<Object> invalidList = new ArrayList<Object>();

        for (View v : viewGroup.getTouchables()) {
            if (v instanceof RequirableEditText) {

                RequirableEditText editText = (RequirableEditText) v;
                // Fields without the offender type or validate flag are skipped, so their text
                // never reaches isValidOffenderCode.
                if (editText.isOffenderBoxType() && editText.getValidate()) {
                    if (!editText.isValidOffenderCode()) {
                        if (editText.getVisibility() == View.VISIBLE) {
                            setInvalidBackgroundColor(editText);
                            invalidList.add(editText);
                        }
                    }
                }
            }
        }
        return invalidList;
    }

    /**
     * Flags each visible control that is marked required and is empty, checking each supported
     * type in turn. Required-ness comes from each control's getRequired(); hidden required
     * controls never fail.
     */
    private static List<Object> validateRequiredFields(ViewGroup viewGroup) {
        List<Object> requiredFieldsList = new ArrayList<Object>();

        for (View v : viewGroup.getTouchables()) {
            if (v instanceof RequirableEditText) {
                RequirableEditText editText = (RequirableEditText) v;
                String editTextValue = "";
                // A null text is treated as "", so a required field with no text buffer still
                // fails.
                if (editText.getText() != null) {
                    editTextValue = editText.getText().toString();
                }
                if (editText.getRequired()) {
                    if (editText.getVisibility() == View.VISIBLE) {
                        if (editTextValue.equals("")) {
                            setInvalidBackgroundColor(editText);
                            requiredFieldsList.add(editText);
                        }
                    }
                }
            } else if (v instanceof RequirableDateBox) {
                String editTextValue = "";
                RequirableDateBox requirableDateBox = (RequirableDateBox) v;
                if (requirableDateBox.getText() != null) {
                    editTextValue = requirableDateBox.getText().toString();
                }
                if (requirableDateBox.getRequired()) {
                    if (requirableDateBox.getVisibility() == View.VISIBLE) {
                        if (editTextValue.equals("")) {
                            setInvalidBackgroundColor(requirableDateBox);
                            requiredFieldsList.add(requirableDateBox);
                        }
                    }
                }
            } else if (v instanceof RequirableTimeBox) {
                String editTextValue = "";
                RequirableTimeBox requirableTimeBox = (RequirableTimeBox) v;
                if (requirableTimeBox.getText() != null) {
                    editTextValue = requirableTimeBox.getText().toString();
                }
                if (requirableTimeBox.getRequired()) {
                    if (requirableTimeBox.getVisibility() == View.VISIBLE) {
                        if (editTextValue.equals("")) {
                            setInvalidBackgroundColor(requirableTimeBox);
                            requiredFieldsList.add(requirableTimeBox);
                        }
                    }
                }
            } else if (v instanceof RequirableSpinner) {
                RequirableSpinner requirableSpinner = (RequirableSpinner) v;
                if (requirableSpinner.getRequired()) {
                    if (requirableSpinner.getVisibility() == View.VISIBLE) {
                        // Position 0 and -1 (no selection) both count as empty, so the first
                        // adapter entry can never satisfy a required spinner.
                        if (requirableSpinner.getSelectedItemPosition() == 0 || requirableSpinner.getSelectedItemPosition() == -1) {
                            setInvalidBackgroundColor(requirableSpinner);
                            requiredFieldsList.add(requirableSpinner);
                        }
                    }
                }
            } else if (v instanceof IconPhoneBox) {
                // Phone boxes are checked part by part, but the box itself is what gets listed as
                // failing.
                IconPhoneBox phoneBox = (IconPhoneBox) v;
                // A box without a first part is skipped entirely.
                if (phoneBox.getPhone1EditText() == null) {
                    continue;
                }
                IconEditText phoneEditText = null;
                // The parts are tested in order 1, 2, 3, and only the first empty required part is
                // tinted. For example, if parts 2 and 3 are both empty and required, only part 2
                // turns pink.
                if (phoneBox.getPhone1EditText().getRequired() && phoneBox.getVisibility() == View.VISIBLE && phoneBox.getPhone1EditText().getValue().equals("")) {
                    phoneEditText = phoneBox.getPhone1EditText();
                } else if (phoneBox.getPhone2EditText().getRequired() && phoneBox.getVisibility() == View.VISIBLE && phoneBox.getPhone2EditText().getValue().equals("")) {
                    phoneEditText = phoneBox.getPhone2EditText();
                } else if (phoneBox.getPhone3EditText().getRequired() && phoneBox.getVisibility() == View.VISIBLE && phoneBox.getPhone3EditText().getValue().equals("")) {
                    phoneEditText = phoneBox.getPhone3EditText();
                }
                // the empty part is highlighted, the phone box itself is listed
                if (phoneEditText != null) {
                    setInvalidBackgroundColor(phoneEditText);
                    requiredFieldsList.add(phoneBox);
                }
            }
        }
        return requiredFieldsList;

    }

    /**
     * Flags visible date boxes of input type 20 with non-empty date-and-time text that fail
     * isValidDateControl. For valid boxes it rewrites the date text through FormatService.
     */
    private static List<Object> validateDateTimeFields(ViewGroup viewGroup) {
        List<Object> requirableDateBoxesList = new ArrayList<Object>();
        for (View v : viewGroup.getTouchables()) {
            if (v instanceof RequirableDateBox) {
                RequirableDateBox requirableDateBox = (RequirableDateBox) v;
                String requirableDateBoxText = "";
                Integer inputType = null;
                if (requirableDateBox != null) {
                    inputType = requirableDateBox.getInputType();
                    requirableDateBoxText = requirableDateBox.getDateAndTimeText();
                }

                // Empty boxes are skipped, since emptiness is handled by validateRequiredFields.
                if (requirableDateBox.getVisibility() == View.VISIBLE && requirableDateBoxText != null && !requirableDateBoxText.equals("") && inputType != null && inputType == 20) {

                    // Passing boxes are normalised here instead of being flagged, so this
                    // collector both validates and edits.
                    if (isValidDateControl(requirableDateBox)) {
                        //convert the date to 4 year first
                        String dateEditText = requirableDateBox.getText().toString();
                        if (!dateEditText.equals("")) {
                            if (isValidDate(dateEditText)) {
                                //try to convert the date
                                String convertedDate = FormatService.convertTwoDayYearToFourDayYear(dateEditText);
                                // The result of convertTwoDayYearToFourDayYear replaces the
                                // visible text, for example turning a two-digit year into a
                                // four-digit one, so later checks and the saved value see the full
                                // year.
                                requirableDateBox.setText(convertedDate);
                            } else {
                                // Text that fails isValidDate is written back unchanged.
                                requirableDateBox.setText(dateEditText);
                            }
                        }
                    } else {
                        setInvalidBackgroundColor(requirableDateBox);
                        requirableDateBoxesList.add(requirableDateBox);
                    }
                }
            }
        }
        return requirableDateBoxesList;

    }

    /**
     * Flags non-empty edit texts that are shorter than their getMinLength(). For example, with min
     * length 4, "abc" fails and "abcd" passes. Empty fields are left to the required check, and
     * the length is measured without trimming.
     */
    private static List<Object> validateEditTextLength(ViewGroup viewGroup) {
        List<Object> requirableEditTextList = new ArrayList<Object>();
        for (View v : viewGroup.getTouchables()) {
            if (v instanceof RequirableEditText) {
                RequirableEditText editText = (RequirableEditText) v;
                String editTextValue = "";
                Integer minLength = 0;
                if (editText != null) {
                    minLength = editText.getMinLength();
                    if (!editText.getText().toString().equals("")) {
                        editTextValue = editText.getText().toString();
                    }
                }
                // This check does not look at visibility, so a hidden field with short text can
                // also be flagged.
                if (!editTextValue.equals("")) {
                    if (!(editTextValue.length() >= minLength)) {
                        setInvalidBackgroundColor(editText);
                        requirableEditTextList.add(editText);
                    }
                }
            }
        }
        return requirableEditTextList;
    }

    /**
     * Flags a visible date box whose date is strictly after the date in its linked max-date
     * control. Both controls must be visible, and the linked control must hold a valid date. Equal
     * dates pass because isAfter is strict.
     */
    private static List<Object> validateMaxDateControl(ViewGroup viewGroup) {
        List<Object> invalidDateControlsList = new ArrayList<Object>();
        for (View v : viewGroup.getTouchables()) {
            if (v instanceof RequirableDateBox) {
                RequirableDateBox requirableDateBox = (RequirableDateBox) v;
                if (requirableDateBox.getVisibility() == View.VISIBLE) {
                    int inputType = requirableDateBox.getInputType();
                    Integer maxDateControlId = requirableDateBox.getMaxDateControl();
                    // The linked id must resolve to an IconDateBox in this group; otherwise the
                    // box is skipped.
                    View dateControlView = viewGroup.findViewById(maxDateControlId);
                    if (dateControlView instanceof IconDateBox) {
                        String maxDateControlText = "";
                        // Ids of 0 or less leave the text empty, which turns the comparison off
                        // below.
                        if (maxDateControlId > 0) {
                            maxDateControlText = ((IconDateBox) viewGroup.findViewById(maxDateControlId)).getDateAndTimeText();
                        }
                        // Only input type 20 boxes are compared.
                        if (inputType == 20) {
                            String validatingDateText = requirableDateBox.getDateAndTimeText();
                            if (validatingDateText != null) {
                                DateTime requirableDateBoxDate = null;
                                // An empty or unparsable own date leaves the DateTime null, and
                                // the null check further down then skips the comparison.
                                if (!validatingDateText.equals("") && isValidDate(validatingDateText)) {

                                    // The date and time are parsed together only when the time
                                    // control is shown; otherwise the string is read as a date
                                    // alone.
                                    if (requirableDateBox.getShowTimeControl() && !requirableDateBox.getTimeEditText().getText().equals("")) {
                                        requirableDateBoxDate = formatService.formatDateTime(validatingDateText);
                                    } else {
                                        requirableDateBoxDate = formatService.formatDate(validatingDateText);
                                    }
                                }

                                //validate maxdate control
                                if (!maxDateControlText.equals("")) {
                                    // The linked control is looked up again here; the comparison
                                    // happens only if it is visible.
                                    View maxDateControl = viewGroup.findViewById(maxDateControlId);
                                    if (maxDateControl.getVisibility() == View.VISIBLE) {
                                        if (isValidDate(maxDateControlText)) {
                                            IconDateBox origMaxDateControl = (IconDateBox) maxDateControl;
                                            DateTime maxDateControlDate = null;
                                            // The linked control is parsed with time only when it
                                            // shows a time control and its time is non-empty, so a
                                            // date-only max compares at date precision.
                                            if (origMaxDateControl.getShowTimeControl() && !origMaxDateControl.getTime().equals("")) {
                                                maxDateControlDate = formatService.formatDateTime(maxDateControlText);
                                            } else {
                                                maxDateControlDate = formatService.formatDate(maxDateControlText);
                                            }
                                            //check if the maxDateControl date is not null and also if the date is after
                                            //if the date is after then set invalid background color and add to the control to invalid list
                                            if (maxDateControlDate != null && requirableDateBoxDate != null) {
                                                // Example: the box holds 03/10/2024 and its max
                                                // control holds 03/05/2024; 03/10 is after 03/05, so
                                                // the box is flagged.
                                                if (requirableDateBoxDate.isAfter(maxDateControlDate)) {
                                                    setInvalidBackgroundColor(requirableDateBox);
                                                    invalidDateControlsList.add(requirableDateBox);
                                                }
                                            }
                                        }
                                    }
                                }
                                //End validating maxdatecontrol
                            }
                        }
                    }
                }
            }
        }
        return invalidDateControlsList;

    }

    /**
     * Flags visible input type 20 date boxes whose date is after today, when the box's
     * getMaxDateValue() is 0 or greater. A negative value turns the check off.
     */
    private static List<Object> validateFutureDate(ViewGroup viewGroup) {
        List<Object> invalidFutureDateControlsList = new ArrayList<Object>();
        for (View v : viewGroup.getTouchables()) {
            boolean containsIconDateBox = v instanceof IconDateBox;
            if (v instanceof RequirableDateBox) {
                RequirableDateBox requirableDateBox = (RequirableDateBox) v;
                if (requirableDateBox != null) {
                    if (requirableDateBox.getVisibility() == View.VISIBLE) {
                        if (requirableDateBox.getText() != null) {
                            if (!requirableDateBox.getText().toString().equals("")) {
                                int inputType = requirableDateBox.getInputType();
                                if (inputType == 20) {
                                    Integer maxDateValue = requirableDateBox.getMaxDateValue();
                                    boolean showTimeControl = requirableDateBox.getShowTimeControl();
                                    String dateText = null;


                                    // dateText stays null without a time control, which sends the
                                    // parse below down the date-only branch.
                                    if (showTimeControl) {
                                        dateText = requirableDateBox.getDateAndTimeText();
                                    }

                                    // A max date value of 0 or more turns the future-date rule on
                                    // for this box.
                                    if (maxDateValue >= 0) {
                                        DateTime requirableDateBoxDate = null;
                                        // The combined date and time is preferred when present;
                                        // otherwise only the date text is parsed.
                                        if (dateText != null && !dateText.equals("")) {
                                            if (isValidDate(dateText)) {
                                                requirableDateBoxDate = formatService.formatDateTime(dateText);
                                            }
                                        } else if (!requirableDateBox.getText().toString().equals("")) {
                                            if (isValidDate(requirableDateBox.getText().toString())) {
                                                String validDate = requirableDateBox.getText().toString();
                                                requirableDateBoxDate = formatService.formatDate(validDate);
                                            }
                                        }
                                        if (requirableDateBoxDate != null) {
                                            // Today is taken from the device clock in its default
                                            // time zone.
                                            DateTime today = new DateTime();
                                            DateTime convertedTodayDate = null;
                                            // A value of 0 round-trips today through
                                            // FormatService's date-time conversion; other
                                            // non-negative values use the date conversion. Today
                                            // is then compared at the precision that each
                                            // conversion keeps.
                                            if (maxDateValue.equals(0)) {
                                                convertedTodayDate = formatService.formatDateTime(
                                                        formatService.formatDateTime(today));
                                            } else {
                                                convertedTodayDate = formatService.formatDate(formatService.formatDate(today));
                                            }
                                            // Strictly after: a date equal to the converted today
                                            // passes, and a later one is flagged.
                                            if (requirableDateBoxDate.isAfter(convertedTodayDate)) {
                                                setInvalidBackgroundColor(requirableDateBox);
                                                invalidFutureDateControlsList.add(requirableDateBox);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        return invalidFutureDateControlsList;
    }

    /**
     * Mirrors validateMaxDateControl with the linked min-date control. The box is flagged when the
     * linked control's date is strictly after its own. For example, own 03/01/2024 with a min of
     * 03/05/2024 is flagged.
     */
    private static List<Object> validateMinDateControl(ViewGroup viewGroup) {
        List<Object> invalidDateControlsList = new ArrayList<Object>();
        for (View v : viewGroup.getTouchables()) {
            if (v instanceof RequirableDateBox) {
                RequirableDateBox requirableDateBox = (RequirableDateBox) v;
                if (requirableDateBox.getVisibility() == View.VISIBLE) {
                    int inputType = requirableDateBox.getInputType();
                    Integer minDateControlId = requirableDateBox.getMinDateControl();
                    View dateControlView = viewGroup.findViewById(minDateControlId);
                    if (dateControlView instanceof IconDateBox) {
                        String minDateControlText = "";
                        if (minDateControlId > 0) {
                            minDateControlText = ((IconDateBox) viewGroup.findViewById(minDateControlId)).getDateAndTimeText();
                        }
                        if (inputType == 20) {
                            String validatingDateText = requirableDateBox.getDateAndTimeText();
                            if (validatingDateText != null) {
                                DateTime requirableDateBoxDate = null;
                                if (!validatingDateText.equals("") && isValidDate(validatingDateText)) {

                                    if (requirableDateBox.getShowTimeControl() && !requirableDateBox.getTimeEditText().getText().equals("")) {
                                        requirableDateBoxDate = formatService.formatDateTime(validatingDateText);
                                    } else {
                                        requirableDateBoxDate = formatService.formatDate(validatingDateText);
                                    }
                                }

                                //validate mindate control
                                if (!minDateControlText.equals("")) {
                                    View minDateControl = viewGroup.findViewById(minDateControlId);
                                    if (minDateControl.getVisibility() == View.VISIBLE) {
                                        if (isValidDate(minDateControlText)) {
                                            IconDateBox origMinDateControl = (IconDateBox) minDateControl;
                                            DateTime minDateControlDate = null;
                                            if (origMinDateControl.getShowTimeControl() && !origMinDateControl.getTime().equals("")) {
                                                minDateControlDate = formatService.formatDateTime(minDateControlText);
                                            } else {
                                                minDateControlDate = formatService.formatDate(minDateControlText);
                                            }
                                            if (minDateControlDate != null && requirableDateBoxDate != null) {
                                                // Equal dates pass, because isAfter is strict.
                                                if (minDateControlDate.isAfter(requirableDateBoxDate)) {
                                                    setInvalidBackgroundColor(requirableDateBox);
                                                    invalidDateControlsList.add(requirableDateBox);
                                                }
                                            }
                                        }
                                    }
                                }
                                //end validate mindate control
                            }
                        }
                    }
                }
            }
        }
        return invalidDateControlsList;
    }

    /**
     * Gives focus to the given edit text and scrolls the addEditSection ScrollView so the field
     * sits topControlValue pixels below the top. A null edit text or a missing ScrollView is
     * ignored.
     */
    public static void setFocusToControl(EditText editText, ViewGroup viewGroup) {
        if (editText != null) {
            editText.requestFocusFromTouch();
            ScrollView sv = (ScrollView) viewGroup.findViewById(R.id.addEditSection);
            if (sv != null) {
                // Example: getTop() of 400 scrolls to y = 365. A top under 35 gives a negative y,
                // which ScrollView clamps to 0.
                sv.scrollTo(0, ((editText.getTop()) - topControlValue));
            }
        }
    }

    /**
     * Focuses the first entry, and scrolls to it when the group contains addEditSection. Only edit
     * texts, spinners and IconEditText entries are handled; any other first entry, such as a date
     * box, receives neither focus nor scrolling.
     */
    private static void setFocusToFirstControl(List<Object> listFields, ViewGroup viewGroup) {
        //first control
        if (listFields.size() > 0) {
            ScrollView sv = (ScrollView) viewGroup.findViewById(R.id.addEditSection);
            // Only index 0 is used, so the order of allList in validateFields decides which
            // control is shown.
            if (listFields.get(0) instanceof RequirableEditText) {
                RequirableEditText editText = (RequirableEditText) listFields.get(0);
                editText.requestFocusFromTouch();
                if (sv != null) {
                    sv.scrollTo(0, ((editText.getTop()) - topControlValue));
                }
            } else if (listFields.get(0) instanceof RequirableSpinner) {
                RequirableSpinner requirableSpinner = (RequirableSpinner) listFields.get(0);
                requirableSpinner.requestFocusFromTouch();
                if (sv != null) {
                    sv.scrollTo(0, ((requirableSpinner.getTop()) - topControlValue));
                }
            } else if (listFields.get(0) instanceof IconEditText) {
                IconEditText editText = (IconEditText) listFields.get(0);
                editText.requestFocusFromTouch();
                if (sv != null) {
                    sv.scrollTo(0, ((editText.getTop()) - topControlValue));
                }
            }
        }
    }

    /**
     * Clears the pink tint from every edit text, date box, time box and spinner among the group's
     * touchables. It is an instance method, unlike the static validators, so it needs a
     * ValidateService object.
     */
    public void clearAlerts(ViewGroup viewGroup) {
        for (View v : viewGroup.getTouchables()) {
            if (v instanceof RequirableEditText) {
                RequirableEditText editText = (RequirableEditText) v;
                setValidBackgroundColor(editText);
            }
            if (v instanceof RequirableDateBox) {
                RequirableDateBox requirableDateBox = (RequirableDateBox) v;
                setValidBackgroundColor(requirableDateBox);
            }
            if (v instanceof RequirableTimeBox) {
                RequirableTimeBox requirableTimeBox = (RequirableTimeBox) v;
                setValidBackgroundColor(requirableTimeBox);
            }
            if (v instanceof RequirableSpinner) {
                RequirableSpinner requirableSpinner = (RequirableSpinner) v;
                setValidBackgroundColor(requirableSpinner);
            }
        }
    }

    /**
     * Checks the phone box linked from each edit text. It collects readable error sentences and,
     * in parallel, the part controls to focus, both under fixed map keys read by validateFields.
     */
    private static Map<String, List<Object>> isValidPhoneNumber(ViewGroup viewGroup) {
        Map<String, List<Object>> phoneNumberValidationMap = new HashMap<String, List<Object>>();
        List<Object> phoneNumberErrorMessages = new ArrayList<Object>();
        List<Object> phoneNumberControls = new ArrayList<Object>();
        for (View v : viewGroup.getTouchables()) {
            if (v instanceof RequirableEditText) {
                RequirableEditText requirableEditText = (RequirableEditText) v;
                // Only edit texts that report a linked phone box take part; other edit texts are
                // ignored.
                if (requirableEditText.getPhoneBox() != null) {
                    IconPhoneBox phoneBox = null;
                    if (requirableEditText.getPhoneBox() != null) {
                        phoneBox = requirableEditText.getPhoneBox();
                    }
                    Boolean checkInternational = false;
                    // The three parts are read from each part's inner EditText, not from the
                    // wrapper.
                    String part1 = phoneBox.getPhone1EditText().getEditText().getText().toString();
                    String part2 = phoneBox.getPhone2EditText().getEditText().getText().toString();
                    String part3 = phoneBox.getPhone3EditText().getEditText().getText().toString();
                    Boolean isInternationalChecked = false;
                    // International mode applies only when the box has the checkbox, the box
                    // allows international numbers, and the checkbox is checked.
                    if (phoneBox.getInternationalCheckBox() != null) {
                        isInternationalChecked = phoneBox.getInternationalCheckBox().isChecked();
                        checkInternational = phoneBox.getInternationalApplicable();
                    }
                    // In international mode only part 1 is checked: it must not start with 0 or 1
                    // and must have at least 7 characters. For example, "0123456" produces the
                    // first-digit error and passes the length check.
                    if (checkInternational && isInternationalChecked && part1 != null && part1.length() > 0) {
                        String part1Digit = part1.substring(0, 1);
                        if (part1Digit.equals("0") || part1Digit.equals("1")) {
                            phoneNumberErrorMessages.add("The first digit of the " + phoneBox.getPhoneNumberHintForErrorMessage() + " cannot be a 0 or 1.");
                            phoneNumberControls.add(phoneBox.getPhone1EditText());
                        }
                        // A part 1 that starts with 0 and is also short adds two messages, and the
                        // same control is added twice.
                        if (part1.length() < 7) {
                            phoneNumberErrorMessages.add(phoneBox.getPhoneNumberHintForErrorMessage() + " length must be greater than or equal to 7.");
                            phoneNumberControls.add(phoneBox.getPhone1EditText());
                        }
                    } else if (!checkInternational || (checkInternational && !isInternationalChecked)) {
                        // Domestic rules run only when at least one part has text, so a fully
                        // empty optional number raises nothing here.
                        if (part1.length() > 0 || part2.length() > 0 || part3.length() > 0) {
                            if (part1.length() > 0) {
                                String part1Digit = part1.substring(0, 1);
                                if (part1Digit.equals("0") || part1Digit.equals("1")) {
                                    phoneNumberErrorMessages.add("The first digit of the " + phoneBox.getPhoneNumberHintForErrorMessage() + " cannot be a 0 or 1.");
                                    phoneNumberControls.add(phoneBox.getPhone1EditText());
                                }
                                // Domestic format is 3-3-4. For example, "555", "012", "3456"
                                // gives a single error, because part 2 starts with 0.
                                if (part1.length() != 3) {
                                    phoneNumberErrorMessages.add(phoneBox.getPhoneNumberHintForErrorMessage() + " Part #1 length must be 3.");
                                    phoneNumberControls.add(phoneBox.getPhone1EditText());
                                }
                            } else if (!phoneBox.getPhone1EditText().getRequired()) {
                                // An empty part 1, while other parts have text, adds an "is
                                // required." sentence when the part's getRequired() returns false.
                                phoneNumberErrorMessages.add(phoneBox.getPhoneNumberHintForErrorMessage() + " is required.");
                                phoneNumberControls.add(phoneBox.getPhone1EditText());
                            }
                            if (part2 != null && part2.length() > 0) {
                                String part2Digit = part2.substring(0, 1);
                                if (part2Digit.equals("0") || part2Digit.equals("1")) {
                                    phoneNumberErrorMessages.add("The first digit of the " + phoneBox.getPhoneNumberHintForErrorMessage() + " Part #2 cannot be a 0 or 1.");
                                    phoneNumberControls.add(phoneBox.getPhone2EditText());
                                }
                                if (part2.length() != 3) {
                                    phoneNumberErrorMessages.add(phoneBox.getPhoneNumberHintForErrorMessage() + " Part #2 length must be 3.");
                                    phoneNumberControls.add(phoneBox.getPhone2EditText());
                                }
                            } else if (!phoneBox.getPhone2EditText().getRequired()) {
                                phoneNumberErrorMessages.add(phoneBox.getPhoneNumberHintForErrorMessage() + " Part #2 is required.");
                                phoneNumberControls.add(phoneBox.getPhone2EditText());
                            }
                            if (part3 != null && part3.length() > 0) {
                                // Part 3 has only a length rule; its first digit is not checked.
                                if (part3.length() != 4) {
                                    phoneNumberErrorMessages.add(phoneBox.getPhoneNumberHintForErrorMessage() + " Part #3 length must be 4.");
                                    phoneNumberControls.add(phoneBox.getPhone3EditText());
                                }
                            } else if (!phoneBox.getPhone3EditText().getRequired()) {
                                phoneNumberErrorMessages.add(phoneBox.getPhoneNumberHintForErrorMessage() + " Part #3 is required.");
                                phoneNumberControls.add(phoneBox.getPhone3EditText());
                            }
                        }
                    }
                }
            }
            // The two keys are written on each loop pass with the same list objects, so the map is
            // empty only when the group has no touchables.
            phoneNumberValidationMap.put("AlertList", phoneNumberErrorMessages);
            phoneNumberValidationMap.put("AlertControlList", phoneNumberControls);
        }
        return phoneNumberValidationMap;
    }

    /**
     * Builds one line per listed control: its hint, or "Text Box" or "Spinner" when the hint is
     * missing or empty, followed by the suffix for messageType. Lines are joined with "\n", and
     * each listed control is tinted again.
     */
    private static String printList(List<Object> invalidListFields, String messageType, ViewGroup viewGroup) {
        String returnMessage = "";
        String messageTypeText = "";

        int invalidFieldsListCount = invalidListFields.size();

        // An unknown type code leaves the suffix empty, so only the hints are printed.
        switch (messageType) {
            case "RC":
                messageTypeText = " is required.";
                break;
            case "DC":
                messageTypeText = " is not a valid date.";
                break;
            case "OC":
                messageTypeText = " is not a valid offender.";
                break;
            case "MinL":
                messageTypeText = " is too short.";
                break;
            case "MaxDC":
                messageTypeText = " is too small.";
                break;
            case "MinDC":
                messageTypeText = " is too large.";
                break;
            case "FD":
                messageTypeText = " cannot be a future date.";
                break;
            case "Z":
                messageTypeText = " is invalid.";
                break;
        }
        // Entries of types not handled below add no text and no tint.
        for (int i = 0; i < invalidFieldsListCount; i++) {
            // The fallback is reset on each pass, so one control's hint never carries over to the
            // next.
            String hintText = "Text Box";
            if (invalidListFields.get(i) instanceof RequirableEditText) {
                RequirableEditText requirableEditText = (RequirableEditText) invalidListFields.get(i);
                if (requirableEditText != null) {
                    if (requirableEditText.getHint() != null) {
                        if (!requirableEditText.getHint().toString().equals("")) {
                            hintText = requirableEditText.getHint().toString();
                        }
                    }
                }
                setInvalidBackgroundColor(requirableEditText);
                // The first line has no leading newline; for example, two missing fields give
                // "Name is required.\nCity is required.".
                if (i == 0) {
                    returnMessage = returnMessage.concat(hintText + messageTypeText);
                } else {
                    returnMessage = returnMessage.concat("\n" + hintText + messageTypeText);
                }
            } else if (invalidListFields.get(i) instanceof RequirableDateBox) {
                RequirableDateBox requirableComboBox = (RequirableDateBox) invalidListFields.get(i);
                if (requirableComboBox != null) {
                    if (requirableComboBox.getHint() != null) {
                        if (!requirableComboBox.getHint().toString().equals("")) {
                            hintText = requirableComboBox.getHint().toString();
                        }
                    }
                }
                setInvalidBackgroundColor(requirableComboBox);
                // For the first date box only, MaxDC and MinDC replace the suffix with the linked
                // control's hint, as in "Start Date must be less than End Date.". Later lines in
                // this list keep the plain suffix.
                if (i == 0) {
                    String dateMessageTypeText = messageTypeText;
                    if (requirableComboBox != null) {
                        if (messageType.equals("MaxDC")) {
                            IconDateBox maxDateControl = (IconDateBox) viewGroup.findViewById(requirableComboBox.getMaxDateControl());
                            if (maxDateControl != null) {
                                dateMessageTypeText = " must be less than " + maxDateControl.getDateEditText().getHint().toString() + ".";
                            }
                        } else if (messageType.equals("MinDC")) {
                            IconDateBox minDateControl = (IconDateBox) viewGroup.findViewById(requirableComboBox.getMinDateControl());
                            if (minDateControl != null) {
                                dateMessageTypeText = " must be greater than " + minDateControl.getDateEditText().getHint().toString() + ".";
                            }
                        }
                    }
                    returnMessage = returnMessage.concat(hintText + dateMessageTypeText);
                } else {
                    returnMessage = returnMessage.concat("\n" + hintText + messageTypeText);
                }
            } else if (invalidListFields.get(i) instanceof RequirableTimeBox) {
                RequirableTimeBox requirableTimeBox = (RequirableTimeBox) invalidListFields.get(i);
                if (requirableTimeBox != null) {
                    if (requirableTimeBox.getHint() != null) {
                        if (!requirableTimeBox.getHint().toString().equals("")) {
                            hintText = requirableTimeBox.getHint().toString();
                        }
                    }
                }
                setInvalidBackgroundColor(requirableTimeBox);
                if (i == 0) {
                    returnMessage = returnMessage.concat(hintText + messageTypeText);
                } else {
                    returnMessage = returnMessage.concat("\n" + hintText + messageTypeText);
                }
            } else if (invalidListFields.get(i) instanceof RequirableSpinner) {
                RequirableSpinner requirableSpinner = (RequirableSpinner) invalidListFields.get(i);
                // Spinners use their own fallback word and getHint() value, which is compared
                // directly without toString.
                hintText = "Spinner";
                if (requirableSpinner != null) {
                    if (requirableSpinner.getHint() != null) {
                        if (!requirableSpinner.getHint().equals("")) {
                            hintText = requirableSpinner.getHint();
                        }
                    }
                }
                setInvalidBackgroundColor(requirableSpinner);
                if (i == 0) {
                    returnMessage = returnMessage.concat(hintText + messageTypeText);
                } else {
                    returnMessage = returnMessage.concat("\n" + hintText + messageTypeText);
                }
            }
        }
        return returnMessage;
    }


}
