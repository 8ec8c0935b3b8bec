/*
 * A Spinner that keeps a required flag and a hint string read from XML, and lowers its alpha when
 * disabled through its Boolean setter.
 */
package com.dormevio.mobile.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.dormevio.icon.mobile.R;

public class RequirableSpinner extends Spinner {

  private Boolean required = false;
  private String hint = "";

  /**
   * Reads no attributes, so required stays false and hint stays empty.
   */
  public RequirableSpinner(Context context) {
    super(context);
  }

  public RequirableSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray attributes = context.obtainStyledAttributes(
      attrs, R.styleable.RequirableSpinner
    );

    setRequired(
      attributes.getBoolean(
        1,false
      )
    );
    // getString returns null when the attribute is absent; getHint turns null or empty into a
    // fixed fallback.
    setHint(
            attributes.getString(
                    0
            )
    );

    attributes.recycle();
  }

  public RequirableSpinner(Context context, AttributeSet attrs, int defStyleAttrs) {
    super(context, attrs, defStyleAttrs);

    TypedArray attributes = context.obtainStyledAttributes(
      attrs, R.styleable.RequirableSpinner
    );

    setRequired(
      attributes.getBoolean(
        1,false
      )
    );
    setHint(
            attributes.getString(
                    0
            )
    );

    attributes.recycle();
  }

  /**
   * Example: a null or empty hint returns "Spinner", while "Pick one" is returned as is.
   */
  public String getHint() {
    return hint!=null&&!hint.equals("")?hint:"Spinner";
  }

  public Boolean getRequired() {
    return required;
  }

  /**
   * The boxed parameter makes this an overload of setEnabled(boolean), so only Boolean arguments
   * change alpha, to 1.0 when enabled and 0.7 when disabled.
   */
  public void setEnabled(Boolean enabled) {
    super.setEnabled(enabled);
    setAlpha(enabled? 1.0f : 0.7f);
  }

  public void setHint(String hint) {
    this.hint = hint;
  }

  public void setRequired(Boolean required) {
    this.required = required;
  }
}
