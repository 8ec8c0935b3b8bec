/*
 * Base for fragments that use the shared services, a host DashboardActivity and error reporting
 * for web calls. onAttach fetches UtilityService and SpinnerService for the activity and registers
 * the fragment on the utility event bus; onDetach unregisters it. The service fields are therefore
 * null until the first attach, and events arrive only while attached. The dialog helpers remove
 * any fragment under the same tag in the transaction that shows the new one. ErrorHandlingCallback
 * sends failed service calls to the progress indicator, the alert or validation dialog, or
 * reauthentication.
 */
package com.dormevio.icon.mobile.common;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dormevio.icon.mobile.DashboardActivity;
import com.dormevio.icon.mobile.validation.ValidationExceptionDialog;
import com.dormevio.web.Callback;
import com.google.common.eventbus.Subscribe;

public abstract class FragmentBase extends Fragment implements LoadedInterfaceWithRefresh {
    /**
     * Set in onAttach; methods that use it, such as closeScreen, must run after the fragment has
     * been attached.
     */
    protected UtilityService utilityService;
    protected SpinnerService spinnerService;

    public void showCustomAlert(Activity activity, String error) {
        // Removes any alert already under the "CustomAlertBox" tag and shows the new one in the
        // same transaction. show() commits the transaction, which throws IllegalStateException
        // once the activity has saved its state. That case is swallowed and no alert appears.
        // Nothing happens without a fragment manager.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment customAlertBoxFragment = fragmentManager.findFragmentByTag("CustomAlertBox");
            if (customAlertBoxFragment != null) {
                fragmentTransaction.remove(customAlertBoxFragment);
            }
            // Putting the transaction on the back stack lets Back reverse it, closing the new
            // alert.
            fragmentTransaction.addToBackStack(null);
            CustomAlertBoxFragment newAlertBox = new CustomAlertBoxFragment();
            newAlertBox.initialize(activity, error);

            try {
                newAlertBox.show(fragmentTransaction, "CustomAlertBox");
            } catch (IllegalStateException ise) {
                // ignore
            }

        }
    }

    public void dismissKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {

            // The keyboard is hidden through the focused view's window, so with no focused view
            // nothing is done. HIDE_IMPLICIT_ONLY leaves a keyboard the user opened explicitly on
            // screen.
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    public void closeScreen() {
        // The keyboard is dismissed before the default screen is shown. The top fragment is
        // removed even when no activity is attached.
        DashboardActivity dashboardActivity = getDashboardActivity();
        if (dashboardActivity != null) {
            dismissKeyboard();
            dashboardActivity.showDefaultScreen(true);
        }
        utilityService.removeTopFragment();
    }

    public DashboardActivity getDashboardActivity() {
        // Assumes the host activity is a DashboardActivity; returns null while detached.
        return (DashboardActivity) getActivity();
    }

    public void reauthenticate() {
        DashboardActivity dashboardActivity = getDashboardActivity();
        if (dashboardActivity != null) {
            dashboardActivity.reauthenticate();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        UtilityService utilityService = UtilityService.getInstance(activity);
        this.utilityService = utilityService;
        // Registering lets the event bus deliver events to this fragment's @Subscribe methods
        // until onDetach unregisters it.
        utilityService.getEventBus().register(this);

        SpinnerService spinnerService = SpinnerService.getInstance(activity);
        this.spinnerService = spinnerService;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering stops delivery to a detached fragment and releases the bus's reference to
        // it.
        utilityService.getEventBus().unregister(this);
    }

    /**
     * Receives each SelectedOffenderInformationChangedEvent posted while attached. The base
     * version does nothing, so subclasses can override it.
     */
    @Subscribe
    public void onSelectedOffenderInformationChanged(SelectedOffenderInformationChangedEvent event) {
        // used to handle actions in the fragment stack when the selected offender changes
    }

    public void showDialog(String tag, DialogFragment dialogFragment) {

        FragmentManager fragmentManager = getFragmentManager();
        // fragment manager can be null if this runs when the fragment isn't attached to the activity
        // in this case, we can't use the fragmentManager
        if (fragmentManager == null) return;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Any fragment already under this tag is removed in the same transaction the new dialog is
        // shown with.
        Fragment previousFragment = fragmentManager.findFragmentByTag(tag);
        if (previousFragment != null) {
            fragmentTransaction.remove(previousFragment);
        }
        fragmentTransaction.addToBackStack(null);

        if (previousFragment == null || previousFragment.getTag() != tag) {
            dialogFragment.show(fragmentTransaction, tag);
        }
    }

    public void showProgress(boolean show) {
        DashboardActivity dashboardActivity = getDashboardActivity();
        if (dashboardActivity != null) {
            dashboardActivity.showProgress(show);
        }
    }

    /**
     * An inner class, so each callback holds its enclosing fragment. It is abstract, so callers
     * subclass it and inherit these three failure handlers, each of which first hides the progress
     * indicator.
     */
    public abstract class ErrorHandlingCallback<T> implements Callback<T> {

        @Override
        public void error(Throwable throwable) {
            FragmentBase.this.showProgress(false);
            // Shows the exception message prefixed with "ERROR: " in the custom alert.
            FragmentBase.this.showCustomAlert(getActivity(), "ERROR: " + throwable.getMessage());
        }

        @Override
        public void validationError(ValidationException validationException) {
            FragmentBase.this.showProgress(false);
            ValidationExceptionDialog.show(FragmentBase.this.getActivity(), validationException);
        }

        @Override
        public void webServiceCallFailedExceptionError(WebServiceCallFailedException webServiceCallFailedException) {
            FragmentBase.this.showProgress(false);
            // Hands the exception's reauthentication flag and message to UtilityService along with
            // the host activity and fragment manager.
            utilityService.forceReauthentication(getActivity(), webServiceCallFailedException.requiresReauthentication, webServiceCallFailedException.getMessage(), FragmentBase.this.getDashboardActivity(), FragmentBase.this.getFragmentManager());
        }
    }
}
