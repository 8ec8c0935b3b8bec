/*
 * Compound Android input that combines an optional label, a date text box, an optional time text
 * box, and buttons that fill in the current moment or clear both boxes. The constructors call
 * initialize, which inflates the layout, wires the children and applies XML attributes. When the
 * widget comes from XML, onFinishInflate then hides unused parts and sizes the boxes. Clicks all
 * go to onClick, which opens a date or time picker dialog or writes values. Text writes funnel
 * into setDateTimeText(String, String): setDate and setTime each reread the other box, so both
 * boxes are written together.
 */
package com.dormevio.mobile.layout;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dormevio.icon.mobile.DashboardActivity;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;

public class IconDateBox extends LinearLayout implements View.OnClickListener {
    /**
     * Shared by all instances; formats today's date for the default button and both halves of a
     * DateTime in setDateTimeText.
     */
    private static FormatService formatService = new FormatService();
    /**
     * Alternative parsers for ShowTimePicker: "hh:mma" for 12-hour text with an AM/PM marker,
     * "HH:mm" for 24-hour text. Input is normalized first, so "02:05 pm" arrives as "02:05PM".
     */
    private static DateTimeParser[] parsers = {
            DateTimeFormat.forPattern("hh:mma").getParser(),
            DateTimeFormat.forPattern("HH:mm").getParser() };
    // Parse-only formatter accepting either 12-hour or 24-hour times.
    private static DateTimeFormatter formatter = new DateTimeFormatterBuilder().append(null, parsers).toFormatter();
    private ImageButton binocularsButton;
    private ImageButton clearButton;
    private ImageButton defaultButton;
    private LinearLayout dateBoxLinearLayout;
    /**
     * Also holds the show-time flag, the required flag and the min/max date settings; many getters
     * and setters here simply delegate to it.
     */
    private RequirableDateBox dateEditText;
    private LinearLayout innerLinearLayout;
    private RequirableTextView textView;
    /**
     * Several methods check this for null before writing to it.
     */
    private RequirableTimeBox timeEditText;
    private int hourOfDay;
    private int minuteOfHour;
    /**
     * When true, getShowTimeControl returns false whatever the date box says; setShowTimeControl
     * does not change this field.
     */
    private Boolean showTimeControl = false;
    /**
     * Only stored and returned through setTimePicker and getTimePicker; the dialogs below build
     * their own pickers.
     */
    private TimePicker theTimePicker = null;

    String dateAndTimeConcat = "";

    public IconDateBox(Context context) {
        super(context);
        initialize(context, null);
    }

