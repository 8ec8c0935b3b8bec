/*
 * Base dialog fragment that gives subclass screens shared plumbing: services fetched on attach, a
 * title-less dialog window, helpers that show child dialogs through fragment transactions, and a
 * progress cross-fade. onAttach must run before anything touches utilityService or spinnerService.
 * It also registers the fragment on the event bus, and onDetach unregisters it. Child dialogs
 * replace any fragment already holding the same tag and are added to the back stack in the same
 * transaction. Server failures go through ErrorHandlingCallback, which turns off the progress
 * display and then shows an alert, a validation dialog or a reauthentication prompt.
 */
package com.dormevio.icon.mobile.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.dormevio.icon.mobile.DashboardActivity;
import com.dormevio.icon.mobile.LoginActivity;
import com.dormevio.icon.mobile.OffenderInformationFragment;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.validation.ValidationExceptionDialog;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.mobile.layout.RequirableDateBox;
import com.dormevio.mobile.layout.RequirableEditText;
import com.dormevio.mobile.layout.RequirableSpinner;
import com.dormevio.web.Callback;
import com.google.common.eventbus.Subscribe;

public abstract class DialogFragmentBase extends DialogFragment implements LoadedInterfaceWithRefresh {

    /**
     * Base for request callbacks made from these dialogs, so subclasses supply only success. Each
     * failure path first turns the progress display off so the form is usable again, then reports
     * the problem through the host activity.
     */
    @SuppressWarnings("all")
    public abstract class ErrorHandlingCallback<T> implements Callback<T> {
        @Override
        public void error(final Throwable t) {
            showProgress(false);
            showCustomAlert(getActivity(), "ERROR: " + t.getMessage());
        }

        @Override
        public void validationError(final ValidationException ve) {
            showProgress(false);
            ValidationExceptionDialog.show(getActivity(), ve);
        }

        @Override
        public void webServiceCallFailedExceptionError(WebServiceCallFailedException e) {
            showProgress(false);
            // The exception's requiresReauthentication flag tells UtilityService whether to send
            // the user back to sign in. The dashboard passed along is null when the host is
            // another activity.
            utilityService.forceReauthentication(getActivity(), e.requiresReauthentication, e.getMessage(), getDashboardActivity(), getFragmentManager());
        }
    }

    /**
     * Both services are set in onAttach, so they are null until the fragment is attached.
     */
    protected UtilityService utilityService;
    protected SpinnerService spinnerService;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        utilityService = UtilityService.getInstance(activity);
        // onDetach undoes this registration, so the fragment stops receiving bus events once it
        // leaves the activity.
        utilityService.getEventBus().register(this);
        spinnerService = SpinnerService.getInstance(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        Window window = d.getWindow();

        window.setSoftInputMode(defaultSoftInputMode);
        // requestFeature has to run before the dialog gets its content, which is why it is applied
        // to the freshly created dialog here.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not close it, so it closes only through its own controls
        // or dismiss.
        d.setCanceledOnTouchOutside(false);

        return d;
    }

    /**
     * Returns null when the host is not a DashboardActivity or the fragment is not attached, so
     * callers must check the result.
     */
    public DashboardActivity getDashboardActivity() {
        if ((getActivity() instanceof DashboardActivity)) {
            return (DashboardActivity)getActivity();
        }
        return null;
    }

    /**
     * Scans every position of the spinner for a DomainReferenceModel whose key id matches id,
     * stops at the first match and returns its title, or an empty string when nothing matches.
     */
    public String getStaffTitle(RequirableSpinner requirableSpinner, Integer id)
    {
        String title = "";
        DomainReferenceModel dh;
        for (int i=0; i < requirableSpinner.getCount(); i++) {
            dh  = (DomainReferenceModel)requirableSpinner.getItemAtPosition(i);
            // Compare by value, not by Integer reference
            if (dh.referenceKey.id == id || (dh.referenceKey.id != null && dh.referenceKey.id.equals(id))){
                title = dh.title;
                break;
            }
        }
        return title;
    }

    /**
     * A null reference or null id yields an empty string without scanning.
     */
    public String getStaffTitle(IconSpinner iconSpinner, ReferenceKey rf) {
        if (rf != null && rf.id != null) {
            return getStaffTitle(iconSpinner, rf.id);
        }
        return "";
    }

