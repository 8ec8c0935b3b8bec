/*
 * An EditText for entering a date that stores settings read from XML and can be paired with a
 * RequirableTimeBox. The settings are a required flag, control ids for maximum and minimum dates,
 * a maximum date value, a time control id and a show-time flag, and they are returned by getters.
 * A paired time box gets the XML flag for the time box as its required state. Writing a DateTime
 * fills this box with the formatted date and, when time is shown, fills the time box with the
 * formatted time. Reading the combined text appends the time box's text.
 */
package com.dormevio.mobile.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;

import org.joda.time.DateTime;

public class RequirableDateBox extends EditText {

  private Boolean required = false;
  private Integer maxLength = null;
  private Integer minLength = null;
  private Integer maxDateControl = null;
  private Integer minDateControl = null;
  private Integer maxDateValue = -1;
  private Integer timeControl = null;
  private Boolean showTimeControl = false;
  /**
   * Static, so every instance shares it; used only by setDateTimeText.
   */
  private static FormatService formatService = new FormatService();

  private RequirableTimeBox timeEditText = null;
  /**
   * Kept so that a time box attached after initialize can still be marked required.
   */
  private Boolean timeBoxRequired = false;
  /**
   * If the XML flag for the time box was true, the attached box is marked required; a false flag
   * leaves the box's own setting untouched.
   */
  public void setTime(RequirableTimeBox v) {
    timeEditText = v;
    if (v != null && timeBoxRequired) {
      v.setRequired(true);
    }
  }
  private String time = "";

  public RequirableDateBox(Context context) {
    super(context);
    initialize(context,null);
  }

  public RequirableDateBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }
  public void setTime(String t) {
    time = t;
  }

  public RequirableDateBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context, attrs);
  }

  /**
   * Code-built boxes keep the field defaults, so their control ids read null, while an inflated
   * box without those attributes reads -1.
   */
  private void initialize(Context context, AttributeSet attributeSet) {
    if (attributeSet != null) {
      TypedArray attributes = context.obtainStyledAttributes(
        attributeSet, R.styleable.IconDateBox
      );

      setRequired(
        attributes.getBoolean(
          7,false
        )
      );

      // This is kept and forwarded to the time box when one is attached.
      setTimeBoxRequired(
          attributes.getBoolean(
                  18,false
          )
      );

      setMaxDateControl(
              attributes.getResourceId(
                      11,-1
              )
      );

      setMinDateControl(
          attributes.getResourceId(
                  13,-1
          )
      );

      // getInt with a default, so a missing attribute stores -1, the same value the field starts
      // with.
      setMaxDateValue(
              attributes.getInt(
                      12,-1
              )
      );

      setTimeControl(
              attributes.getResourceId(
                      19,-1
              )
      );

      setShowTimeControl(
          attributes.getBoolean(
                  16,false
          )
      );


      attributes.recycle();
    }
  }

  /**
   * Copies the flag to an attached time box in either direction. During initialize no box is
   * attached yet, so setTime(RequirableTimeBox) applies it later.
   */
  private void setTimeBoxRequired(Boolean dateTime) {
    timeBoxRequired = dateTime;
    if(timeEditText!=null){
      timeEditText.setRequired(dateTime);
    }
  }

  private void setTimeControl(Integer timeControl) {
    this.timeControl=timeControl;
  }


  /**
   * Method to get date and time text concatenated in one string
   * @return
   */
  public String getDateAndTimeText(){
    // Joins date text, a space and time text, then trims. Example: date "A" with empty time gives
    // "A " and then "A". With no time box only the date text is returned.
    if(getText()==null){
      return "";
    }
    else if(timeEditText!=null&&timeEditText.getText()!=null){
      return (getText().toString() + " " + timeEditText.getText().toString()).trim();
    }else{
      return getText().toString();
    }
  }

  public Integer getMaxDateControl() {
    return maxDateControl;
  }

  public Integer getMaxDateValue() {
    return maxDateValue;
  }

  public Integer getMaxLength() {
    return maxLength;
  }

  public Integer getMinDateControl() {
    return minDateControl;
  }

  public Boolean getRequired() {
    return required;
  }

  public Boolean getShowTimeControl() {
    return showTimeControl;
  }

  public Integer getTimeControl() {
    return timeControl;
  }

  public RequirableTimeBox getTimeEditText() {
    return timeEditText;
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
  }



  /**
   * Method to set date time accepts complete Date time object
   * @param dateTime
   */
  public void setDateTimeText(DateTime dateTime) {
    // The time box is written only when one is attached and showTimeControl is true; otherwise its
    // text stays as it was.
    if(getText()!=null){
      this.setText(formatService.formatDate(dateTime));
    }
    if(timeEditText!=null&&timeEditText!=null&&this.getShowTimeControl()){
      String timeValue=formatService.formatTime(dateTime);
      timeEditText.setText(timeValue);
    }
  }


  /**
   * -1 selects the default value appearance; any other id is applied, then the typeface is reset
   * to normal, overriding bold from that appearance.
   */
  public void setEditTextStyle(Context context,int i) {
    if(i==-1){
      this.setTextAppearance(context,R.style.iconValue);

    }else{
      this.setTextAppearance(context,i);
      this.setTypeface(null,Typeface.NORMAL);
    }

  }

  /**
   * The boxed parameter makes this an overload, not an override, of setEnabled(boolean), so only
   * calls passing a Boolean change the hint color.
   */
  public void setEnabled(Boolean enabled) {
    super.setEnabled(enabled);
    // Change the hint color when disabled
    setHintTextColor(
      getResources().getColor(
        enabled? R.color.hint : R.color.disabled_hint
      )
    );
  }

  /**
   * Unboxes and forwards, so a null argument throws.
   */
  public void setFocusable(Boolean focusable) {
    super.setFocusable(focusable.booleanValue());
  }

  public void setMaxDateControl(Integer componentId) {
    maxDateControl = componentId;
  }

  public void setMaxDateValue(Integer value) {
    maxDateValue = value;
  }

  /**
   * Replaces every existing input filter with one length filter; a null value throws on unboxing.
   */
  public void setMaxLength(Integer value) {
    maxLength = value;
    this.setFilters(new InputFilter[] { new InputFilter.LengthFilter(value) } );
  }

  public void setMinDateControl(Integer componentId) {
    minDateControl = componentId;
  }

  public void setRequired(Boolean required) {
    this.required = required;
  }

  /**
   * Behaves exactly like setRequired; both only store the flag.
   */
  public void setRequiredNoColorChange(Boolean required) {
    this.required = required;
  }

  public void setShowTimeControl(Boolean showTimeControl) {
    this.showTimeControl = showTimeControl;
  }

}