    public IconDateBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public IconDateBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four listed, such as the label's, fall to default and do nothing.
        switch(view.getId()){
            case R.id.dateEditText:
                ShowDatePicker();
                break;
            case R.id.timeEditText:
                ShowTimePicker();
                break;
            case R.id.defaultButton:
                // Fires any OnClickListener set on this IconDateBox itself before the boxes
                // change.
                callOnClick();
                DateTime dateTime = new DateTime();
                // setDate keeps the current time text, which the block below replaces when time is
                // shown.
                setDate(formatService.formatDate(dateTime));

                dateEditText.requestFocus();

                if (timeEditText != null && getShowTimeControl()) {
                    // hour of day
                    int HOD = dateTime.getChronology().hourOfDay().get(dateTime.getMillis());
                    Integer displayableHourOfDay = HOD;

                    // minute of hour
                    Integer MOH = dateTime.getChronology().minuteOfHour().get(dateTime.getMillis());

                    // Converts 24-hour to 12-hour text; setAM of 1 selects PM. Hour 13 gives
                    // display 1, so 13:05 becomes "01:05 PM". Hour 12 stays 12 with PM. Hour 0
                    // becomes 12 with AM, so 00:07 becomes "12:07 AM".
                    int setAM = 0;
                    if(HOD >= 12)
                        setAM = 1;
                    if(HOD > 12)
                        displayableHourOfDay = HOD - 12;


                    if (displayableHourOfDay == 0)
                        displayableHourOfDay = 12;

                    // hh:mm followed by AM/PM
                    String timeString = (displayableHourOfDay < 10 ? "0":"") +displayableHourOfDay+":"+(MOH < 10 ? "0":"")+MOH+" "+(setAM == 1 ? "PM":"AM");
                    // setTime rereads the date box, which already holds the new date, so both
                    // boxes end up showing the current moment.
                    setTime(timeString);
                }

                break;
            case R.id.clearButton:
                callOnClick();

                // setDate("") keeps the old time text, so the time box is blanked separately.
                setDate("");
                if (timeEditText != null) {
                    setTime("");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sets the text value in the date edittext control.
     *
     * @param value The text value.
     */
    public void setDate(String value) {
        if (dateEditText == null) {
            return;
        }

        // The time text is carried along only when time is shown; otherwise "" is passed, and
        // setDateTimeText skips the time box anyway.
        String timeString = "";
        if (timeEditText != null && getShowTimeControl() && timeEditText.getText() != null) {
            timeString = timeEditText.getText().toString();
        }

        setDateTimeText(value, timeString);
    }

    /**
     * Sets the date time text.
     *
     * @param dateTime The joda datetime object.
     */
    public void setDateTimeText(DateTime dateTime) {
        // The date box gets formatService.formatDate output; the time box gets formatTime output
        // only when it exists and time is shown.
        if (getDate() != null) {
            String dateOnly = formatService.formatDate(dateTime);

            dateEditText.setText(dateOnly);
        }

        if (timeEditText == null) {
            return;
        }

        if (timeEditText != null && getShowTimeControl()) {
            String timeOnly = formatService.formatTime(dateTime);

            timeEditText.setText(timeOnly);
        }
    }

    /**
     * Sets the text value in the control.
     *
     * @param newDate The new date text value
     * @param newTime The new time text value
     */
    private void setDateTimeText(String newDate, String newTime) {
        // Single write point for both boxes; the time box is written only when it exists and the
        // time control is shown.
        if (getDate() != null) {
            dateEditText.setText(newDate);
        }

        if (timeEditText != null && getShowTimeControl()) {
            timeEditText.setText(newTime);
        }
    }

    /**
     * Sets the time text value.
     *
     * @param value The time text value.
     */
    private void setTime(String value) {
        if (timeEditText == null) {
            return;
        }

        // The current date text is reread and written back unchanged, so setDateTimeText can
        // update both boxes in one call.
        String dateString = "";
        if (dateEditText.getText() != null) {
            dateString = dateEditText.getText().toString();
        }

        setDateTimeText(dateString, value);
    }

    private void setDate(RequirableDateBox value) {
        // Must run before setTime(RequirableTimeBox), which hands the time box to this date box.
        dateEditText = value;
    }

    private void setTime(RequirableTimeBox value) {
        timeEditText = value;
        // dateEditText must already be assigned, otherwise this throws NullPointerException;
        // initialize calls setDate first for that reason.
        dateEditText.setTime(value);
    }

    public ImageButton getBinocularsButton() {
        return binocularsButton;
    }

    public String getDate() {
        // Returns "" rather than null when the box has no text object.
        if (dateEditText.getText() != null) {
            return dateEditText.getText().toString();
        } else {
            return "";
        }
    }

    public String getDateAndTimeText() {
        if (dateEditText != null) {
            // Comes from the date box, which was given the time box in setTime(RequirableTimeBox).
            return dateEditText.getDateAndTimeText();
        }

        return "";
    }

    public EditText getDateEditText() {
        return dateEditText;
    }

    public Boolean getDateRequired() {
        return dateEditText.getRequired();
    }

    public Integer getMaxDateControl() {
        return dateEditText.getMaxDateControl();
    }

    public Boolean getShowTimeControl() {
        // The local field takes precedence: true forces false; otherwise the date box's flag
        // decides.
        if (showTimeControl == true) {
            return false;
        }
        return dateEditText.getShowTimeControl();
    }

    public TextView getTextView() {
        return textView;
    }

    public String getTime() {
        // Returns "" when there is no time box or no text.
        if (timeEditText != null &&
                timeEditText.getText() != null) {
            return timeEditText.getText().toString();
        } else {
            return "";
        }
    }

    public EditText getTimeEditText() {
        return timeEditText;
    }

    public TimePicker getTimePicker() {
        return theTimePicker;
    }

    public void setTimePicker(TimePicker tp) {
        theTimePicker = tp;
    }

    public Boolean getTimeRequired() {
        // The flag lives on the time box and is set through setTimeBoxRequired.
        return timeEditText.getRequired();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);

        // 2 buttons in a horizontal orientation should already have the same width
        if (defaultButton.getWidth() == 0 || (defaultButton.getWidth() != clearButton.getWidth())) {
            // A zero width means the default button is not laid out or is hidden. That, unequal
            // button widths, or a visible time box stack the children vertically; nothing in this
            // method switches back to horizontal.
            dateBoxLinearLayout.setOrientation(VERTICAL);
        } else if (timeEditText.getVisibility() == View.VISIBLE) {
            dateBoxLinearLayout.setOrientation(VERTICAL);
        }
    }
    @Override
    public void onFinishInflate() {
        // Called after XML inflation, once the constructor has run. Hides the time box when time
        // is off and the label when its caption is empty, then sets the listeners again and sizes
        // the boxes.
        super.onFinishInflate();

        // Hide pieces of control as necessary.
        if (!getShowTimeControl()) {
            timeEditText.setVisibility(View.GONE);
        }

        if (textView != null && getLabelCaption().isEmpty()) {
            textView.setVisibility(View.GONE);
        }

        if (textView != null) {
            textView.setOnClickListener(this);
        }

        // setOnClickListener replaces the listener set in initialize, so this does not register
        // twice.
        dateEditText.setOnClickListener(this);
        defaultButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        if (timeEditText != null) {
            timeEditText.setOnClickListener(this);
        }

        // Done last so that measuring uses the text size and typeface already applied by
        // initialize.
        calculateLongestDateWidth();
    }

    public void setDateBoxRequired(Boolean value) {
        // Marks both the label and the date box; the time box is handled by setTimeBoxRequired.
        if (textView != null) {
            textView.setRequired(value);
        }

        if (dateEditText != null) {
            dateEditText.setRequired(value);
        }
    }

    public void setEditTextEms (int value) {
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        TextView textView = dateEditText;
        Resources resources = getResources();
        // Enabled uses R.color.hint and disabled uses R.color.disabled_hint; both boxes and the
        // default and clear buttons take the same state, while the binoculars button is left as
        // is.
        int hintColorId = value ? R.color.hint : R.color.disabled_hint;

        textView.setHintTextColor(resources.getColor(hintColorId));
        timeEditText.setHintTextColor(getResources().getColor(hintColorId));

        dateEditText.setEnabled(value);
        timeEditText.setEnabled(value);
        defaultButton.setEnabled(value);
        clearButton.setEnabled(value);
    }

    public void showDatePickerDialog (Context parentContext, EditText destEditText) {
        destEditText.requestFocus();
    }

    private void ShowDatePicker() {
        // Pre-selected date
        String theDateText = dateEditText.getText().toString();
        DateTime theDateTime = new DateTime();
        // Text that does not match MM/dd/yyyy leaves theDateTime at now, so the picker opens on
        // today.
        if (theDateText != null && theDateText.length() > 0) {
            DateTimeFormatter dtf = DateTimeFormat.forPattern("MM/dd/yyyy");
            try {
                theDateTime = dtf.parseDateTime(theDateText);
            } catch (IllegalArgumentException e) {
                // ignore, fall back to default
            }
        }

        int year = theDateTime.getChronology().year().get(theDateTime.getMillis());
        // Joda months run 1–12 and DatePicker months run 0–11, so March (3) becomes 2; the OK
        // handler adds the 1 back.
        int month = theDateTime.getChronology().monthOfYear().get(theDateTime.getMillis()) - 1;
        int day = theDateTime.getChronology().dayOfMonth().get(theDateTime.getMillis());

        // No OnDateSetListener is passed; the selection is read from datePicker in the
        // positive-button handler instead.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), AlertDialog.THEME_HOLO_DARK,
                null, year, month, day);

        final DatePickerDialog dialog = datePickerDialog;
        // Window features must be requested before the dialog is shown.
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(false);

        final DatePicker datePicker = datePickerDialog.getDatePicker();

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Consumes the first back-key event so back does not close the dialog; with taps
                // outside also ignored, only the buttons close it.
                if ((keyCode ==  KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                    return true;
                }
                return false;
            }
        });

        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog without touching either box.
                dialog.dismiss();
            }
        });

        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Fires the widget's own click listener, then writes the choice as zero-padded
                // MM/dd/yyyy through setDate, which keeps the time text. Month index 0 and day 5
                // yield "01/05/" followed by the year.
                callOnClick();
                IconDateBox.this.setDate(
                     (datePicker.getMonth() + 1 < 10 ? "0" : "") + (datePicker.getMonth() + 1) + "/"
                   + (datePicker.getDayOfMonth() < 10 ? "0" : "") + datePicker.getDayOfMonth() + "/"
                   + datePicker.getYear()
               );
            }
        });

        datePickerDialog.show();
    }

    private void ShowTimePicker() {
        // Pre-selected time
        String theTime = timeEditText.getText().toString().replace(" ", "").toUpperCase();
        DateTime theDateTime = new DateTime();
        if (theTime != null && theTime.length() > 0) {
            char lastChar = theTime.toCharArray()[theTime.length() - 1];
            // short form
            if (lastChar == 'A' || lastChar == 'P') {
                theTime = theTime.concat("M");
            }

            try {
                // Text that matches neither pattern leaves the picker at the current time.
                theDateTime = formatter.parseDateTime(theTime);
            } catch (IllegalArgumentException e) {
                // ignore, fall back to default
            }
        }

        // These locals shadow the fields of the same names.
        int hourOfDay = theDateTime.getChronology().hourOfDay().get(theDateTime.getMillis());
        int minuteOfHour = theDateTime.getChronology().minuteOfHour().get(theDateTime.getMillis());

        // The final false opens the dialog in 12-hour mode. onTimeSet still receives a 24-hour
        // value and converts it like the default button does: hour 0, minute 7 gives "12:07 AM",
        // and hour 15, minute 30 gives "03:30 PM".
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minutes) {
                        boolean amPmOn = false;
                        if(hour >= 12)
                            amPmOn = true;

                        if(hour > 12)
                            hour = hour - 12;

                        if (hour == 0)
                            hour = 12;


                        String hourText = String.format("%02d", hour);

                        String timeString = hourText +  ":" + String.format("%02d", minutes) + (amPmOn ? " PM" : " AM");

                        // setTime keeps the date text and replaces only the time.
                        IconDateBox.this.setTime(timeString);
                    }
                }, hourOfDay, minuteOfHour, false);

        timePickerDialog.setCancelable(true);
        // Tapping outside does not close it, but back cancels because the dialog is cancelable.
        timePickerDialog.setCanceledOnTouchOutside(false);

        timePickerDialog.show();
    }

    /**
     * Fixes each box's width to fit a long sample string. The text is measured with the box's own
     * size and typeface, rounded, and the padding is added; 180.4 px measured with 12 px padding
     * per side gives 204.
     */
    private void calculateLongestDateWidth() {
        String sample = "02/31/2222"; // get a long date.
        Paint dateEditTextPaint = new Paint();
        dateEditTextPaint.setTextSize(dateEditText.getTextSize());
        dateEditTextPaint.setTypeface(dateEditText.getTypeface());
        int wdSize  = Math.round(dateEditTextPaint.measureText(sample));

        dateEditText.setWidth(wdSize + dateEditText.getPaddingLeft() + dateEditText.getPaddingRight());

        // The time box is sized only when time is shown; otherwise it keeps its layout width.
        if (getShowTimeControl()) {
            sample = "02:22 PM"; // get a long time.
            Paint timeEditTextPaint = new Paint();
            timeEditTextPaint.setTextSize(timeEditText.getTextSize());
            timeEditTextPaint.setTypeface(timeEditText.getTypeface());
            wdSize = Math.round(timeEditTextPaint.measureText(sample));
            timeEditText.setWidth(wdSize + timeEditText.getPaddingLeft() + timeEditText.getPaddingRight());
        }
    }

    private DashboardActivity getActivity() {
        // Uses the context when it is a DashboardActivity, else unwraps one ContextWrapper level.
        // The cast throws ClassCastException if the context is not a ContextWrapper or neither
        // level is a DashboardActivity.
        Context context = getContext() instanceof DashboardActivity ? getContext() : ((ContextWrapper) getContext()).getBaseContext();

        return (DashboardActivity) context;
    }

    private String getLabelCaption() {
        // Returns "" when there is no label or text, which makes onFinishInflate hide the label.
        if (textView != null && textView.getText() != null) {
            return textView.getText().toString();
        }

        return "";
    }

    private void initialize(Context context, AttributeSet attrs) {

        // View.onDraw does not get called unless warranted. Lie about it.
        setWillNotDraw(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the icon_datebox layout under this view, so the findViewById calls below find
        // its children.
        inflater.inflate(R.layout.icon_datebox, this);
        dateBoxLinearLayout = (LinearLayout) findViewById(R.id.dateBoxLinearLayout);
        textView = (RequirableTextView) findViewById(R.id.textView);

        innerLinearLayout = (LinearLayout) findViewById(R.id.innerLinearLayout);
        // Must come before setTime(RequirableTimeBox) below, which passes the time box to
        // dateEditText.
        setDate((RequirableDateBox) findViewById(R.id.dateEditText));
        dateEditText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        defaultButton = (ImageButton) findViewById(R.id.defaultButton);
        clearButton = (ImageButton) findViewById(R.id.clearButton);
        binocularsButton = (ImageButton) findViewById(R.id.binocularsButton);

        setTime((RequirableTimeBox) findViewById(R.id.timeEditText));
        timeEditText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);

        // These listeners are set again in onFinishInflate; each call replaces the previous one.
        dateEditText.setOnClickListener(this);
        defaultButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        if (timeEditText != null) {
            timeEditText.setOnClickListener(this);
        }

        if(attrs != null) {
            // The numeric indices are positions in the IconDateBox styleable array; the -1 and
            // false defaults apply when an attribute is absent.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconDateBox);

            setTextViewStyle(context,
                    a.getResourceId(17, -1));
            setEditTextStyle(context,
                    a.getResourceId(8, -1));
            setHorizontalOrientation(a.getBoolean(9, true));

            // The caption comes from index 2 and falls back to index 10; it may still be null.
            String labelCaption = a.getString(2) == null ?
                    a.getString(10) :
                    a.getString(2);
            setLabelCaption(labelCaption);

            // Use the "required" attribute as a shortcut, if present.
            if (a.getBoolean(14, false)) {
                // The shortcut makes only the date required and leaves the time box optional.
                setDateBoxRequired(true);
                setTimeBoxRequired(false);
            } else {
                setDateBoxRequired(a.getBoolean(7, false));
                setTimeBoxRequired(a.getBoolean(18, false));
            }

            // Stored in the date box before setHint, which reads it to decide on the time hint.
            setShowTimeControl(a.getBoolean(16, false));

            setHint(a.getString(3));

            // -1 is passed on to the date box when these attributes are missing.
            setMaxDateControl(a.getResourceId(11, -1));
            setMinDateControl(a.getResourceId(13, -1));
            setMaxDateValue(a.getInt(12, -1));

            setShowBinocularsButton(a.getBoolean(15, false));

            setLayoutParams(
                    a.getLayoutDimension(0, -1),
                    a.getLayoutDimension(1, -1),
                    a.getLayoutDimension(5, -1)
            );

            // Returns the TypedArray to the framework; no attribute reads may follow.
            a.recycle();
        }

        // Hide the control altogether, if it's got no label.
        if (textView != null && textView.getVisibility() == GONE) {
            // A label that is already GONE here takes every input and button with it, so the
            // widget shows nothing.
            dateEditText.setVisibility(View.GONE);
            defaultButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            binocularsButton.setVisibility(View.GONE);
            timeEditText.setVisibility(View.GONE);
        }

    }

    private void setEditTextStyle(Context context, int value){
        // -1 means no style attribute, so the iconValue appearance is used; a supplied style is
        // applied and then forced to a normal typeface.
        if(value ==-1){
            dateEditText.setTextAppearance(context, R.style.iconValue);
        }
        else {
            dateEditText.setTextAppearance(context, value);
            dateEditText.setTypeface(null, Typeface.NORMAL);
        }
    }

    private void setHint(String value) {
        // A null hint from a missing attribute clears the date hint.
        dateEditText.setHint(value);

        if(getShowTimeControl()) {
            // A fixed English hint, set only when the time box is shown.
            timeEditText.setHint("Time");
        }
    }

    private void setHorizontalOrientation(Boolean value) {
        // initialize defaults this to horizontal; onDraw may later switch it to vertical.
        if(dateBoxLinearLayout !=null) {
            if(value) {
                dateBoxLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
            else {
                dateBoxLinearLayout.setOrientation(LinearLayout.VERTICAL);
            }
        }
    }

    private void setLabelCaption(String value) {
        if(textView !=null) {
            textView.setText(value);
        }
    }

    private void setLayoutParams(int width, int height, float weight) {
    }

    private void setMaxDateControl(Integer value) {
        dateEditText.setMaxDateControl(value);
    }

    private void setMaxDateValue(Integer value) {
        dateEditText.setMaxDateValue(value);
    }

    private void setMinDateControl(Integer value) {
        dateEditText.setMinDateControl(value);
    }

    private void setShowBinocularsButton(Boolean value) {
        if (binocularsButton != null) {
            // Only visibility is handled; no click listener is attached here.
            if (value) {
                binocularsButton.setVisibility(View.VISIBLE);
            } else {
                binocularsButton.setVisibility(View.GONE);
            }
        }
    }

    private void setShowTimeControl(Boolean value) {
        // Stores the flag in the date box, not in the showTimeControl field.
        dateEditText.setShowTimeControl(value);
    }

    private void setTextViewStyle(Context context, int value){
        // Works like setEditTextStyle, but with iconLabel as the default and a forced bold
        // typeface.
        if(value ==-1){
            textView.setTextAppearance(context, R.style.iconLabel);
        }
        else {
            textView.setTextAppearance(context, value);
            textView.setTypeface(null, Typeface.BOLD);
        }
    }

    private void setTimeBoxRequired(Boolean value) {
        if (timeEditText != null) {
            timeEditText.setRequired(value);
        }
    }
}
