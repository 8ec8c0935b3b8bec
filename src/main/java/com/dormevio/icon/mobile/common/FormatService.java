/*
 * Converts between text and values for the mobile screens and styles text views in place. Date
 * strings are parsed and printed with per-instance Joda formatters built from the shared pattern
 * constants. The two static SimpleDateFormat fields serve only the two-digit-year conversion.
 * Phone, name, currency and yes/no helpers turn model values into display strings. The color,
 * italic, underline and link helpers change a view's text color, alpha, paint skew or spans
 * directly.
 */
package com.dormevio.icon.mobile.common;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.chargeinformation.CaseManagerPhoneListModel;
import com.dormevio.mobile.layout.IconCheckBox;
import com.dormevio.mobile.layout.IconPhoneBox;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.mobile.layout.RequirableEditText;
import com.dormevio.mobile.layout.RequirableTextView;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/*
 * Keeps the formatting of things in one place.
 */
public class FormatService {

    /**
     * Parses two-digit years for convertTwoDayYearToFourDayYear. With the "yy" pattern,
     * SimpleDateFormat places the year within 80 years before and 20 years after the moment this
     * format was created.
     */
    private static final DateFormat informat = new SimpleDateFormat(
            "MM/dd/yy");
    /**
     * Prints the four-digit year form, so "03/04/21" parsed by informat comes back as
     * "03/04/2021".
     */
    private static final DateFormat outformat = new SimpleDateFormat(
            "MM/dd/yyyy");

    /**
     * Matches a 12-hour time with no leading zero on the hour, minutes 00 to 59, one optional
     * whitespace character and an am/pm marker. (?i) makes only the marker case-insensitive. For
     * example "9:05 PM" and "12:30am" match, while "09:05 PM" and "13:00 pm" do not.
     */
    private static final String TIME12HOURS_PATTERN = "(1[012]|[1-9]):[0-5][0-9](\\s)?(?i)(am|pm)";

    /**
     * Pattern strings for the Joda formatters below and for concatDateAndTime. hh is the 12-hour
     * clock hour and a is the AM/PM marker, so a value looks like "03/04/2021 02:30 PM".
     */
    public static final String dateString = "MM/dd/yyyy";
    private static final String dateTimeString = "MM/dd/yyyy hh:mm a";
    public static final String dateTimeSecondsString = "MM/dd/yyyy hh:mm:ss a";
    private static final String timeString = "hh:mm a";
    public static final String EMPTY_VALUE = "--";

    /**
     * Joda formatters are immutable, so each instance builds them once and reuses them for every
     * parse and print.
     */
    private DateTimeFormatter dateFormatter = DateTimeFormat
            .forPattern(FormatService.dateString);
    private DateTimeFormatter dateTimeFormat = DateTimeFormat
            .forPattern(FormatService.dateTimeString);
    private DateTimeFormatter timeFormat = DateTimeFormat.forPattern(FormatService.timeString);
    private DateTimeFormatter dateTimeSecondsFormat = DateTimeFormat
            .forPattern(FormatService.dateTimeSecondsString);

    /**
     * Parses a date string; an empty string gives null.
     */
    public DateTime formatDate(String date) {
        // A null argument throws NullPointerException here. Text not in MM/dd/yyyy form makes
        // parseDateTime throw IllegalArgumentException rather than return null.
        if (!date.equals("")) {
            DateTime result = dateFormatter.parseDateTime(date);
            return result;
        } else
            return null;
    }

    public DateTime formatDateTimeSeconds(String dateTimeSeconds) {
        // Same contract as formatDate(String) but expects seconds, as in "03/04/2021 02:30:15 PM".
        if (!dateTimeSeconds.equals("")) {
            DateTime result = dateTimeSecondsFormat.parseDateTime(dateTimeSeconds);
            return result;
        } else
            return null;
    }

