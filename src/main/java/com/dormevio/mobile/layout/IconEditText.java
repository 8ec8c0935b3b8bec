/*
 * IconEditText is a compound LinearLayout that inflates one layout holding a label TextView, a
 * RequirableEditText and three ImageButtons, then wires them from XML attributes. initialize reads
 * the styled attributes once to set the label and value styles, the caption, validation limits,
 * currency digit limits and button visibility. onFinishInflate runs afterwards, hides an empty
 * label and installs the currency decimal filter. Most public accessors delegate straight to the
 * inner edit text; the others only store values for callers to read back. One static FormatService
 * is shared by every instance to mark the label of required fields.
 */
package com.dormevio.mobile.layout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DecimalDigitsInputFilter;
import com.dormevio.icon.mobile.common.FormatService;

public class IconEditText extends LinearLayout {

	/**
	 * Static, so every IconEditText shares this one instance.
	 */
	private static FormatService formatService = new FormatService();

	private RequirableEditText editText;
	private TextView textView;
	private ImageButton binocularsButton;
	private ImageButton searchButton;
	private ImageButton jumpButton;

	private String value;
	private String labelCaption;

	private LinearLayout textViewLinearLayout;

	private Integer minDateControl;
	private Integer maxDateControl;
	private Integer maxDateValue;

	private Boolean showTimeControl;

	private Boolean showZipCodeControl;

	private Integer countryControl;

	private Integer minLength;
	private Integer maxLength;
	private Boolean required;

	private Boolean currency;
	private String lastVal = "";
	/**
	 * Tracks whether the DecimalDigitsInputFilter is installed, which onFinishInflate uses to
	 * decide between adding and removing it.
	 */
	private Boolean hasCurrencyTextWatcher = false;
	private Integer maxCurrencyDigitsLeftOfDecimal;
	private Integer maxCurrencyDigitsRightOfDecimal;

	public IconEditText(final Context context) {
		super(context);
		initialize(context, null);
	}

	public IconEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public IconEditText(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	/**
	 * setFilters replaces the edit text's whole filter array, so any filter already on it is
	 * dropped.
	 */
	private void addCurrencyTextWatcher() {

		// Limit the number of digits before and after the decimal point
		editText
				.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(
						this.maxCurrencyDigitsLeftOfDecimal,
						this.maxCurrencyDigitsRightOfDecimal) });

