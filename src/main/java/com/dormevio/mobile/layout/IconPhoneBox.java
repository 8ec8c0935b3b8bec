/*
 * A composite phone-number input that inflates icon_phonebox into itself and splits a domestic
 * number across three fields capped at 3, 3 and 4 characters, plus an extension field. When
 * international entry is allowed and the checkbox is ticked, it collapses to one field of up to 14
 * characters with a visible prefix. initialize finds the child views and applies the XML
 * attributes. onFinishInflate then attaches the click and editor-action listeners and runs
 * internationalCheckBox_OnChange once to lay out the starting mode. The internationalApplicable
 * flag and the checkbox state are read together by the getters, setRequired, the hint setter and
 * focus handling. getPhoneNumber joins the field text, which call() checks before passing a tel:
 * URI to UtilityService.
 */
package com.dormevio.mobile.layout;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.icon.mobile.DashboardActivity;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.UtilityService;

public class IconPhoneBox extends LinearLayout implements View.OnClickListener {
	private IconTextView phoneNumberTextView;
	private CheckBox internationalCheckBox;
	private TextView internationalPrefixTextView;
	private IconEditText phone1EditText;
	private TextView phone1Separator;
	private IconEditText phone2EditText;
	private TextView phone2Separator;
	private IconEditText phone3EditText;
	private TextView extensionSeparator;
	private IconEditText extensionEditText;
	private ImageButton callButton;
	/**
	 * Field initializers run after the LinearLayout super constructor, so getContext() already
	 * returns the constructing context here.
	 */
	private UtilityService utilityService = UtilityService.getInstance(this.getContext());
	private String extensionHint = "";
	/**
	 * Integer.MAX_VALUE matches the attribute default read in initialize and places no practical
	 * cap on extension length.
	 */
	private Integer extensionMaxLength = Integer.MAX_VALUE;
	private Boolean internationalApplicable = false;
	private String phoneNumberHint = "";
	/**
	 * Kept so internationalCheckBox_OnChange can reapply the flag to the fields after a mode
	 * switch.
	 */
	private Boolean required = false;

	/**
	 * Static, so every phone box shares one FormatService instance.
	 */
	private static FormatService formatService = new FormatService();
	
	public IconPhoneBox(Context context) {
		super(context);
		initialize(context, null);
	}

	public IconPhoneBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public IconPhoneBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	/**
	 * Checks run in order: length first, then the international checkbox; only a number that
	 * passes both reaches the dialer.
	 */
	private void call() {
		String errorMsg = "";
		// getPhoneNumber joins the fields without separators, so a domestic number needs all 10
		// digits; an empty result also fails the length test.
		if (this.getPhoneNumber().equalsIgnoreCase("") || this.getPhoneNumber().length() < 10) {
			errorMsg = "Invalid Phone Number";
			showCustomAlert(errorMsg);
		} else if (this.internationalCheckBox.isChecked()) {
			errorMsg = "Cannot call International Phone Numbers";
			showCustomAlert(errorMsg);
		}  else { // If no errors, launch the phone dialer
			// Example: fields "555", "123", "4567" with extension "22" give "tel:5551234567,22";
			// an empty extension adds nothing after the number.
			String tel = "tel:" + this.getPhoneNumber() + ((!this.getPhoneNumberExtension().equals("")) ? "," + this.getPhoneNumberExtension() : "");
			this.utilityService.callPhoneNumber(this.getActivity(), getContext(), tel, this.getFragmentManager());
		}
	}
	
	private DashboardActivity getActivity() {
		// If the context is not itself a DashboardActivity, this unwraps one ContextWrapper level
		// and casts its base context.
		return getContext() instanceof DashboardActivity ? (DashboardActivity) getContext() : (DashboardActivity) ((ContextWrapper) getContext()).getBaseContext();
	}
	