    /**
     * Concatenate the name parts separated by spaces, with the title after a comma.
     */
    public String formatName(String lastName, String firstName, String middleName,
                             String suffix, String title) {
        // Each non-empty part is appended after a single space, so parts that are null or empty
        // leave no gap. Trace for ("Doe", "Jane", null, "Jr", "Dr"): "Doe", then "Doe Jane", then
        // "Doe Jane Jr", then the title step adds a space and ", Dr", giving "Doe Jane Jr , Dr".
        String fullName = "";

        if (lastName != null && lastName.length() > 0) {
            fullName = lastName;
        }

        if (firstName != null && firstName.length() > 0) {
            if (fullName.length() > 0) {
                fullName = fullName + " ";
            }
            fullName = fullName + firstName;
        }

        if (middleName != null && middleName.length() > 0) {
            if (fullName.length() > 0) {
                fullName = fullName + " ";
            }
            fullName = fullName + middleName;
        }

        if (suffix != null && suffix.length() > 0) {
            if (fullName.length() > 0) {
                fullName = fullName + " ";
            }
            fullName = fullName + suffix;
        }

        if (title != null && title.length() > 0) {
            if (fullName.length() > 0) {
                fullName = fullName + " ";
            }
            fullName = fullName + ", " + title;
        }

        // Trim removes whitespace carried in at the ends of the first or last part. With only a
        // title given, the result is ", Dr".
        fullName = fullName.trim();

        // All parts null or empty gives null, not an empty string.
        if (fullName.length() <= 0) {
            return null;
        }

        return fullName;
    }

    public DateTime formatDateAndTime(String date, String time) {
        // Both parts must be non-empty. They are joined with one space and parsed as MM/dd/yyyy
        // hh:mm a, so ("03/04/2021", "02:30 PM") gives 2:30 in the afternoon of March 4. Null
        // arguments throw NullPointerException, and a malformed time throws
        // IllegalArgumentException.
        if (!date.equals("") && !time.equals(""))
            return dateTimeFormat.parseDateTime(date + " " + time);
        else
            return null;
    }

    /**
     * Returns the reference key of the spinner's selected
     * domain-reference model, or null if there is none
     */
    public ReferenceKey formatReferenceKey(IconSpinner spinner) {
        if (spinner != null) {
            // The cast assumes the spinner holds DomainReferenceModel items; any other selected
            // item type throws ClassCastException. A spinner with no selection gives null.
            DomainReferenceModel domainReferenceModel = (DomainReferenceModel) spinner.getSelectedItem();
            if (domainReferenceModel != null) {
                return domainReferenceModel.referenceKey;
            }
        }
        return null;
    }

    /**
     * Returns the reference key of the spinner's selected
     * domain-reference-plus model, or null if there is none
     */
    public ReferenceKey formatReferenceKeyPlus(IconSpinner spinner) {
        if (spinner != null) {
            // Same as formatReferenceKey but for spinners filled with DomainReferencePlusModel
            // items.
            DomainReferencePlusModel domainReferencePlusModel = (DomainReferencePlusModel) spinner.getSelectedItem();
            if (domainReferencePlusModel != null) {
                return domainReferencePlusModel.referenceKey;
            }
        }
        return null;
    }

    /**
     * Takes phone number fields and formats it down to a string
     */
    public String formatPhoneNumber(IconPhoneBox phoneNumberBox) {
        // Delegates entirely to the phone box, which combines its own number and extension.
        return phoneNumberBox.getPhoneNumberAndExtensionFormatted();
    }

    public String formatPhoneNumber(String phoneNumber, String extension, Boolean international) {
        // Spaces become hyphens, "011-" is prefixed for international numbers, the extension is
        // added as " x" plus its text, and finally parentheses are stripped. Trace for ("(555)
        // 123-4567", "12", false): "(555)-123-4567", then "(555)-123-4567 x12", then "555-123-4567
        // x12". A null international flag throws NullPointerException on unboxing.
        String formattedNumber = phoneNumber.replaceAll(" ", "-");
        if (international) {
            formattedNumber = "011-".concat(formattedNumber);
        }
        // append the extension, then drop any parentheses
        return (!extension.equals("") ? formattedNumber.concat(" x").concat(extension) : formattedNumber).replaceAll("[\\()]", "");
    }