		hasCurrencyTextWatcher = true;

	}

	/**
	 * Returns "" rather than null when there is no label or no text, so callers can compare with
	 * equals safely.
	 */
	private String getLabelCaption() {

		if (textView != null) {
			if (textView.getText() != null) {
				return textView.getText().toString();
			} else {
				return "";
			}
		} else {
			return "";
		}

	}

	/**
	 * All three constructors end here; without attrs, only inflation, child lookup and the label
	 * layout setup at the end run.
	 */
	private void initialize(final Context context, final AttributeSet attrs) {

		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the children directly, so the findViewById calls
		// below resolve against this view.
		inflater.inflate(R.layout.icon_edittext, this);
		textViewLinearLayout = (LinearLayout) findViewById(R.id.textViewLinearLayout);
		textView = (TextView) findViewById(R.id.textView);
		editText = (RequirableEditText) findViewById(R.id.editText);
		jumpButton = (ImageButton) findViewById(R.id.jumpButton);
		searchButton = (ImageButton) findViewById(R.id.searchButton);
		binocularsButton = (ImageButton) findViewById(R.id.binocularsButton);

		if (getContext() != null) {
			TypedValue tv = new TypedValue();
			getContext()
					.getTheme()
					.resolveAttribute(android.R.attr.listPreferredItemHeight,
							tv, true);
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			tv.getDimension(metrics);
		}
		if (attrs != null) {
			final TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.IconEditText);

			// A missing style attribute yields -1, which the two style setters treat as "use the
			// default style".
			setTextViewStyle(context,
					array.getResourceId(24, -1));
			setEditTextStyle(context,
					array.getResourceId(9, -1));
			setHorizontalOrientation(array.getBoolean(
					11, false));
			// The caption comes from attribute 2 and falls back to attribute 12. If neither is
			// set, setText(null) leaves the label empty, and onFinishInflate then hides it.
			setLabelCaption(array.getString(2) == null ? array
					.getString(12)
					: array.getString(2));
			// Runs after the caption is set, so formatService receives the label with its final
			// text.
			setRequired(array.getBoolean(19,
					false));
			setMinLength(array.getInt(18, 0));
			setZipCode(array.getBoolean(26, false));
			setCountryControl(array.getResourceId(
					7, -1));
			setCurrency(array.getBoolean(8,
					false));
			// When the attributes are absent, the decimal filter is later built with limits of 13
			// and 2.
			setMaxCurrencyDigitsLeftOfDecimal(array.getInteger(
					13,
					13));
			setMaxCurrencyDigitsRightOfDecimal(array.getInteger(
					14, 2));
			// Only a non-empty hint replaces whatever hint the inflated layout already has.
			if (array.getString(3) != null) {
				if (!array.getString(3).equals("")) {
					setHint(array.getString(3));
				}
			}
			// An absent attribute defaults to Integer.MAX_VALUE, which leaves the length
			// effectively unbounded.
			setMaxLength(array.getInt(4,
					Integer.MAX_VALUE));
			setInputType(array.getInt(6, 0));
			setLayoutParams(array.getLayoutDimension(
					0, -1),
					array.getLayoutDimension(
							1, -1),
					array.getLayoutDimension(
							5, -1));
			setShowBinocularsButton(array.getBoolean(
					20, false));
			setShowSearchButton(array.getBoolean(
					22, false));
			setShowJumpButton(array.getBoolean(
					21, false));
			setValidOffenderCode(true);

			// Consume the first press of the back key
			editText.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {

						return true;
					}

					return false;
				}
			});

			// Recycled last because every attribute read above uses this array.
			array.recycle();
		}

		if (textView != null) {
			// A fresh LinearLayout.LayoutParams keeps only the width and height, so any margins or
			// weight from XML are replaced by a left margin of 1.
			final LayoutParams textViewLayoutParams = new LayoutParams(
					textView.getLayoutParams().width,
					textView.getLayoutParams().height);
			textViewLayoutParams.leftMargin = 1;
			textView.setLayoutParams(textViewLayoutParams);

			if (editText != null) {
				// The label follows the edit text: if the layout inflates the field as GONE, its
				// label is hidden too.
				if (editText.getVisibility() == View.GONE) {
					textView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void removeCurrencyTextWatcher() {
		editText.setFilters(new InputFilter[] {});
		hasCurrencyTextWatcher = false;
	}

	private void setCountryControl(Integer countryControl) {
		this.countryControl = countryControl;
	}

	private void setCurrency(Boolean currency) {
		this.currency = currency;
	}

	private void setEditTextStyle(Context context, int resourceId) {
		if (editText != null) {
			// -1 selects the iconValue style. A custom style also resets the typeface style to
			// normal (0), overriding any style that the appearance sets.
			if (resourceId == -1) {
				editText.setTextAppearance(context, R.style.iconValue);
			} else {
				editText.setTextAppearance(context, resourceId);
				editText.setTypeface(null, 0);
			}
		}
	}

	private void setHint(String hint) {

		if (editText != null) {
			editText.setHint(hint);
		}
	}

	private void setHorizontalOrientation(Boolean horizontalOrientation) {

		if (textViewLinearLayout != null) {
			// true lays the label area out horizontally; false lays it out vertically.
			textViewLinearLayout.setOrientation(horizontalOrientation ? LinearLayout.HORIZONTAL
					: LinearLayout.VERTICAL);
		}

	}

	private void setInputType(int inputType) {

		if (editText != null) {
			editText.setInputType(inputType);
		}

	}

	private void setLabelCaption(String labelCaption) {

		if (textView != null && textView.getText() != null) {
			textView.setText(labelCaption);
		} else {
			textView.setVisibility(View.GONE);
		}

	}

	private void setLayoutParams(int layoutHeight, int layoutWidth, float weight) {
	}

	private void setMaxCurrencyDigitsLeftOfDecimal(
			Integer maxCurrencyDigitsLeftOfDecimal) {
		this.maxCurrencyDigitsLeftOfDecimal = maxCurrencyDigitsLeftOfDecimal;

	}

	private void setMaxCurrencyDigitsRightOfDecimal(
			Integer maxCurrencyDigitsRightOfDecimal) {
		this.maxCurrencyDigitsRightOfDecimal = maxCurrencyDigitsRightOfDecimal;

	}

	private void setMinLength(Integer minLength) {
		this.minLength = minLength;

		if (editText != null) {
			editText.setMinLength(minLength);
		}
	}

	private void setShowBinocularsButton(Boolean showSearchButton) {
		if (binocularsButton != null) {
			binocularsButton
					.setVisibility(showSearchButton ? View.VISIBLE
							: View.GONE);
		}
	}

	private void setShowJumpButton(Boolean showJumpButton) {
		if (jumpButton != null) {
			jumpButton.setVisibility(showJumpButton ? View.VISIBLE : View.GONE);
		}
	}

	private void setShowSearchButton(Boolean showSearchButton) {
		if (searchButton != null) {
			searchButton
					.setVisibility(showSearchButton ? View.VISIBLE : View.GONE);
		}
	}

	private void setTextViewStyle(Context context, int resourceId) {
		if (textView != null) {
			// -1 selects iconLabel. A custom appearance is followed by forcing the label to bold.
			if (resourceId == -1) {
				textView.setTextAppearance(context, R.style.iconLabel);
			} else {
				textView.setTextAppearance(context, resourceId);
				textView.setTypeface(null, Typeface.BOLD);
			}
		}
	}

	private void setZipCode(Boolean showZipCodeControl) {
		this.showZipCodeControl = showZipCodeControl;
	}

	public ImageButton getBinocularsButton() {
		return binocularsButton;
	}

	public Integer getCountryControl() {
		return countryControl;
	}

	public void getCurrency(Boolean currency) {
		this.currency = currency;
	}

	public EditText getEditText() {
		return editText;
	}

	/**
	 * Returns null when there is no edit text, so callers must handle an absent value.
	 */
	public Integer getInputType() {
		if (editText != null) {
			return editText.getInputType();
		}

		return null;
	}

	public ImageButton getJumpButton() {
		return jumpButton;
	}

	public Integer getMaxCurrencyDigitsLeftOfDecimal() {
		return this.maxCurrencyDigitsLeftOfDecimal;
	}

	public Integer getMaxCurrencyDigitsRightOfDecimal() {
		return this.maxCurrencyDigitsRightOfDecimal;
	}

	public Integer getMaxDateControl() {
		return maxDateControl;
	}

	public Integer getMaxDateValue() {
		return maxDateValue;
	}

	/**
	 * Returns -1 as the "no edit text" result.
	 */
	public Integer getMaxLength() {
		if (editText != null) {
			return editText.getMaxLength();
		}
		return -1;
	}

	public Integer getMinDateControl() {
		return minDateControl;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public IconPhoneBox getPhoneBox() {
		return editText.getPhoneBox();
	}

	public Boolean getRequired() {
		return required;
	}

	public ImageButton getSearchButton() {
		return searchButton;
	}

	public Boolean getShowZipCodeControl() {
		return showZipCodeControl;
	}

	public TextView getTextView() {
		return textView;
	}

	/**
	 * TextView.getTextSize reports pixels; -1 means there is no label.
	 */
	public float getTextViewTextSize() {
		if (textView != null) {
			return textView.getTextSize();
		}

		return -1;
	}

	public Boolean getTimeControl() {
		return showTimeControl;
	}

	public void getValidate() {
		editText.getValidate();
	}

	/**
	 * Never returns null; a missing edit text or missing text both give "".
	 */
	public String getValue() {
		if ((editText != null) && (editText.getText() != null)) {
			return editText.getText().toString();
		} else {
			return "";
		}
	}

	public Boolean isOffenderBox() {
		return editText.isOffenderBoxType();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Hides the label when the caption is still empty after inflation, for example when no
		// caption attribute was given.
		if ((textView != null) && getLabelCaption().equals("")) {
			textView.setVisibility(GONE);
		}
		
	    // Toggle the currency input filter
	    if (this.currency) {
	    	if (!this.hasCurrencyTextWatcher) {
	    	    addCurrencyTextWatcher();
	    	} else {
	    	    removeCurrencyTextWatcher(); 		
	    	}	
    	}
	    
	}

	public void setEditText(RequirableEditText editText) {
		this.editText = editText;
	}

	/**
	 * The hint color is switched between the hint and disabled_hint colors to match the enabled
	 * state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		editText.setEnabled(enabled);
		editText.setHintTextColor(enabled ? getResources().getColor(
				R.color.hint) : getResources().getColor(R.color.disabled_hint));
	}

	/**
	 * Takes a LinearLayout orientation constant (HORIZONTAL or VERTICAL) and applies it to the
	 * label area.
	 */
	public void setLayoutOrientation(int orientationMode) {
		if (textViewLinearLayout != null) {
			textViewLinearLayout.setOrientation(orientationMode);

		}
	}

	public void setMaxDateControl(Integer maxDateControl) {
		this.maxDateControl = maxDateControl;
	}

	public void setMaxDateValue(Integer maxDateValue) {
		this.maxDateValue = maxDateValue;
	}

	/**
	 * The stored maxLength changes only when an edit text exists; otherwise the call has no
	 * effect.
	 */
	public void setMaxLength(Integer maxLength) {
		if (editText != null) {
			this.maxLength = maxLength;
			editText.setMaxLength(maxLength);
		}
	}

	public void setMinDateControl(Integer minDateControl) {
		this.minDateControl = minDateControl;
	}

	public void setOffenderBoxType(Boolean offenderBox) {
		editText.setOffenderBoxType(offenderBox);
	}

	public void setPhoneBox(IconPhoneBox phoneBox) {
		editText.setPhoneBox(phoneBox);
	}

	/**
	 * Records the flag, lets the shared formatService update the label, and passes the flag to the
	 * edit text's own validation.
	 */
	public void setRequired(Boolean required) {
		this.required = required;
		formatService.setRequired(required, this.getTextView());
		editText.setRequired(required);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setTimeControl(Boolean timeControl) {
		this.showTimeControl = timeControl;
	}

	public void setValidOffenderCode(Boolean validOffenderCode) {
		editText.setValidOffenderCode(validOffenderCode);
	}

	public void setValidate(Boolean validate) {
		editText.setValidate(validate);
	}

	/**
	 * Replaces the edit text's contents; any installed input filters apply to the new text.
	 */
	public void setValue(String value) {
		if (editText != null) {
			editText.setText(value);
		}
	}
}
