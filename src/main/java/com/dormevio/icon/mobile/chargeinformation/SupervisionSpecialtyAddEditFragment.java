/*
 * Shows one offender's supervision specialty record in a dialog and fills its form from the web
 * service. initialize stores the offender code, specialty id and the status and date shown at the
 * top, and it must run before the view is created: onViewCreated calls refreshScreen, which builds
 * a LoadRequest from those fields. LoadTask passes the request to
 * SupervisionSpecialtyService.Load. On success it fills the four spinners from the returned lists,
 * keeps the model and hands it to scatter, which writes the form fields. The model field and
 * isLoaded stay unset until such a success, and refreshScreen and the click handlers branch on
 * them.
 */
package com.dormevio.icon.mobile.chargeinformation;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ReferenceKey;
import com.dormevio.icon.mobile.common.RemoteAsyncTask;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;

public class SupervisionSpecialtyAddEditFragment extends DialogFragmentBase implements View.OnClickListener {

    /* Private Static */
    private static FormatService formatService = new FormatService();

    /* Private Instance */

    private ScrollView addEditSection;
    private Button cancelButton;
    private TextView headerTextView;
    private TextView offenderNameHeaderTextView;
    private TextView offenderNumberHeaderTextView;

    /**
     * Built in onAttach from the attaching activity and used by LoadTask to fetch the record.
     */
    private SupervisionSpecialtyService supervisionSpecialtyService;
    /**
     * Stays null until LoadTask succeeds with a container; refreshScreen treats null as not yet
     * loaded and starts a fetch.
     */
    private SupervisionSpecialtyModel supervisionSpecialtyModel;

    /* These values are passed in from the parent */
    private String offenderCode;
    /**
     * specialtyId is sent with offenderCode in the load request, while supStatus and supDate are
     * only displayed, in the two read-only text views.
     */
    private int specialtyId;
    private String supStatus;
    private String supDate;
    private ReferenceKey supervisionSpecialtyReferenceKey;

    /* Dropdowns */
    private IconSpinner workUnitRegionSpinner;
    private IconSpinner workUnitSpinner;
    private IconSpinner specialtySpinner;
    private IconSpinner changeReasonSpinner;

    /* TextViews */
    private IconTextView supervisionStatusTextView;
    private IconTextView supStartDateTextView;

    /* DateBoxes */
    private IconDateBox startDateEditText;
    private IconDateBox endDateEditText;

    /* EditTexts */
    private IconEditText commentsEditText;

    /* AuditInformation */
    private IconTextView enteredByTextView;
    private IconTextView enteredDateTextView;

    /**
     * Set true just before a cancel dismisses the dialog, and reset to false each time the view is
     * created.
     */
    private Boolean cancelled = false;

    /**
     * Becomes true only after a load has filled the form; it is passed to the entered-by and
     * offender image handlers and is read and written through the isLoaded and setLoaded
     * overrides.
     */
    private boolean isLoaded = false;

    private void cancelButton_onClick(View view)
    {
        // The flag is set before dismiss, so it already reads true whenever the dismiss callbacks
        // run.
        this.cancelled = true;
        this.dismiss();
    }

