package com.dormevio.icon.mobile;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.dormevio.icon.mobile.common.AboutFragment;
import com.dormevio.icon.mobile.common.CustomAlertBoxFragment;

/**
 * Base for the app's screens: hardware back is swallowed, and the about box and alert dialogs are
 * shown as tagged fragments.
 */
public class BaseActivity extends Activity {

	public void about() {

		FragmentManager fm = getFragmentManager();

		FragmentTransaction transaction = fm.beginTransaction();

		// Remove the Standard Dialog just in case if open
		Fragment existingFragment = fm.findFragmentByTag("about");

		if (existingFragment != null) {
			transaction.remove(existingFragment);
		}

		transaction.addToBackStack(null);

		AboutFragment fragment = new AboutFragment();

		fragment.show(transaction, "about");
	}

    /**
     * The view must be focusable in touch mode and hold focus, or its key listener never receives
     * the back key.
     */
    public void disableBackButton(View view) {
    	view.setFocusableInTouchMode(true);
        View current = getCurrentFocus();
        if (current != null) current.clearFocus();
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only back is consumed; every other key passes through.
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
    }

    /**
     * Returning false here means no key is handled by this activity itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    public void showCustomAlert(Activity activity, String message) {

        FragmentManager fm = getFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();

        // Remove the Standard Dialog just in case if open
        Fragment existingFragment = fm.findFragmentByTag("CustomAlertBox");

        if (existingFragment != null) {
            transaction.remove(existingFragment);
        }

        transaction.addToBackStack(null);

        CustomAlertBoxFragment fragment = new CustomAlertBoxFragment();

        fragment.initialize(activity, message);

        // Showing commits the transaction, so an alert found above is replaced by the new one; as
        // the transaction is on the back stack, dismissing the new alert brings the old one back.
        fragment.show(transaction, "CustomAlertBox");
    }
}