	/**
	 * Returns null when no activity is found, and call() passes that value straight to
	 * UtilityService.
	 */
	private FragmentManager getFragmentManager(){
		if(getActivity() != null) {
			return getActivity().getFragmentManager();	
		} 
		
		return null;
	} 

	/**
	 * Yields "" when the label view or its caption is missing; onFinishInflate uses that "" to
	 * hide the label.
	 */
	private String getLabelCaption() {
		String result = "";

		if (this.phoneNumberTextView != null && this.phoneNumberTextView.getLabelCaption() != null) {
			result = this.phoneNumberTextView.getLabelCaption();
		}

		return result;
	}
	
	/**
	 * Domestic example: "555", "123", "4567" become "555-123-4567". In international mode, "011-"
	 * is put in front of the single field's text, and parts 2 and 3 are ignored.
	 */
	private String getPhoneNumberFormatted(){
		StringBuilder result = new StringBuilder();
		result.append(this.phone1EditText.getEditText().getText().toString());			
		
		if(this.internationalApplicable && this.internationalCheckBox.isChecked()){
			result.insert(0, "011-");			
		} else {
			result.append("-");
			result.append(this.phone2EditText.getEditText().getText().toString());
			result.append("-");
			result.append(this.phone3EditText.getEditText().getText().toString());				
		}
		
		return result.toString().trim();
	}
	
	/**
	 * Views are looked up before any attribute setter runs, because every setter touches them. The
	 * international flag (index 3) is applied before the hint (5) and required (6) setters, which
	 * read it.
	 */
	private void initialize(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.icon_phonebox, this);

		this.phoneNumberTextView = (IconTextView) this.findViewById(R.id.phoneNumberTextView);
		this.internationalCheckBox = (CheckBox) this.findViewById(R.id.internationalCheckBox);
		
		this.internationalPrefixTextView = (TextView) this.findViewById(R.id.internationalPrefixTextView);
		this.internationalPrefixTextView.setGravity(Gravity.CENTER_VERTICAL);
		this.internationalPrefixTextView.setTypeface(null, Typeface.NORMAL);
		
		this.phone1EditText = (IconEditText) this.findViewById(R.id.phone1EditText);
		this.phone1Separator = (TextView) this.findViewById(R.id.phone1Separator);
		this.phone2EditText = (IconEditText) this.findViewById(R.id.phone2EditText);
		this.phone2Separator = (TextView) this.findViewById(R.id.phone2Separator);
		this.phone3EditText = (IconEditText) this.findViewById(R.id.phone3EditText);
		// Parts 2 and 3 get fixed caps here; part 1's cap depends on the mode and is set in
		// internationalCheckBox_OnChange.
		this.phone2EditText.setMaxLength(3);
		this.phone3EditText.setMaxLength(4);
		this.extensionSeparator = (TextView) this.findViewById(R.id.extensionSeparator);
		this.extensionEditText = (IconEditText) this.findViewById(R.id.extensionEditText);
		this.callButton = (ImageButton) this.findViewById(R.id.callButton);
		
		// Hands part 1 a reference back to this box.
		this.setPhoneBox(this);

		if (attrs != null) {
			TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.IconPhoneBox);

			// The numeric indices are positions in R.styleable.IconPhoneBox, each feeding the
			// setter it is passed to.
			this.setLabelCaption(attributes.getString(4));
			this.setExtensionHint(attributes.getString(0));
			this.setExtensionMaxLength(attributes.getInt(1, Integer.MAX_VALUE));
			this.setInternationalApplicable(attributes.getBoolean(3, false));
			// A true value for this attribute hides the call button, because the setter's
			// parameter means hide.
			this.setCallButtonVisibility(attributes.getBoolean(2, false));
			this.setPhoneNumberHint(attributes.getString(5));
			this.setRequired(attributes.getBoolean(6, false));

