/*
 * A general EditText that carries settings parsed from XML and stores links to companion date,
 * time and phone boxes. The settings are a required flag, minimum and maximum length, date control
 * ids, a maximum date value, a time control id, a zip code flag and a country control id. Only the
 * maximum length changes how the widget behaves, by installing an input filter; the rest are kept
 * for getters. With linked date and time boxes it builds a combined string from their text, and it
 * reads the show-time flag from the linked date box.
 */
package com.dormevio.mobile.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dormevio.icon.mobile.R;

public class RequirableEditText extends EditText {

  private Boolean required = false;
  private Boolean validate;
  private Integer maxLength = null;
  private Integer minLength = null;
  private Integer maxDateControl = null;
  private Integer minDateControl = null;
  private Integer maxDateValue = -1;
  private Integer timeControl = null;
  private Boolean showTimeControl = false;
  private Integer countryControl=null;
  private Boolean zipCode=false;

  /**
   * Set after construction through setDate and setTime(RequirableEditText); null until then.
   */
  private RequirableEditText dateEditText = null;
  private RequirableEditText timeEditText = null;
  RequirableEditText dateBox;
  RequirableEditText timeBox;

  private IconPhoneBox phoneBox;

  public void setDate(RequirableEditText v) {
    dateEditText = v;
  }
  public void setTime(String t) {
    time = t;
  }
  /**
   * Written by setTime(String) and returned unchanged by getTime.
   */
  private String time = "";

  public void setTime(RequirableEditText v) {
    timeEditText = v;
  }

  private Boolean offenderBoxType=false;
  private Boolean validOffenderCode=false;

  public RequirableEditText(Context context) {
    super(context);
    initialize(context,null);
  }

  public RequirableEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  public RequirableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context, attrs);
  }

  /**
   * Without attributes every field keeps its declared default, including a null maxLength and a
   * null validate.
   */
  private void initialize(Context context, AttributeSet attributeSet) {
    if (attributeSet != null) {
      TypedArray attributes = context.obtainStyledAttributes(
        attributeSet, R.styleable.RequirableEditText
      );

      setRequired(
        attributes.getBoolean(
          6,false
        )
      );
      // Defaults to 0 when the attribute is missing; stored only, no filter is added.
      setMinLength(
              attributes.getInteger(
                      5,0
              )
      );
      // A filter is installed only when the attribute is present. Otherwise 0 is stored with no
      // filter, so input length stays unlimited, while an explicit 0 in XML installs a filter that
      // accepts no characters.
      if (attributes.hasValue(0)) {
        setMaxLength(
                attributes.getInteger(
                        0,0
                )
        );
      } else {
        maxLength = 0;
      }

      setMaxDateControl(
              attributes.getResourceId(
                      2,-1
              )
      );

      setMinDateControl(
          attributes.getResourceId(
                  4,-1
          )
      );

      setMaxDateValue(
              attributes.getInt(
                      3,-1
              )
      );

      setTimeControl(
              attributes.getResourceId(
                      8,-1
              )
      );

      // Runs inside the constructor, before setDate can link a box, so the flag always lands on
      // this box's own field.
      setShowTimeControl(
              attributes.getBoolean(
                      7,false
              )
      );
      setZipCode(
         attributes.getBoolean(
                 9,false
         )
      );

      // resource id of the country control
      setCountryControl(
              attributes.getResourceId(
                      1,-1
              )
      );

      attributes.recycle();
    }
  }

  private void setCountryControl(Integer countryControl) {
    this.countryControl=countryControl;
  }

  private void setMaxDateControl(Integer maxDateControl) {
    this.maxDateControl = maxDateControl;
  }

  private void setMaxDateValue(Integer maxDateValue) {
    this.maxDateValue = maxDateValue;
  }

  private void setMinDateControl(Integer minDateControll) {
    this.minDateControl = minDateControll;
  }

  /**
   * The flag is written on the linked date box, not this one, or on this box when no date box is
   * linked.
   */
  private void setShowTimeControl(Boolean showTimeControl) {
    // Writing the other box's private field is allowed because both objects are of this class.
    if(dateEditText!=null) {
      dateEditText.showTimeControl = showTimeControl;
    } else {
      this.showTimeControl = showTimeControl;
    }
  }

  private void setTimeControl(Integer timeControll ) {
    this.timeControl=timeControll;
  }

  private void setZipCode( Boolean zipCodeControll) {
    this.zipCode=zipCodeControll;
  }

  public Integer getCountryControl() {
    return countryControl;
  }

  /**
   * Uses the linked date box's text, not this box's own, and returns empty when no date box is
   * linked. With a time box the two texts are joined by a space and trimmed, so an empty time
   * leaves only the date text.
   */
  public String getDateAndTimeText(){
    if(dateEditText==null||dateEditText.getText()==null){
      return "";
    }
    else if(timeEditText!=null&&timeEditText.getText()!=null){
      return (dateEditText.getText().toString()+" "+timeEditText.getText().toString()).trim();
    }else{
      return dateEditText.getText().toString();
    }
  }

  public RequirableEditText getDateEditText() {
    return dateEditText;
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

  public Integer getMinLength() {
    return minLength;
  }

  public IconPhoneBox getPhoneBox(){
    return phoneBox;
  }

  public Boolean getRequired() {
    return required;
  }

  /**
   * Reads only the linked date box; returns null, never this box's own flag, when no box is
   * linked.
   */
  public Boolean getShowTimeControl() {
    if(dateEditText!=null) {
      return dateEditText.showTimeControl;
    }
    return null;
  }

  public String getTime() {
    return time;
  }

  public Integer getTimeControl() {
    return timeControl;
  }

  public RequirableEditText getTimeEditText() {
    return timeEditText;
  }

  public Boolean getValidate() {
    return validate;
  }

  public Boolean getZipCode() {
    return zipCode;
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
  }

  public void setEditTextStyle(Context context,int i) {
    if(i==-1){
      this.setTextAppearance(context,R.style.iconValue);
    }else{
      this.setTextAppearance(context,i);
      this.setTypeface(null,Typeface.NORMAL);
    }
  }

  /**
   * A real override, so every call through a View reference also swaps the hint color between the
   * normal and disabled resources.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Change the hint color when disabled
    setHintTextColor(
      getResources().getColor(
        enabled? R.color.hint : R.color.disabled_hint
      )
    );
  }

  /**
   * Replaces every existing input filter with one length filter; a null value throws on unboxing.
   */
  public void setMaxLength(Integer value) {
    maxLength = value;
    this.setFilters(new InputFilter[] { new InputFilter.LengthFilter(value) } );
  }

  public void setMinLength(Integer value) {
    minLength = value;
  }

  /**
   * The two offender flags are only stored and read back through isOffenderBoxType and
   * isValidOffenderCode.
   */
  public void setOffenderBoxType(Boolean offenderBoxType) {
    this.offenderBoxType = offenderBoxType;
  }

  public void setPhoneBox(IconPhoneBox phoneBox){
    this.phoneBox = phoneBox;
  }

  public void setRequired(Boolean required) {
    this.required = required;
  }

  public void setValidOffenderCode(Boolean validOffenderCode) {
    this.validOffenderCode = validOffenderCode;
  }

  /**
   * validate starts null rather than false until this is called.
   */
  public void setValidate(Boolean validate) {
    this.validate = validate;
  }

  public Boolean isOffenderBoxType() {
    return offenderBoxType;
  }

  public Boolean isValidOffenderCode() {
    return validOffenderCode;
  }
}
