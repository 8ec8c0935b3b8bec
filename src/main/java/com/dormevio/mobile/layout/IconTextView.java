/*
 * A compound layout that inflates a row holding two text views, a caption and a value, and offers
 * setters and getters for their text, bold state and styling. Every constructor goes through
 * initialize. It inflates the layout into this view and looks up the inner container and both text
 * views. Only when XML attributes are present does it also apply orientation, caption or value
 * text, and the two text appearances. The getters return an empty string instead of null.
 * Visibility changes go to the two inner text views instead of this container.
 */
package com.dormevio.mobile.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;

// A leader text view.
// The label text view (the leader) is on the left (horizontally)
// or on top (vertically).
// The value text view (the trailer) is to its right or beneath.
public class IconTextView extends LinearLayout {

  /**
   * Inner container whose orientation decides whether the value sits beside or below the caption;
   * null if the inflated layout has no view with that id.
   */
  private LinearLayout textViewLinearLayout;
  private TextView labelTextView;
  private TextView valueTextView;
  private Boolean required = false;

  public IconTextView(Context context) {
    super(context);
    initialize(context,null);
  }

  public IconTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  public IconTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(context, attrs);
  }

  private void initialize(Context context, AttributeSet attributeSet) {

    LayoutInflater li = (LayoutInflater) context.getSystemService(
      Context.LAYOUT_INFLATER_SERVICE
    );
    // Passing this as the root attaches the inflated children to this layout, so the findViewById
    // lookups below can only find them after this call.
    li.inflate(R.layout.icon_textview, this);

    textViewLinearLayout = (LinearLayout) findViewById(R.id.textViewLinearLayout);
    labelTextView = (TextView) findViewById(R.id.labelTextView);
    valueTextView = (TextView) findViewById(R.id.valueTextView);

    // A code-built instance has no attributes, so only inflation happens: orientation stays as the
    // layout file sets it, and no text or appearance is applied.
    if (attributeSet != null) {
      TypedArray attributes = context.obtainStyledAttributes(
        attributeSet, R.styleable.IconTextView
      );

      // Defaults to true, so a missing attribute gives a horizontal row.
      setHorizontalOrientation(attributes.getBoolean(5,true));

      // A non-empty string at index 2 wins and becomes the caption, with no value set; otherwise
      // index 6 gives the caption and index 7 the value, and either may be null.
      if (attributes.getString(2) != null && !attributes.getString(2).equals("")) {
        setLabelCaption(attributes.getString(2));
      } else {
        setLabelCaption(attributes.getString(6));
        setValue(attributes.getString(7));
      }

      setLayoutParams(
        attributes.getLayoutDimension(0,LayoutParams.MATCH_PARENT),
        attributes.getLayoutDimension(1,LayoutParams.MATCH_PARENT),
        attributes.getLayoutDimension(3,LayoutParams.MATCH_PARENT)
      );

      // Both appearance setters are private and called only here, so code-built instances never
      // receive these styles.
      setLabelStyle(context);
      setValueStyle(context);
      // Returns the TypedArray to the framework; it must not be read after this.
      attributes.recycle();
    }
  }

  private void setHorizontalOrientation(Boolean HorizontalOrientationSpecified) {
    if (textViewLinearLayout != null) {
      // if (XML specified orientation)
      //   use XML-specified orientation
      // else
      //   use horizontal orientation
      textViewLinearLayout.setOrientation(
        HorizontalOrientationSpecified?
          LinearLayout.HORIZONTAL :
          LinearLayout.VERTICAL
      );
    }
  }

  private void setLabelStyle(Context context) {
    if (labelTextView != null) {
      labelTextView.setTextAppearance(context, R.style.iconLabel);
    }
  }

  private void setLayoutParams(int width, int height, float weight) {
    // Layout dimensions are read but not applied.
  }

  private void setValueStyle(Context context) {
    if (valueTextView != null) {
      valueTextView.setTextAppearance(context, R.style.iconValue);
    }
  }

  /**
   * Empty string, not null, when the view is missing or has no text; getValue below works the same
   * way.
   */
  public String getLabelCaption() {
    return labelTextView != null && labelTextView.getText() != null? labelTextView.getText().toString() : "";
  }

  public TextView getLabelTextView() {
    return labelTextView;
  }

  public String getValue() {
    return valueTextView != null && valueTextView.getText() != null? valueTextView.getText().toString() : "";
  }

  public TextView getValueTextView() {
    return valueTextView;
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    if (labelTextView != null) {
      labelTextView.getVisibility();
    }
  }

  /**
   * A null typeface with a style makes TextView derive a bold or normal face from the default
   * family; setValueBold does the same for the value.
   */
  public void setLabelBold(Boolean bold) {
    if (labelTextView != null) {
      labelTextView.setTypeface(null,bold? Typeface.BOLD : Typeface.NORMAL);
    }
  }

  public void setLabelCaption(String caption) {
    if (labelTextView != null) {
      labelTextView.setText(caption);
    } else {
      labelTextView.setVisibility(View.GONE);
    }
  }

  public void setValue(String value) {
    if (valueTextView != null) {
      valueTextView.setText(value);
    }
  }

  public void setValueBold(Boolean bold) {
    if (valueTextView != null) {
      valueTextView.setTypeface(null,bold? Typeface.BOLD : Typeface.NORMAL);
    }
  }

  /**
   * These three setters do not check for null, so they need initialize to have found the value
   * view.
   */
  public void setValueEllipsize(TextUtils.TruncateAt Ellipsize){
    this.valueTextView.setEllipsize(Ellipsize);
  }

  public void setValueSingleLine(boolean bold){
    this.valueTextView.setSingleLine(bold);
  }

  public void setValueTextAppearance(Context context, int resourceId){
    this.valueTextView.setTextAppearance(context,resourceId);
  }

  /**
   * Applies only to the two inner text views; super is not called, so this layout's own visibility
   * flag keeps its value.
   */
  @Override
  public void setVisibility(int visibility) {
    valueTextView.setVisibility(visibility);
    labelTextView.setVisibility(visibility);
  }
}