    /**
     * The scan starts at position 1, so the item at position 0 is never matched. Ids are compared
     * as int values, and the first match wins; otherwise an empty string is returned.
     */
    public String getStaffTitle(IconSpinner iconSpinner, Integer id)
    {
        String title = "";
        DomainReferencePlusModel dh;
        for (int i=1; i < iconSpinner.getCount(); i++) {
            dh  = (DomainReferencePlusModel)iconSpinner.getItemAtPosition(i);
            if (dh.referenceKey.id.intValue() == id.intValue()){
                title = dh.title;
                break;
            }
        }
        return title;
    }

    /**
     * Enables or disables the recognised input types among the group's touchable descendants.
     * Focusability is set to the same value, so disabled fields cannot take focus.
     */
    public void toggleViewElements(ViewGroup group, Boolean status){
        for (View view : group.getTouchables()) {
            if (view instanceof RequirableEditText) {
                ((RequirableEditText)view).setEnabled(status);
                ((RequirableEditText)view).setFocusable(status);
            }

            if(view instanceof RequirableDateBox){
                ((RequirableDateBox)view).setEnabled(status);
                ((RequirableDateBox)view).setFocusable(status);
            }

            if(view instanceof RequirableSpinner) {
                ((RequirableSpinner)view).setEnabled(status);
                ((RequirableSpinner)(view)).setFocusable(status);
            }

            if(view instanceof CheckBox){
                ((CheckBox)view).setEnabled(status);
                ((CheckBox)view).setFocusable(status);
            }

            // CheckBox also reaches this branch because it is a Button subclass, so it receives
            // the same settings twice.
            if(view instanceof Button){
                Button buttonView = (Button)view;
                // findViewById on a view returns the view itself when its id matches, so buttons
                // with the deleteButton or cancelButton id keep their current state.
                if(!buttonView.equals(view.findViewById(R.id.deleteButton))
                        && !buttonView.equals(view.findViewById(R.id.cancelButton))) {
                    buttonView.setEnabled(status);
                    buttonView.setFocusable(status);
                }
            }

            // ImageButton is not a Button subclass, so it needs its own branch.
            if(view instanceof ImageButton){
                ((ImageButton)view).setEnabled(status);
                ((ImageButton)view).setFocusable(status);
            }
        }
    }

    public LoginActivity getLoginActivity() {
        if ((getActivity() instanceof LoginActivity)) {
            return (LoginActivity)getActivity();
        }
        return null;
    }

    /**
     * Applied in onCreateDialog, so a subclass must change it before the dialog is created for the
     * change to take effect.
     */
    protected int defaultSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

    /**
     * Gives the view focus and makes it swallow back-key events, so back does not close the dialog
     * while that view holds focus.
     */
    public void disableBackButton(View view) {
        // Set focus to this control.
        view.setFocusableInTouchMode(true);
        if (getActivity() != null) {
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null) {
                // Clearing the activity's current focus first lets requestFocus below move focus
                // to this view.
                focusView.clearFocus();
            }
        }
        view.requestFocus();

