/*
 * A TextView label that keeps a required flag. Each time the flag is set, from XML or later, it
 * calls one of two FormatService text helpers on this view.
 */
package com.dormevio.mobile.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;

public class RequirableTextView extends TextView {

  private Boolean required = false;
  private String labelCaption = "";

  /**
   * Skips setRequired, so no FormatService helper runs until it is called.
   */
  public RequirableTextView(Context context) {
    super(context);
  }

  public RequirableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray attributes = context.obtainStyledAttributes(
      attrs, R.styleable.RequirableTextView
    );
    setRequired(
      attributes.getBoolean(
        0,false
      )
    );
    attributes.recycle();
  }

  public RequirableTextView(Context context, AttributeSet attrs, int defStyleAttrs) {
    super(context, attrs, defStyleAttrs);
    TypedArray attributes = context.obtainStyledAttributes(
      attrs, R.styleable.RequirableTextView
    );
    setRequired(
      attributes.getBoolean(
        0,false
      )
    );
    attributes.recycle();
  }

  public Boolean getRequired() {
    return required;
  }

  @Override
  public void setEllipsize(TextUtils.TruncateAt Ellipsize){
    super.setEllipsize(Ellipsize);
  }

  /**
   * Runs on every call, including from the XML constructors, so the helper for false is applied
   * even to labels that were never required; a null argument throws on unboxing.
   */
  public void setRequired(Boolean required) {
    this.required = required;
    if (this.required) {
      FormatService.setRedText(this);
    } else {
      FormatService.setBlackText(this);
    }
  }

  @Override
  public void setSingleLine(boolean singleLine){
    super.setSingleLine(singleLine);
  }


  /**
   * -1 picks the default label appearance; any other id is applied, then the text is forced bold.
   */
  public void setTextViewStyle(Context context,int i) {
    if(i==-1){
      this.setTextAppearance(context,R.style.iconLabel);

    }else{
      this.setTextAppearance(context,i);
      this.setTypeface(null,Typeface.BOLD);
    }

  }

  /**
   * Only sets the ellipsize mode; no text appearance resource is applied.
   */
  public void setValueTextAppearance(TextUtils.TruncateAt Ellipsize){
    this.setEllipsize(Ellipsize);
  }
}