			// The TypedArray must be recycled once all values are read.
			attributes.recycle();
		}
	}
	
	private void setCallButtonVisibility(Boolean hide) {
		if (hide) { this.callButton.setVisibility(View.GONE); } else { this.callButton.setVisibility(View.VISIBLE); }
	}

	private void setExtensionHint(String value) {
		this.extensionHint = value;
	}

	/**
	 * Replaces any existing filters on the extension EditText with a single LengthFilter of the
	 * given size.
	 */
	private void setExtensionMaxLength(Integer value) {
		this.extensionMaxLength = value;

		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(value);
		
		this.extensionEditText.getEditText().setFilters(filters);
	}

	private void setInternationalApplicable(Boolean value) {
		this.internationalApplicable = value;
	} 

	private void setLabelCaption(String value) {
		if (this.phoneNumberTextView != null) {
			this.phoneNumberTextView.setLabelCaption(value);
		}
	}

	private void setPhoneBox(IconPhoneBox phoneBox) {
		this.phone1EditText.setPhoneBox(phoneBox);
	}

	/**
	 * Example: hint "Phone" gives "Phone Part 1", "Phone Part 2" and "Phone Part 3"; in
	 * international mode, part 1 shows just "Phone".
	 */
	private void setPhoneNumberHint(String value) {
		this.phoneNumberHint = value;
		
		if(this.internationalApplicable && this.internationalCheckBox.isChecked()){
			this.phone1EditText.getEditText().setHint(value);	
		}else{
			this.phone1EditText.getEditText().setHint(value + " Part 1");		
		}
		
		this.phone2EditText.getEditText().setHint(value + " Part 2");
		this.phone3EditText.getEditText().setHint(value + " Part 3");
	}

	/**
	 * The context theme is switched to a Holo light dialog theme before the Dialog is built so the
	 * dialog uses it, then set to iconDialogTheme after showing. The box vibrates for 25 ms, shows
	 * the message with an OK button that dismisses it, and hides the close button.
	 */
	private void showCustomAlert(String message) {
		//Build the dialog
		if(getContext()!= null) { getContext().setTheme(android.R.style.Theme_Holo_Light_Dialog); }
			final Dialog iconDialog = new Dialog(this.getContext());

		iconDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		iconDialog.setContentView(R.layout.icon_custom_alertbox);
		// Touching outside the dialog does not close it.
		iconDialog.setCanceledOnTouchOutside(false);

		Vibrator vibrator = (Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(25);

		TextView messageTextView = (TextView) iconDialog.findViewById(R.id.messageTextView);
		messageTextView.setText(message);

		View okButton = iconDialog.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iconDialog.dismiss();
			}
		});

		View closeButton = iconDialog.findViewById(R.id.closeButton);
		closeButton.setVisibility(View.GONE);

		// Showing the dialog can throw an IllegalStateException; it is ignored.
		try {
			iconDialog.show();
		} catch (IllegalStateException e) {}

		if(getContext()!=null) {
			getContext().setTheme(R.style.iconDialogTheme);
		}

		// Returning true for a first back-key event consumes it, so the back key does not close
		// the dialog and OK remains the way out.
		iconDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
			}
		});
	}
	
	/* Setters & Getters */
	public ImageButton getCallButton(){
		return this.callButton;
	}
	
	public IconEditText getExtensionEditText(){
		return this.extensionEditText;
	}
	
	public TextView getExtensionSeparator(){
		return this.extensionSeparator;
	}
	
	public Boolean getInternationalApplicable(){
		return this.internationalApplicable;
	}
	
	public CheckBox getInternationalCheckBox(){
		return this.internationalCheckBox;
	}
	
	public IconEditText getPhone1EditText(){
		return this.phone1EditText;
	}
	
	public IconEditText getPhone2EditText(){
		return this.phone2EditText;
	}
	
	public IconEditText getPhone3EditText(){
		return this.phone3EditText;
	}

	/**
	 * Example: domestic "555", "123", "4567" give "5551234567". In international mode, only the
	 * single field's text is returned; trim removes only leading and trailing whitespace.
	 */
	public String getPhoneNumber() {
		StringBuilder result = new StringBuilder();
		result.append(this.phone1EditText.getEditText().getText().toString());			

		if(!this.internationalApplicable || !this.internationalCheckBox.isChecked()){
			result.append(this.phone2EditText.getEditText().getText().toString());
			result.append(this.phone3EditText.getEditText().getText().toString());
		}

		return result.toString().trim();
	}

	/**
	 * Example: "555-123-4567" with extension "22" becomes "555-123-4567 x22". The regex then
	 * removes any "(" or ")" characters from the result.
	 */
	public String getPhoneNumberAndExtensionFormatted(){
		StringBuilder result = new StringBuilder();
		result.append(this.getPhoneNumberFormatted());
		
		if(!this.getPhoneNumberExtension().equals("")){
			result.append(" x".concat(this.getPhoneNumberExtension()));
		}
		
		return result.toString().trim().replaceAll("[\\()]","");			
	}

	public String getPhoneNumberExtension(){
		return this.extensionEditText.getEditText().getText().toString().trim();
	}	

	/**
	 * Returns the raw hint stored by setPhoneNumberHint, without the " Part n" suffixes.
	 */
	public String getPhoneNumberHintForErrorMessage() {
		return this.phoneNumberHint;
	}

	/**
	 * Both branches clear the fields they reset, so any typed number is lost on a mode switch.
	 * setPhoneNumber depends on this by switching mode first and filling values after.
	 */
	public void internationalCheckBox_OnChange() {
		if (this.internationalApplicable && this.internationalCheckBox.isChecked()) {
			this.internationalPrefixTextView.setVisibility(View.VISIBLE);
			
			this.phone1EditText.getEditText().setText("");
			// 14 characters is the single-field cap for international numbers; domestic mode sets
			// it back to 3.
			this.phone1EditText.setMaxLength(14);
			this.phone1EditText.getEditText().setHint(this.phoneNumberHint);
			this.phone1Separator.setVisibility(View.GONE);
			
			this.phone2EditText.getEditText().setText("");
			this.phone2EditText.setVisibility(View.GONE);
			this.phone2Separator.setVisibility(View.GONE);
			
			this.phone3EditText.getEditText().setText("");
			this.phone3EditText.setVisibility(View.GONE);

		}else{
			this.internationalPrefixTextView.setVisibility(View.GONE);
			
			// With the box checked but international entry not allowed, only the prefix is hidden
			// and the fields keep their text and layout.
			if(!this.internationalCheckBox.isChecked()){
				this.phone1EditText.getEditText().setText("");
				this.phone1EditText.setMaxLength(3);
				this.phone1EditText.getEditText().setHint(this.phoneNumberHint + " Part 1");
				this.phone1Separator.setVisibility(View.VISIBLE);
			
				this.phone2EditText.getEditText().setText("");
				this.phone2EditText.setVisibility(View.VISIBLE);
				this.phone2Separator.setVisibility(View.VISIBLE);
			
				this.phone3EditText.getEditText().setText("");
				this.phone3EditText.setVisibility(View.VISIBLE);
			}
		}
		
		// Parts 2 and 3 take the stored required flag only in domestic mode, as setRequired decides.
		this.setRequired(this.required);
		// Focus returns to part 1, the first field in both modes.
		this.phone1EditText.getEditText().requestFocus();
	}

	@Override
	public void onClick(View v) {
		// Both the checkbox and the call button register this object as their click listener, and
		// their ids pick the branch.
		switch (v.getId()) {
			case R.id.internationalCheckBox:
				this.internationalCheckBox_OnChange();
				break;
			case R.id.callButton:
				this.call();
				break;
			default:
				break;
		}

	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		// An empty caption hides the label row entirely.
		if ("".equals(this.getLabelCaption())) {
			this.phoneNumberTextView.setVisibility(View.GONE);
		}

		if (this.internationalCheckBox != null) {
			this.internationalCheckBox.setOnClickListener(this);
		}
		
		// We have to call this at least once in order to set the Phonebox to the default properties.
		this.internationalCheckBox_OnChange();
		
		// Handle moving through the phonebox like soft carriage entry.
		this.phone1EditText.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// In international mode, parts 2 and 3 are hidden, so Next jumps straight from
				// part 1 to the extension.
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					
					if(internationalApplicable && internationalCheckBox.isChecked()){
						extensionEditText.getEditText().requestFocus();
					} else {
						phone2EditText.getEditText().requestFocus();						
					}
					
					return true;
				}else { return false; }
			}
		});

		
		this.phone2EditText.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Next moves to part 3 only when part 3's inner EditText reports VISIBLE;
				// returning false leaves the action to default IME handling.
				if(phone3EditText.getEditText().getVisibility() == View.VISIBLE){
					if (actionId == EditorInfo.IME_ACTION_NEXT) {
						phone3EditText.getEditText().requestFocus();
						return true;
					} else { return false; }
				}else {return false;}
			}
		});
		
		this.phone3EditText.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Same pattern as part 2: Next moves to the extension only when its inner EditText
				// reports VISIBLE.
				if(extensionEditText.getEditText().getVisibility() == View.VISIBLE){
					if (actionId == EditorInfo.IME_ACTION_NEXT) {
						extensionEditText.getEditText().requestFocus();
						return true;
					} else { return false; }
				}else {return false;}
			}
		});
		
		this.callButton.setOnClickListener(this);
	}
	
	@Override
	public void setEnabled(boolean enabled){
		this.internationalCheckBox.setEnabled(enabled);
		this.phone1EditText.setEnabled(enabled);
		this.phone2EditText.setEnabled(enabled);
		this.phone3EditText.setEnabled(enabled);
		this.extensionEditText.setEnabled(enabled);
	}
	
	/**
	 * A null international flag is treated as domestic. setChecked does not fire the click
	 * listener, so the mode change is run directly, which also clears all fields. Domestic input
	 * fills the fields only when it is exactly 10 characters: "5551234567" becomes "555", "123",
	 * "4567"; any other length leaves them empty.
	 */
	public void setPhoneNumber(String phoneNumber, Boolean international){
		if(international == null) { international = false; }
		
		this.internationalCheckBox.setChecked(international);
		this.internationalCheckBox_OnChange();

		if(international) {
			this.phone1EditText.setValue(phoneNumber);
		} else if(phoneNumber != null && phoneNumber.length() == 10) {
			String part1 = phoneNumber.substring(0, 3);
			String part2 = phoneNumber.substring(3, 6);
			String part3 = phoneNumber.substring(6, 10);
			
			this.phone1EditText.setValue(part1);
			this.phone2EditText.setValue(part2);
			this.phone3EditText.setValue(part3);
		}		
	}
	
	/**
	 * Part 1 always takes the flag. Parts 2 and 3 are forced to not required in international mode
	 * because they are hidden there. FormatService then marks the label view according to the
	 * flag.
	 */
	public void setRequired(Boolean required) {
		this.required = required;
		
		if(this.phone1EditText != null) { this.phone1EditText.setRequired(required); }
		
		if(this.internationalApplicable && this.internationalCheckBox.isChecked()){
			this.phone2EditText.setRequired(false);
			this.phone3EditText.setRequired(false);			
		} else {
			this.phone2EditText.setRequired(required);
			this.phone3EditText.setRequired(required);
		}
		
		formatService.setRequired(required, this.phoneNumberTextView.getLabelTextView());
	}
	
	/**
	 * Only moves focus to the given EditText; no dialog is built here.
	 */
	public void showDatePickerDialog(Context context, EditText editText) {
		editText.requestFocus();
	}
}