    /**
     * Copies a loaded model into the widgets, using the shared static formatter for the start, end
     * and entered dates. It needs every widget field from onCreateView, and it needs the spinners
     * already filled, because each spinner is positioned by looking up the model's reference key
     * among its entries.
     */
    private void scatter(SupervisionSpecialtyModel data) {
        // These two values come from initialize, not from the model.
        supervisionStatusTextView.getValueTextView().setText(supStatus);
        supStartDateTextView.getValueTextView().setText(supDate);
        startDateEditText.getDateEditText().setText(formatService.formatDate(data.startDate));
        endDateEditText.getDateEditText().setText(formatService.formatDate(data.endDate));
        this.changeReasonSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.changeReasonSpinner, data.changeReasonReferenceKey));
        this.workUnitRegionSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.workUnitRegionSpinner, data.regionReferenceKey));
        this.workUnitSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.workUnitSpinner, data.workUnitReferenceKey));
        this.specialtySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.specialtySpinner, data.offenderSpecialtyReferenceKey));
        commentsEditText.getEditText().setText(data.comments);
        enteredByTextView.getValueTextView().setText(data.auditInformation.enteredBy);
        // Only a non-null entered-by name is styled as a link; clicking that text is routed to
        // enteredBy_onClick.
        if (data.auditInformation.enteredBy != null) {
            FormatService.makeTextViewHyperlink(enteredByTextView);
        }
        enteredDateTextView.getValueTextView().setText(formatService.formatDateTime(data.auditInformation.enteredDate));
    }

    /**
     * Stores the caller's values and returns this, so the call can be chained onto the
     * constructor. For example, initialize(status, date, code, 12) makes the later request ask for
     * specialty 12 of that offender.
     */
    public SupervisionSpecialtyAddEditFragment initialize(String supStatus, String supDate, String offenderCode, int specialtyId) {

        this.offenderCode = offenderCode;
        this.specialtyId = specialtyId;

        this.supStatus = supStatus;
        this.supDate = supDate;

        return this;
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    /* Lifecycle */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The service is created here so that it exists, bound to the attaching activity, before
        // onViewCreated starts the load.
        this.supervisionSpecialtyService = new SupervisionSpecialtyService(activity);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.cancelButton:
                cancelButton_onClick(v);
                break;

            case R.id.enteredByTextView:
                // Passes null as the name while no model has loaded, so a click before the fetch
                // finishes never reads the model.
                enteredBy_onClick(this.supervisionSpecialtyModel == null ? null : this.supervisionSpecialtyModel.auditInformation.enteredBy, isLoaded);
                break;

            case R.id.offenderImageButton:
                offenderImageButton_onClick(isLoaded, null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // The style is applied before inflation. The layout is then inflated without attaching it
        // to the container, since onCreateView returns the view for the fragment to place.
        this.setStyle(STYLE_NORMAL, R.style.dialogFragmentStyle);

        // Reset here so that a fragment shown again after a cancel starts out uncancelled.
        cancelled = false;

        // inflate and return the layout
        view = inflater.inflate(R.layout.chargeinformation_supervisionspecialty_addedit, container, false);

        disableBackButton(view);

        /* Buttons */
        view.findViewById(R.id.offenderImageButton).setOnClickListener(this);
        view.findViewById(R.id.enteredByTextView).setOnClickListener(this);
        cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        /* Grab these for use in refreshScreen */
        addEditSection = view.findViewById(R.id.addEditSection);

        /* offender title text */
        headerTextView = view.findViewById(R.id.headerTextView);
        offenderNumberHeaderTextView = view.findViewById(R.id.offenderNumberHeaderTextView);
        offenderNameHeaderTextView = view.findViewById(R.id.offenderNameHeaderTextView);

        /* Dropdowns */
        this.workUnitRegionSpinner = view.findViewById(R.id.workUnitRegionSpinner);
        this.workUnitSpinner = view.findViewById(R.id.workUnitSpinner);
        this.specialtySpinner = view.findViewById(R.id.specialtySpinner);
        this.changeReasonSpinner = view.findViewById(R.id.changeReasonSpinner);

        /* TextViews */
        this.supervisionStatusTextView = view.findViewById(R.id.supervisionStatusTextView);
        this.supStartDateTextView = view.findViewById(R.id.supStartDateTextView);

        /* DateBoxes */
        this.startDateEditText = view.findViewById(R.id.startDateEditText);
        this.endDateEditText = view.findViewById(R.id.endDateEditText);

        /* EditTexts */
        this.commentsEditText = view.findViewById(R.id.commentsEditText);

        /* AuditInformation */
        this.enteredByTextView = view.findViewById(R.id.enteredByTextView);
        this.enteredDateTextView = view.findViewById(R.id.enteredDateTextView);

        /* Offender data */
        SelectedOffenderInformation offenderInformation = utilityService.getSelectedOffenderInformation();

        if (offenderInformation != null) {
            // The offender code is wrapped in bold tags and parsed as HTML; the name is parsed as
            // HTML too, so any markup in it is rendered.
            offenderNumberHeaderTextView.setText(Html.fromHtml("<b>" + offenderInformation.offenderCode + "</b>"));
            offenderNameHeaderTextView.setText(Html.fromHtml(offenderInformation.name));

            utilityService.toggleOffenderAlerts(offenderInformation, view);
        }
        else
        {
            // With no selected offender the screen is closed, but the inflated view is still
            // returned.
            closeScreen();
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // refreshScreen runs here, after onCreateView has assigned each widget that the load and
        // scatter touch.
        refreshScreen();
    }

    /* Methods */

    @Override
    public void refreshScreen()
    {

        // Without an activity the fragment is detached, so nothing is shown or fetched.
        if (getActivity() == null) return;

        // A null model means nothing has loaded yet. The request is built from the values passed
        // to initialize and run through LoadTask, and the edit section is passed false while no
        // model is held.
        if (supervisionSpecialtyModel == null) {

            LoadRequest request = new LoadRequest();
            request.offenderCode = this.offenderCode;
            request.specialtyId = this.specialtyId;

            toggleViewElements(this.addEditSection, false);
            showProgress(true);
            new LoadTask().execute(request);
        } else {
            // Once a model is held, a further refresh does not reload; it only asks the user to
            // reopen the screen if the data looks wrong.
            showCustomAlert(getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it.");
        }

    }

    /**
     * Carries the two values the service needs from the fragment into doInBackground.
     */
    public class LoadRequest {
        String offenderCode;
        int specialtyId;

        private LoadRequest() {}
    }

    /**
     * After a successful call, container is set and message is null. After a failed call, message
     * and requiresReauthentication come from the exception and container stays null.
     */
    public class LoadResponse {
        SupervisionSpecialtyModelContainer container;
        String message;
        boolean requiresReauthentication;

        private LoadResponse() {}
    }

    /**
     * Fetches the record off the main thread, then fills the form with it.
     */
    private class LoadTask extends RemoteAsyncTask<LoadRequest, LoadResponse> {

        @Override
        public LoadResponse doInBackground(LoadRequest request) {
            LoadResponse response = new LoadResponse();
            try {
                // The service wraps any throwable from the request or the JSON parse in
                // WebServiceCallFailedException, so this single catch covers every failure, and a
                // response object is returned in both cases.
                response.container = supervisionSpecialtyService.Load(request.offenderCode, request.specialtyId);
            } catch (WebServiceCallFailedException e) {
                response.requiresReauthentication = e.requiresReauthentication;
                response.message = e.getMessage();
            }
            return response;
        }

        @Override
        public void onSuccess(LoadResponse response) {
            // The fragment may have been detached while the call ran; in that case the result is
            // dropped.
            if (getActivity() == null) {
                return;
            }
            // A non-empty message marks a failed call and is handed to forceReauthentication with
            // the flag from the exception. The form is left unfilled and isLoaded stays false.
            if (response.message != null && !response.message.equals("")) {
                utilityService.forceReauthentication(getActivity(), response.requiresReauthentication, response.message, getDashboardActivity(), getFragmentManager());
                return;
            }
            // A null container leaves the form empty and isLoaded false.
            if (response.container == null) {
                return;
            }
            // Lists go into the spinners before scatter runs, because scatter positions each
            // spinner by key.
            spinnerService.fillDomainReferenceSpinner(specialtySpinner, response.container.specialtyList);
            spinnerService.fillDomainReferenceSpinner(workUnitRegionSpinner, response.container.workUnitRegionList);
            spinnerService.fillDomainReferenceSpinner(workUnitSpinner, response.container.workUnitList);
            spinnerService.fillDomainReferenceSpinner(changeReasonSpinner, response.container.changeReasonList);
            supervisionSpecialtyModel = response.container.model;
            scatter(supervisionSpecialtyModel);
            // Set last, only after the widgets hold the data.
            isLoaded = true;
        }

        @Override
        public void onCompleted() {
            // Hides the progress indicator that refreshScreen turned on before starting the task.
            showProgress(false);
        }
    }

    /**
     * Lets callers mark the screen as loaded or not loaded; isLoaded() reads the same field.
     */
    @Override
    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