    public static void setBlackText(TextView textView) {
        // Full opacity is restored because the gray variants leave a view at 70% alpha.
        textView.setAlpha(1);
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.black));
    }

    public static void setBrownText(TextView textView) {
        textView.setAlpha(1);
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.brown));
    }

    /**
     * Only dims the whole compound view to 70% alpha; the label color is left unchanged. Nothing
     * happens when there is no label view.
     */
    private static void setGrayText(IconTextView iconTextView) {
        if (iconTextView.getLabelTextView() != null) {
            iconTextView.setAlpha(.70f);
        }
    }

    public static void setGrayText(TextView textView) {
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.gray));
        textView.setAlpha(.70f);
    }

    public void setItalicText(RequirableTextView textView) {
        // Simulates italics by skewing the paint by -0.25. clearFormattedText sets the skew back
        // to 0.
        textView.getPaint().setTextSkewX(0 - .25f);
    }

    public void setItalicText(TextView textView) {
        textView.getPaint().setTextSkewX(0 - .25f);
    }

    private static void setRedText(IconTextView iconTextView) {
        // Both the compound view and its label are reset to full opacity, undoing
        // setGrayText(IconTextView), before the label turns red.
        if (iconTextView.getLabelTextView() != null) {
            iconTextView.setAlpha(1);
            iconTextView.getLabelTextView().setAlpha(1);
            iconTextView.getLabelTextView().setTextColor(iconTextView.getContext().getResources().getColor(R.color.red));
        }
    }

    public static void setRedText(TextView textView) {
        textView.setAlpha(1);
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.red));
    }

    public static void setRequired(RequirableTextView requirableTextView, Boolean required) {
        // Only an explicit FALSE gives black text. Both true and null mark the field as required
        // in red.
        if (Boolean.FALSE.equals(required)) {
            setBlackText(requirableTextView);
            return;
        }
        requirableTextView.setAlpha(1);
        requirableTextView.setTextColor(requirableTextView.getContext().getResources().getColor(R.color.red));
    }

    public static void setBlackText(IconTextView iconTextView) {
        // Only the label is recolored; without a label view the call does nothing.
        if (iconTextView.getLabelTextView() != null) {
            iconTextView.setAlpha(1);
            iconTextView.getLabelTextView().setTextColor(iconTextView.getContext().getResources().getColor(R.color.black));
        }
    }

    public static void setBrownText(RequirableTextView textView) {
        textView.setAlpha(1);
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.brown));
    }

    public static void setBlackText(RequirableTextView requirableTextView) {
        requirableTextView.setAlpha(1);
        requirableTextView.setTextColor(requirableTextView.getContext().getResources().getColor(R.color.black));
    }

    public static void setGrayText(RequirableTextView requirableTextView) {
        requirableTextView.setTextColor(requirableTextView.getContext().getResources().getColor(R.color.gray));
        requirableTextView.setAlpha(.70f);
    }

    public static void setRedText(RequirableTextView requirableTextView) {
        requirableTextView.setAlpha(1);
        requirableTextView.setTextColor(requirableTextView.getContext().getResources().getColor(R.color.red));
    }

    public void setPermissionDeniedText(IconTextView iconTextView,
                                        Boolean isPermissionDenied) {
        // When permission is denied the label text is red. Otherwise the same text gets three
        // leading spaces and is dimmed. The view becomes visible in both cases, and a null flag
        // throws NullPointerException on unboxing.
        if (iconTextView != null) {
            if (isPermissionDenied) {
                iconTextView.getLabelTextView().setText("Permission Denied");
                setRedText(iconTextView);
            } else {
                iconTextView.getLabelTextView().setText("   Permission Denied");
                setGrayText(iconTextView);
            }
            iconTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter is named TextView, so the TextView.setText and TextView.setVisibility calls
     * below act on this instance, not on the class.
     */
    public void setPermissionDeniedText(TextView TextView,
                                        Boolean isPermissionDenied) {
        if (isPermissionDenied) {
            TextView.setText("Permission Denied");
            setRedText(TextView);
        } else {
            TextView.setText("   Permission Denied");
            setGrayText(TextView);
        }
        TextView.setVisibility(View.VISIBLE);
    }

    /**
     * Parses a date-and-time string; an empty or invalid string gives null.
     */
    public DateTime formatDateTime(String dateAndTime) {
        // Unlike formatDate(String), any parse failure is caught and turned into null, so callers
        // can pass user-typed text.
        if (!dateAndTime.equals("")) {
            DateTime result = null;
            try {
                result = dateTimeFormat.parseDateTime(dateAndTime);
            } catch (Exception e) {
                result = null;
            }
            return result;
        } else
            return null;
    }

    /**
     * Inverse of formatDateTime(String): prints as MM/dd/yyyy hh:mm a, with null passed through as
     * null.
     */
    public String formatDateTime(DateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        return dateTime.toString(dateTimeFormat);
    }

    /**
     * Prints with seconds, as in "03/04/2021 02:30:15 PM".
     */
    public String formatDateTimeSeconds(DateTime dateTime) {
        return dateTime.toString(dateTimeSecondsFormat);
    }

    public String formatDate(DateTime date) {
        if (date == null) {
            return null;
        }
        return date.toString(dateFormatter);
    }

    /**
     * Prints only the clock part, as in "02:30 PM"; a null date gives null.
     */
    public String formatTime(DateTime date) {
        if (date == null) {
            return null;
        }
        return date.toString(timeFormat);
    }

    /**
     * Parses only to test the text. Joda signals malformed text with IllegalArgumentException,
     * which becomes false here.
     */
    public Boolean isValidDateTime(String dateTimeString) {
        if (dateTimeString == null) {
            return false;
        }

        try {
            dateTimeFormat.parseDateTime(dateTimeString);
        } catch (IllegalArgumentException iae) {
            return false;
        }

        return true;
    }

    /**
     * Same test as isValidDateTime but against the pattern with seconds.
     */
    public Boolean isValidDateTimeSeconds(String dateTimeSecondsString) {
        if (dateTimeSecondsString == null) {
            return false;
        }

        try {
            dateTimeSecondsFormat.parseDateTime(dateTimeSecondsString);
        } catch (IllegalArgumentException iae) {
            return false;
        }

        return true;
    }

    /**
     * The second argument is passed to DateTimeFormat.forPattern, so it must be a Joda pattern
     * such as "MM/dd/yyyy". A new formatter is built on every call.
     */
    public String formatDateTime(DateTime dateTime, String timezone) {
        DateTimeFormatter dateTimeFormat = DateTimeFormat
                .forPattern(timezone);
        return dateTime.toString(dateTimeFormat);
    }

    /**
     * A null value counts as false and prints "No".
     */
    public String formatBoolean(Boolean value) {
        return formatBooleanValue(value) ? "Yes" : "No";
    }

    public Boolean formatBooleanValue(Boolean value) {
        return value != null && value;
    }

    /** Checks the box when the value is true; a null value counts as false. */
    public void setValue(Boolean value, IconCheckBox checkBox) {
        checkBox.setChecked(formatBooleanValue(value));
    }

    /**
     * Keeps only digits, so "(555) 123-4567" becomes "5551234567".
     */
    public String formatPhoneNumberBasic(String phoneNumberBasic) {
        return phoneNumberBasic.replaceAll("\\D", "");  // remove ANY non-numeric characters (including spaces!)
    }

    public String formatFullPhoneNumber(CaseManagerPhoneListModel model) {
        String fullPhoneNumber;

        // Pieces are appended in order: type abbreviation, " 011" when international, the number,
        // then " X " and the extension. For abbreviation "H", international, number "5551234567"
        // and extension "12", the result is "H 0115551234567 X 12".
        fullPhoneNumber = (model.phoneTypeAbbreviation != null ? model.phoneTypeAbbreviation : "");

        fullPhoneNumber += (model.phoneNoInternational ? " " + "011" : "");

        // The Spanned from the private overload is concatenated into a String, so only its
        // characters enter the result.
        fullPhoneNumber += (model.phoneNoBasic != null ? makeTextViewHyperlink(model.phoneNoBasic) : "");

        fullPhoneNumber += (model.phoneNoExt != null ? " " + "X " + model.phoneNoExt : "");

        return fullPhoneNumber;
    }

    /**
     * A null extension stays null; otherwise only digits remain, so "x 12" becomes "12".
     */
    public String formatPhoneNumberExtension(String phoneNumberExtension) {
        if (phoneNumberExtension != null) {
            return phoneNumberExtension.replaceAll("\\D", "");  // remove ANY non-numeric characters (including spaces!)
        }
        return null;
    }

    public String formatPositiveNegative(String positiveNegativeValue) {
        // Matching is exact and case-sensitive, so "p" or an empty code gives "--". A null code
        // throws NullPointerException in the switch.
        switch (positiveNegativeValue) {
            case "P":
                return "Positive";
            case "N":
                return "Negative";
            default:
                return EMPTY_VALUE;
        }
    }

    public String formatCurrency(BigDecimal value) {
        if (value == null)
            return null;
        // Formats with two decimals and no grouping, rounded half-even by DecimalFormat's default.
        // For example, 1234.5 gives "1234.50" and 0.125 gives "0.12".
        DecimalFormat currencyFormat = new DecimalFormat("0.00");
        return currencyFormat.format(value);
    }

    public String formatInteger(Integer value) {
        if (value == null)
            return null;
        return value.toString();
    }

    public BigDecimal formatCurrency(String valueString) {
        if (valueString == null || valueString.equalsIgnoreCase("")) {
            return null;
        }
        // Grouping commas are removed before parsing, so "1,234.50" gives 1234.50. Any other
        // non-numeric character, such as a currency sign, makes BigDecimal throw
        // NumberFormatException.
        valueString = valueString.replaceAll(",", "");
        return new BigDecimal(valueString);
    }

    public void setSmallHintTextSize(Integer times, EditText editText, String data) {
        // Wraps the hint in one small tag per step, so times 2 produces two nested small tags
        // around the data and each level shrinks the text further. Times 0 leaves the size
        // unchanged.
        StringBuilder startTagString = new StringBuilder();
        StringBuilder endTagString = new StringBuilder();
        for (int i = 0; i < times; i++) {
            startTagString.append("<small>");
            endTagString.append("</small>");
        }
        editText.setHint(Html.fromHtml(startTagString + data + endTagString));
    }


    public static void makeTextViewHyperlink(IconTextView iconTextView) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // Rebuilds the value text as a spannable with a URLSpan over its full length, so it is
        // drawn in link style. No movement method is set here.
        spannableStringBuilder.append(iconTextView.getValueTextView().getText());
        spannableStringBuilder.setSpan(new URLSpan("#"), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        iconTextView.getValueTextView().setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    public static void makeTextViewHyperlink(TextView iconTextView) {
        // Same as the IconTextView overload but applied to the TextView's own text.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(iconTextView.getText());
        spannableStringBuilder.setSpan(new URLSpan("#"), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        iconTextView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    private Spanned makeTextViewHyperlink(String phoneNumber) {
        // Wraps the number in underline and font-color tags and parses them into a Spanned.
        return Html.fromHtml("<u><FONT COLOR=\"#007AD2\">" + phoneNumber + "</font></u>");
    }

    public String stripOutBreak(String str) {
        // Removes only line-feed characters; carriage returns and other whitespace stay.
        return str.replace("\n", "");
    }

    public void setRequired(boolean required, RequirableTextView textView) {
        // Primitive-flag counterpart of setRequired(RequirableTextView, Boolean): true gives red,
        // false gives black, and there is no null case.
        if (required) {
            setRedText(textView);
        } else {
            setBlackText(textView);
        }
    }

    public void setRequired(boolean required, TextView textView) {
        if (required) {
            setRedText(textView);
        } else {
            setBlackText(textView);
        }
    }

    public void clearFormattedText(RequirableTextView textView) {
        // Undoes setItalicText and any bold style: skew back to 0, typeface style NORMAL, then
        // black text at full opacity.
        textView.getPaint().setTextSkewX(0);
        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
        this.setBlackText(textView);
    }

    public void clearFormattedText(TextView textView) {
        textView.getPaint().setTextSkewX(0);
        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
        this.setBlackText(textView);
    }

    public void createEmailLink(RequirableTextView requirableTextView, String emailAddress, String addName) {
        if (emailAddress != null) {
            // Builds an anchor with a mailto: target, and LinkMovementMethod makes the link
            // respond to taps. A null address leaves the view's text untouched.
            requirableTextView.setText(Html.fromHtml("<a href=\"mailto:" + emailAddress + "\">" + addName + "</a>"));
            requirableTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void createEmailLink(TextView textView, String emailAddress, String addName) {
        if (emailAddress != null) {
            textView.setText(Html.fromHtml("<a href=\"mailto:" + emailAddress + "\">" + addName + "</a>"));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setUnderlineText(RequirableTextView textView) {
        // Round-trips the current text through HTML. It is concatenated as plain characters inside
        // u tags, so spans already on the text are replaced by the underline.
        textView.setText(Html.fromHtml("<u>" + textView.getText() + "</u>"));
    }

    public void setUnderlineText(TextView textView) {
        textView.setText(Html.fromHtml("<u>" + textView.getText() + "</u>"));
    }

    public static boolean isValidTime(String time) {
        // An empty string counts as a valid time, and matches() requires the whole string to fit
        // TIME12HOURS_PATTERN. A null string throws NullPointerException.
        if (!time.equals("")) {
            return Pattern.compile(TIME12HOURS_PATTERN).matcher(time).matches();
        } else
            return true;
    }

    public static String convertTwoDayYearToFourDayYear(String dateStr) {
        // The shared informat is lenient by default, so out-of-range parts roll over. For example
        // "03/04/21" gives "03/04/2021", while "13/01/21" gives "01/01/2022". Empty or unparseable
        // input gives an empty string.
        if (!dateStr.equals("")) {
            try {
                return outformat.format(informat.parse(dateStr));
            } catch (ParseException e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Return the date-and-time text of the date control if it parses as a
     * date and time. Otherwise return null to indicate an invalid value.
     *
     * @param dateText Date control containing the date and time
     * @param timeText Time edittext; not read
     * @return the date and time string if it is valid,
     * <code>null</code> otherwise
     */
    public String concatDateAndTime(RequirableEditText dateText,
                                    RequirableEditText timeText) {
        // Starts empty, so a missing date control leaves "" and the parse below then returns null.
        String result = "";

        if (dateText != null && dateText.getText() != null) {
            result = dateText.getDateAndTimeText();
        }

        // Trims surrounding whitespace. If getDateAndTimeText returned null, the concatenation
        // turns it into "null", which fails the parse and yields null.
        result = (result + " ").trim();

        SimpleDateFormat sdf = new SimpleDateFormat(dateTimeString);
        // Non-lenient parsing rejects out-of-range fields instead of rolling them over, so
        // "13/01/2021 10:00 AM" returns null.
        sdf.setLenient(false);

        try {
            sdf.parse(result);
            return result;
        } catch (ParseException pe) {
            return null;
        }
    }
}