        // Set its key listener to swallow the back button.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view1, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up events of back, while every other
                // key returns false and is handled normally.
                return keyCode == KeyEvent.KEYCODE_BACK;

            }
        });
    }

    /**
     * Removing the previous fragment and showing the new one share one transaction. Adding it to
     * the back stack lets back pop the dialog. Does nothing when the fragment has no manager.
     */
    public void showDialog(String tag, DialogFragment dialog) {
        FragmentManager fm = getFragmentManager();

        if (fm == null) return;

        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog if one is not shown
        if (prev == null || prev.getTag() != tag) {
            dialog.show(ft, tag);
        }
    }

    /**
     * When requireOffenderNumber is true and no offender is selected, only an alert is shown;
     * otherwise finishLoadingScreen shows the dialog.
     */
    public void showDialog(String tag, DialogFragment dialog, Boolean requireOffenderNumber) {
        if(requireOffenderNumber && utilityService.getSelectedOffenderInformation() == null){
            showCustomAlert(getActivity(), "Please enter a valid offender number.");
        }
        else{
            finishLoadingScreen(tag, dialog);
        }
    }

    /**
     * Same tag replacement and back-stack step as showDialog, but show is always called.
     */
    private void finishLoadingScreen(String tag, DialogFragment dialog){
        FragmentManager fm = getFragmentManager();

        if (fm == null) return;

        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.show(ft, tag);
    }

    public void reauthenticate() {
        DashboardActivity dashboardActivity = getDashboardActivity();
        if (dashboardActivity != null) {
            dashboardActivity.reauthenticate();
        }
    }

    /**
     * When hosted in the dashboard, returns it to its default screen. Then, in every case, hides
     * the keyboard and calls removeTopFragment.
     */
    public void closeScreen() {
        DashboardActivity dashboardActivity = getDashboardActivity();

        if (dashboardActivity != null) {
            dismissKeyboard();
            dashboardActivity.showDefaultScreen(false);
        }

        dismissKeyboard();

        utilityService.removeTopFragment();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden first, while getView still returns this fragment's view for the
        // call.
        dismissKeyboard();
        super.dismiss();
        utilityService.removeTopFragment();
    }

    public void showKeyboard() {
        utilityService.showKeyboard(getActivity());
    }

    public void dismissKeyboard() {
        utilityService.dismissKeyboard(getActivity(), getView());
    }

    /**
     * Cached on the first lookup that finds them, and a lookup that returns null is retried on the
     * next call.
     */
    private View statusView;
    private View formView;

    /**
     * Cross-fades between the progress view and the form over the platform short animation time.
     * With show true, statusView fades in and formView fades out; false does the reverse. Does
     * nothing when there is no view or the layout lacks either id.
     */
    public void showProgress(boolean show) {
        View view = getView();
        if (view == null) {
            return;
        }

        if (statusView == null) {
            statusView = view.findViewById(R.id.statusView);
        }

        if (formView == null) {
            formView = view.findViewById(R.id.formView);
        }

        if (statusView == null || formView == null) {
            return;
        }

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Made visible before fading so a view left GONE by an earlier call can fade back in. The
        // end listener then sets its final visibility.
        statusView.setVisibility(View.VISIBLE);
        statusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                statusView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        // The form stays visible during the fade. Its end listener hides it when show is true.
        formView.setVisibility(View.VISIBLE);
        formView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Opens the offender information dialog for the selected offender. Nothing happens without
     * permission or without a selection.
     */
    public void offenderImageButton_onClick(boolean hasUserPermissions, IconTextView buttonView) {
        if (hasUserPermissions) {
            SelectedOffenderInformation soi = utilityService.getSelectedOffenderInformation();

            if (soi != null) {
                DialogFragment df = new OffenderInformationFragment().initialize(
                        soi.offenderCode, buttonView);

                showDialog("offenderInformation", df);
            }
        }
    }

    /**
     * With permission, shows the entered-by details under the fixed tag EnteredByDialog, replacing
     * an existing dialog with that tag.
     */
    public void enteredBy_onClick(String enteredBy, boolean hasUserPermissions) {
        if (hasUserPermissions) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag("EnteredByDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            DialogFragment dialog = new EnteredByDialogFragment().initialize(
                    enteredBy);

            if (prev == null || prev.getTag() != "EnteredByDialog") {
                dialog.show(ft, "EnteredByDialog");
            }
        }
    }

    /**
     * Keeps at most one alert under the tag CustomAlertBox by removing any earlier one, so
     * repeated errors do not stack.
     */
    public void showCustomAlert(Activity activity, String description) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("CustomAlertBox");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        CustomAlertBoxFragment customAlertBoxFragment = new CustomAlertBoxFragment();
        customAlertBoxFragment.initialize(activity, description);
        // show commits the transaction, which throws IllegalStateException once the activity has
        // saved its state. In that case the alert is dropped without notice.
        try {
            customAlertBoxFragment.show(ft, "CustomAlertBox");
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        utilityService.getEventBus().unregister(this);
    }

    /**
     * Empty handler, so the selected-offender change has no effect at this level. Subclasses can
     * override it to respond.
     */
    @Subscribe
    public void onSelectedOffenderInformationChanged(SelectedOffenderInformationChangedEvent evt) {
    }
}
