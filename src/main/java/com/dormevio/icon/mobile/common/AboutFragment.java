package com.dormevio.icon.mobile.common;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.icon.mobile.DashboardActivity;
import com.dormevio.icon.mobile.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** About dialog fragment. */
public class AboutFragment extends DialogFragmentBase
{
	/** The tag. */
	private static final String TAG = AboutFragment.class.getName();
	
	/** The is loaded. */
	private boolean isLoaded = false;
	
	/** The version text view. */
	private TextView versionTextView;	
	
	/** The device code text view. */
	private TextView deviceCodeTextView;
	
	/** The device name edit text. */
	private EditText deviceNameEditText;
	
	/** The save button. */
	private Button saveButton;	
	
	/** The close button. */
	private Button closeButton;
	
	/** The crash button. */
	private Button crashButton;
	
	/** Save button on-click listener. */
	private View.OnClickListener onSaveClickListener =
		new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Save does nothing until onCreateView has bound the views, and nothing after
				// setLoaded(false).
				if (isLoaded)
				{
					utilityService.setDeviceName(deviceNameEditText.getText().toString());
					closeScreen();
				}
			}
		};
	
	/** Close Button on-click Listener. */
	private View.OnClickListener onCloseClickListener =
		new View.OnClickListener()
		{
			public void onClick(View v)
			{
				closeScreen();
			}
		};
	
	/** Close the screen and returns the user to the default view.  This is an override for about. */
	@Override
	public void closeScreen()
	{
		// Hides the soft keyboard before the dialog is removed, so it does not stay open over the
		// next screen.
		dismissKeyboard();
		
		// Removes this dialog from the fragment manager first, then sends an attached dashboard
		// back to its default screen.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commit();
        
		DashboardActivity dashboard = this.getDashboardActivity();
		
		// getDashboardActivity can return null; removal and the top-fragment pop still happen
		// without a dashboard.
		if (dashboard != null)
		{
			dismissKeyboard();
			dashboard.showDefaultScreen(true);
		}
		
		utilityService.removeTopFragment();
	}
	
	/** Returns whether the screen is loaded. */
	@Override
	public boolean isLoaded()
	{
		return isLoaded;
	}
	
	/** Creates the fragment's view. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Set dialog style
		setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogFragmentStyle);
		
		// Inflate view
		final View view = inflater.inflate(R.layout.about, container, false);
		
		// When detached from an activity, no views are bound and isLoaded stays false, so Save
		// ignores clicks.
		if (this.getActivity() != null)
		{
			// Get views from layout file
			versionTextView = (TextView) view.findViewById(R.id.versionTextView);
			deviceCodeTextView = (TextView) view.findViewById(R.id.deviceCodeTextView);
			deviceNameEditText = (EditText) view.findViewById(R.id.deviceNameEditText);
			saveButton = (Button) view.findViewById(R.id.saveButton);
			closeButton = (Button) view.findViewById(R.id.closeButton);
			crashButton = (Button) view.findViewById(R.id.crashButton);
			
			// Refresh screen with data
			refreshScreen();
			
			// Set event handlers
			saveButton.setOnClickListener(onSaveClickListener);
			closeButton.setOnClickListener(onCloseClickListener);
            // Records a non-fatal exception with Crashlytics, then throws on the UI thread, which
            // crashes the app.
            crashButton.setOnClickListener((view1) -> {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Test Crash"));
                throw new RuntimeException("Crashing!");
            });

            ApplicationMode applicationMode = utilityService.getApplicationMode();

            // The crash button is shown only in DEVELOPMENT mode.
            if(applicationMode == ApplicationMode.DEVELOPMENT) {
                crashButton.setVisibility(View.VISIBLE);
            }
            else {
                crashButton.setVisibility(View.GONE);
            }

			// Set loaded flag
			isLoaded = true;
		}
			
		return view;
	}
	
	/** Refreshes the screen with data. */
	@Override
	public void refreshScreen()
	{
		// Uses the views bound in onCreateView, so it must not run before them.
		if (this.getActivity() != null)
		{
			// Set version textview
			versionTextView.setText(utilityService.getApplicationVersion());
			
			// Set device code textview
			deviceCodeTextView.setText(utilityService.getFormattedDeviceCode());
			
			// Set device name edit text
			deviceNameEditText.setText(utilityService.getDeviceName());
		}
	}
	
	/** Sets whether the screen is loaded. */
	@Override
	public void setLoaded(boolean loaded)
	{
		isLoaded = loaded;
	}
}
