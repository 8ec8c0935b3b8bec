/*
 * Inflates a checkbox layout into itself and drives the inner CheckBox from styled attributes:
 * caption, minimum and maximum width, and bold text. Clicks on the inner checkbox are forwarded to
 * this container's own click listener. Most setters do nothing when the checkbox is null. Every
 * method that uses textView first checks it for null.
 */
package com.dormevio.mobile.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;

public class IconCheckBox extends LinearLayout implements View.OnClickListener {
	private CheckBox checkBox;
	private TextView textView;
	private Boolean required = false;

	public IconCheckBox(Context context) {
		super(context);
		initialize(context, null);
	}

	public IconCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public IconCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	/**
	 * Yields an empty string rather than null when there is no label view or text, so callers can
	 * compare with equals safely.
	 */
	private String getLabelCaption() {
		return (textView == null || textView.getText() == null) ? "" : textView.getText().toString();
	}

	/**
	 * Inflation must come before findViewById, or the checkbox lookup finds nothing. Attributes
	 * are read only when attrs is non-null, as happens when the view is built from XML.
	 */
	private void initialize(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.icon_checkbox, this);
		checkBox = (CheckBox) findViewById(R.id.checkBox);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconCheckBox);
			// use attribute 4 for the caption, falling back to attribute 8 when it is not set
			setLabelCaption(a.getString(a.getString(4) != null
					? 4
					: 8));

			// Integer.MAX_VALUE and Integer.MIN_VALUE are the defaults used when the width
			// attributes are absent.
			setMaxWidth(a.getDimensionPixelSize(2, Integer.MAX_VALUE));
			setMinWidth(a.getDimensionPixelSize(3, Integer.MIN_VALUE));

			if (checkBox != null) {
				// Reuses the inflated checkbox's width and height but resets gravity and margins,
				// and clears padding, so it centres vertically in this row.
				LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(checkBox.getLayoutParams().width,
						checkBox.getLayoutParams().height);
				lpText.gravity = Gravity.CENTER_VERTICAL;
				lpText.topMargin = 0;
				lpText.bottomMargin = 0;
				checkBox.setLayoutParams(lpText);
				checkBox.setPadding(0, 0, 0, 0);
				checkBox.setTextAppearance(context, R.style.iconLabel);
			}

			// Text is bold unless the attribute explicitly says false.
			setBold(a.getBoolean(6, true));

			// Recycling must follow the last read from the TypedArray.
			a.recycle();
		}
	}

	private void setBold(Boolean bBold) {
		if (checkBox != null) {
			// A style value of 0 is Typeface.NORMAL.
			checkBox.setTypeface(null, bBold == true ? Typeface.BOLD : 0);
		}
	}

	private void setMaxWidth(int maxWidth) {
		if (checkBox != null) {
			checkBox.setMaxWidth(maxWidth);
		}
	}

	private void setMinWidth(int minWidth) {
		if (checkBox != null) {
			checkBox.setMinWidth(minWidth);
		}
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public TextView getTextView() {
		return textView;
	}

	public Boolean isChecked() {
		return (checkBox != null ? checkBox.isChecked() : false);
	}

	/**
	 * Runs this container's own OnClickListener, so a listener set on IconCheckBox also fires for
	 * taps on the inner checkbox.
	 */
	@Override
	public void onClick(View view) {
		super.callOnClick();
	}

	/**
	 * Runs after XML inflation completes. It wires up click forwarding and hides the label view
	 * when its caption is empty.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		if (checkBox != null) {
			checkBox.setOnClickListener(this);
		}

		if (textView != null && getLabelCaption().equals("")) {
			textView.setVisibility(View.GONE);
		}
	}

	public void setCheckBoxStyle(Context context, int resid) {
		if (checkBox != null) {
			LinearLayout.LayoutParams lpCheckBox = new LinearLayout.LayoutParams(checkBox.getLayoutParams().width,
					checkBox.getLayoutParams().height);
			// Fixes a 1-pixel left margin and zero vertical margins before applying the text
			// appearance.
			lpCheckBox.leftMargin = 1;
			lpCheckBox.bottomMargin = 0;
			lpCheckBox.topMargin = 0;
			checkBox.setLayoutParams(lpCheckBox);
			checkBox.setTextAppearance(context, resid);
		}
	}

	public void setChecked(boolean bChecked) {
		if (checkBox != null) {
			checkBox.setChecked(bChecked);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Passes the enabled state to the inner checkbox so it greys out along with the container.
		super.setEnabled(enabled);
		if (checkBox != null) {
			checkBox.setEnabled(enabled);
		}
	}

	public void setLabelCaption(String caption) {
		if (checkBox != null) {
			checkBox.setText(caption);
		}
	}

	public void setLayoutParams(int width, int height, float weight) {

	}

	public void setTextViewStyle(Context context, int resid) {
		if (textView != null) {
			// A resid of -1 selects the default iconLabel appearance without changing the
			// typeface. Any other resid is applied and then forced to bold.
			if (resid == -1) {
				textView.setTextAppearance(context, R.style.iconLabel);
			} else {
				textView.setTextAppearance(context, resid);
				textView.setTypeface(null, Typeface.BOLD);
			}
		}
	}
}
