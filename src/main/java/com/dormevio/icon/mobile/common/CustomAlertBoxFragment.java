package com.dormevio.icon.mobile.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;

/**
 * Dialog showing a message with an OK button. The close button is hidden.
 */
public class CustomAlertBoxFragment extends DialogFragmentBase implements View.OnClickListener
{
	/** The is loaded. */
	private boolean isLoaded = false;	
	
	private String message;	
	
	/** The message text view. */
	private TextView messageTextView;	
	
	/** The ok button. */
	private Button okButton;	
	
	/** The close button. */
	private Button closeButton;
	
	/** The activity. */
	private Activity activity;
	
	/**
	 * Call this before the view is created, because refreshScreen shows this message. Vibrates for
	 * 25 ms when an activity is given, and returns this for chaining.
	 */
	public CustomAlertBoxFragment initialize(Activity activity, String message)
	{
		this.message = message;
		this.activity = activity;
		
		if(activity != null)
		{
			final Vibrator vibe = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			vibe.vibrate(25);		
		}
		
		return this;
	}
	
	/** Returns whether the screen is loaded. */
	@Override
	public boolean isLoaded()
	{
		return isLoaded;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// Set dialog style		
		if(getActivity() != null)
		{
			// Applies the Holo light dialog theme on attach. onCreateView later switches the
			// activity to iconDialogTheme.
			getActivity().setTheme(android.R.style.Theme_Holo_Light_Dialog);
		}
	}
	
	
	/**
	 * OK and close both just dismiss the dialog.
	 */
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.okButton:

				dismiss();

				break;

			case R.id.closeButton:

				dismiss();

				break;

			default:
				break;
		}
	}
	
	/** Creates the fragment's view. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.icon_custom_alertbox, container, false);
		
		super.onCreate(savedInstanceState);
		
		disableBackButton(view);
		
		// Get views from layout file
		messageTextView = (TextView) view.findViewById(R.id.messageTextView);
		okButton = (Button) view.findViewById(R.id.okButton);
		closeButton = (Button) view.findViewById(R.id.closeButton);
		
		// Set onclick
		okButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
			
		// Refresh screen with data
		refreshScreen();
		
		// The close button is hidden after its listener is set, so only OK is visible.
		closeButton.setVisibility(View.GONE); 
		
		if(getActivity() != null)
		{
			getActivity().setTheme(R.style.iconDialogTheme);
		}
		
		// Set loaded flag
		isLoaded = true;
			
		return view;
	}
	
	/** Refreshes the screen with data. */
	@Override
	public void refreshScreen()
	{
		if(getActivity() != null)
		{
			// Set the message text view
			messageTextView.setText(message);
			
			// Makes links in the message clickable.
			messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	/** Sets whether the screen is loaded. */
	@Override
	public void setLoaded(boolean loaded)
	{
		isLoaded = loaded;
	}
}
