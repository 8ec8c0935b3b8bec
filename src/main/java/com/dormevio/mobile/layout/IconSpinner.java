/*
 * A labelled spinner composite that inflates icon_spinner into itself: a caption text view, a
 * RequirableSpinner, and optional search and binoculars buttons. initialize reads XML attributes
 * for the caption, required flag, hint, orientation and button visibility, and onFinishInflate
 * hides the caption when it is empty. Many public methods forward directly to the inner spinner.
 * setRequired updates both the label and the spinner, then lets the shared FormatService mark the
 * label. fixSpinnerHeight gives the spinner a minimum height based on text size while it has no
 * adapter, and it runs again after setAdapter.
 */
package com.dormevio.mobile.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.SpinnerService;

public class IconSpinner extends LinearLayout implements View.OnClickListener {
	private ImageButton binocularsButton;
	private LinearLayout spinnerLinearLayout;
	private RequirableSpinner spinner;
	private ImageButton searchButton;
	private RequirableTextView textView;
	private SpinnerService spinnerService;
	
	/**
	 * Static, so every IconSpinner shares one FormatService instance.
	 */
	private static FormatService formatService = new FormatService();
	
	public IconSpinner(Context context) {
		super(context);
		initialize(context, null);
	}

	public IconSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public IconSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}
	
	/**
	 * Measures the glyph "a" using the label's text size and typeface, adds the spinner's top and
	 * bottom padding, and scales the sum by 1.65. Example: a 20 px glyph with 8 px padding on each
	 * side gives 36 × 1.65 = 59.4, which fixSpinnerHeight truncates to 59.
	 */
	private double calculateMinimumHeight(){
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	    paint.setStyle(Paint.Style.FILL);
	    paint.setTextAlign(Paint.Align.CENTER);
	    paint.setTextSize(this.textView.getTextSize());
	    paint.setTypeface(this.textView.getTypeface());
	    
	    Rect bounds = new Rect();
	    paint.getTextBounds("a", 0, 1, bounds);
	    
	    return(bounds.height() + this.spinner.getPaddingBottom() + this.spinner.getPaddingTop()) * 1.65;
	}
	
	private void fixSpinnerHeight(){
		// Only give the spinner a minimum height while it has no adapter.
		if(this.spinner.getAdapter() == null){
			// A minimum height set here stays in place after an adapter is attached later.
			this.spinner.setMinimumHeight((int) calculateMinimumHeight());		
		}
	}
	
	/**
	 * Yields "" when the text view or its text is missing; onFinishInflate uses that "" to hide
	 * the label.
	 */
	private String getLabelCaption() {
		String result = "";

		if (this.textView != null && this.textView.getText() != null) {
			result = this.textView.getText().toString();
		}

		return result;
	}
	
	private RequirableTextView getTextView() {
		return this.textView;
	}

	private void initialize(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.icon_spinner, this);

		this.spinnerLinearLayout = (LinearLayout) this.findViewById(R.id.spinnerLinearLayout);
		this.textView = (RequirableTextView) this.findViewById(R.id.textView);
		this.spinner = (RequirableSpinner) this.findViewById(R.id.spinner);
		this.searchButton = (ImageButton) this.findViewById(R.id.searchButton);
		this.binocularsButton = (ImageButton) this.findViewById(R.id.binocularsButton);

		if (this.getContext() != null)  {
			// If the inflated spinner starts as GONE, its caption is hidden too.
			if(this.spinner.getVisibility() == View.GONE) { this.textView.setVisibility(View.GONE); }
			
			this.spinnerService = SpinnerService.getInstance(this.getContext());
		}
		
		if (attrs != null) {
			// The label style is applied before attributes are read and before fixSpinnerHeight,
			// which measures the label's text size and typeface.
			this.setTextViewStyle(context);
			
			int[] styleable = R.styleable.IconSpinner;
			TypedArray array = context.obtainStyledAttributes(attrs, styleable);

			// The caption falls back to attribute 6 when attribute 2 is not set.
			this.setLabelCaption(array.getString(array.getString(2) == null ? 6 : 2));
			// The label and spinner views already exist here, because setRequired writes to both
			// of them.
			this.setRequired(array.getBoolean(7, false));

			this.setHint(array.getString(4));
			this.setHorizontalOrientation(array.getBoolean(5, false));
			this.setShowSearchButton(array.getBoolean(9, false));
			this.setShowBinocularsButton(array.getBoolean(8, false));

			context.obtainStyledAttributes(attrs, styleable, 0, R.style.iconLabel).recycle();

			// Runs after the label style is set, so the measured height reflects the styled text.
			this.fixSpinnerHeight();
			
			// The TypedArray is recycled only after every attribute has been read.
			array.recycle();
		}
	}
	
	/**
	 * Stored on the inner spinner; getHint reads it back and returns "" when it is null.
	 */
	private void setHint(String value) {
		this.spinner.setHint(value);
	}
	
	private void setHorizontalOrientation(Boolean value) {
		if(spinnerLinearLayout != null) {
			this.spinnerLinearLayout.setOrientation(value ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		}		
	}
	
	private void setLabelCaption(String value) {
		if (this.textView != null) {
			this.textView.setText(value);
		}
	}
	
	private void setShowBinocularsButton(Boolean value) {
		if(this.binocularsButton != null) {
			if(value) {
				this.binocularsButton.setVisibility(View.VISIBLE);
			} else {
				this.binocularsButton.setVisibility(View.GONE);
			}
		}
	}
	
	private void setShowSearchButton(Boolean value) {
		if(this.searchButton != null) {
			if(value) {
				this.searchButton.setVisibility(View.VISIBLE);
			} else {
				this.searchButton.setVisibility(View.GONE);
			}
		}
	}
	
	private void setTextViewStyle(Context context) {
		if(this.textView != null) {
			this.textView.setTextAppearance(context, R.style.iconLabel);
		}
	}
	
	public ImageButton getBinocularsButton(){
		return this.binocularsButton;
	}
	
	public int getCount(){
		return this.spinner.getCount();
	}
	
	public String getHint(){
		if(this.spinner != null && this.spinner.getHint() != null) {
			return this.spinner.getHint();
		} else {
			return "";	
		}
	}
	
	public Object getItemAtPosition(int position) {
		return this.spinner.getItemAtPosition(position);
	}
	
	public Boolean getRequired() {
		return this.spinner.getRequired();
	}
	
	public ImageButton getSearchButton(){
		return this.searchButton;
	}
	
	public Object getSelectedItem(){
		return this.spinner.getSelectedItem();
	}

	public Integer getSelectedItemPosition(){
		return this.spinner.getSelectedItemPosition();
	}

	public RequirableSpinner getSpinner(){
		return this.spinner;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
				default:
					break;
		}
		
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		if (this.textView != null) {
			if ("".equals(this.getLabelCaption())) { this.textView.setVisibility(View.GONE); }
		}
	}
		
	public void setAdapter(SpinnerAdapter adapter){
		// Setting the adapter first means fixSpinnerHeight sees it and makes no change, while any
		// earlier minimum height stays.
		this.spinner.setAdapter(adapter);
		
		this.fixSpinnerHeight();
	}
	
	@Override
	public void setEnabled(boolean enabled){
		this.spinner.setEnabled(enabled);

		if(this.spinner.getChildAt(0) != null){
			this.spinner.getChildAt(0).setAlpha(enabled ? 1.0f : 0.7f);
		}
	}
	
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener){
		this.spinner.setOnItemSelectedListener(listener);
	}
	
	/**
	 * The flag is stored on both the label and the spinner, and getRequired reads it back from the
	 * spinner.
	 */
	public void setRequired(Boolean value) {
		this.textView.setRequired(value);
		this.spinner.setRequired(value);
		
		formatService.setRequired(value, this.getTextView());
	}
	
	public void setSelection(int position){
		this.spinner.setSelection(position);
	}
	
	public void setSelection(int position, boolean animate){
		this.spinner.setSelection(position, animate);
	}
}
