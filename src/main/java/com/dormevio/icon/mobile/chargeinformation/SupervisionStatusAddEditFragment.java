/*
 * Shows one offender's supervision status record in a dialog, under a read-only title when the id
 * is positive, and fills its form from the web service. initialize stores the offender code and
 * status id; refreshScreen, called from onViewCreated, copies them into a LoadRequest for
 * LoadTask. LoadTask calls SupervisionStatusService.Load, then fills the status and change reason
 * spinners, keeps the model and hands it to scatter. scatter hides the tdd or sdd box according to
 * the model's tddorsdd code, and it skips the end date and audit fields when those are null.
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
import com.dormevio.icon.mobile.common.RemoteAsyncTask;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;
import com.dormevio.mobile.layout.IconCheckBox;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;

public class SupervisionStatusAddEditFragment extends DialogFragmentBase implements View.OnClickListener {

    /* Private Static */
    private static FormatService formatService = new FormatService();

    /* Private Instance */

    private Button cancelButton;
    private IconCheckBox primaryCheckBox;
    private IconDateBox endDateEditText;
    private IconDateBox startDateEditText;
    private IconEditText commentsEditText;
    private IconEditText sddEditText;
    private IconEditText tddEditText;
    private IconSpinner changeReasonSpinner;
    private IconSpinner supervisionStatusSpinner;
    private IconTextView enteredByTextView;
    private IconTextView enteredDateTextView;
    private ScrollView addEditSection;
    /**
     * Null until a load succeeds. refreshScreen fetches only while it is null, and the entered-by
     * click reads its audit data.
     */
    private SupervisionStatusModel supervisionStatusModel;
    private SupervisionStatusService supervisionStatusService;
    private TextView headerTextView;
    private TextView offenderNameHeaderTextView;
    private TextView offenderNumberHeaderTextView;

    private Boolean initialLoad = true;
    /**
     * Set true by a cancel right before dismiss, and cleared whenever the view is created again.
     */
    private Boolean cancelled = false;

    /* These values are passed in from the parent */
    private String offenderCode;
    /**
     * Sent with offenderCode in the load request; a value above zero also switches the header to
     * the read-only title.
     */
    private int supervisionStatusId;

    /**
     * True only once a load has filled the form.
     */
    private boolean isLoaded = false;

    private void cancelButton_onClick(View view)
    {
        this.cancelled = true;
        this.dismiss();
    }

    /**
     * Writes a loaded model into the widgets. The status and change reason spinners must already
     * hold their lists, since each one is positioned by the index of the model's key.
     */
    private void scatter(SupervisionStatusModel data) {
        this.supervisionStatusSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.supervisionStatusSpinner, data.supervisionStatusReferenceKey));
        startDateEditText.getDateEditText().setText(formatService.formatDate(data.startDate));
        // A null end date leaves the box untouched instead of formatting a null value.
        if (data.endDate != null)
            endDateEditText.getDateEditText().setText(formatService.formatDate(data.endDate));
        tddEditText.getEditText().setText(data.tddDisplay);
        sddEditText.getEditText().setText(data.sddDisplay);

        // tddorsdd decides which date box is hidden: "T" hides the sdd box, "S" hides the tdd box,
        // null hides the tdd box, and any other value hides neither.
        if (data.tddorsdd != null) {
            if (data.tddorsdd.equals("T")) {
                sddEditText.setVisibility(View.GONE);
            } else if (data.tddorsdd.equals("S")) {
                tddEditText.setVisibility(View.GONE);
            }
        } else {
            tddEditText.setVisibility(View.GONE);
        }

        this.changeReasonSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.changeReasonSpinner, data.changeReasonReferenceKey));
        primaryCheckBox.setChecked(data.primarySupervisionStatus);
        commentsEditText.getEditText().setText(data.comments);
        // Audit fields are written only when the model carries audit information, and only a
        // non-null entered-by name becomes a link.
        if (data.auditInformation != null) {
            enteredByTextView.getValueTextView().setText(data.auditInformation.enteredBy);
            if (data.auditInformation.enteredBy != null) {
                FormatService.makeTextViewHyperlink(enteredByTextView);
            }
            enteredDateTextView.getValueTextView().setText(formatService.formatDateTime(data.auditInformation.enteredDate));
        }
    }

    /**
     * Stores the offender code and status id and returns this for chaining. For example, an id of
     * 5 loads status 5 and gives the read-only header, while an id of 0 keeps the layout's own
     * header.
     */
    public SupervisionStatusAddEditFragment initialize(String offenderCode, int supervisionStatusId) {

        this.offenderCode = offenderCode;
        this.supervisionStatusId = supervisionStatusId;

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
        // Created at attach, so the service exists with this activity before the load starts in
        // onViewCreated.
        this.supervisionStatusService = new SupervisionStatusService(activity);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.cancelButton:
                cancelButton_onClick(v);
                break;

            case R.id.enteredByTextView:
                // The entered-by handler is skipped entirely until a model with audit information
                // is held.
                if (this.supervisionStatusModel != null && this.supervisionStatusModel.auditInformation != null)
                    enteredBy_onClick(this.supervisionStatusModel.auditInformation.enteredBy, isLoaded);
                break;

            case R.id.offenderImageButton:
                offenderImageButton_onClick(isLoaded, null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        this.setStyle(STYLE_NORMAL, R.style.dialogFragmentStyle);

        // Cleared on each view creation so a dialog shown again does not carry a previous cancel.
        cancelled = false;

        // inflate and return the layout
        view = inflater.inflate(R.layout.chargeinformation_supervisionstatus_addedit, container, false);

        disableBackButton(view);

        /* Buttons */

        view.findViewById(R.id.offenderImageButton).setOnClickListener(this);
        view.findViewById(R.id.enteredByTextView).setOnClickListener(this);

        cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        /* Dropdowns */
        this.supervisionStatusSpinner = view.findViewById(R.id.supervisionStatusSpinner);

        /* DateBoxes */
        this.startDateEditText = view.findViewById(R.id.startDateEditText);
        this.endDateEditText = view.findViewById(R.id.endDateEditText);

        /* EditTexts */
        this.tddEditText = view.findViewById(R.id.tddEditText);
        this.sddEditText = view.findViewById(R.id.sddEditText);
        this.primaryCheckBox = view.findViewById(R.id.primaryCheckBox);
        this.changeReasonSpinner = view.findViewById((R.id.changeReasonSpinner));
        this.commentsEditText = view.findViewById(R.id.commentsEditText);

        /* AuditInformation */
        this.enteredByTextView = view.findViewById(R.id.enteredByTextView);
        this.enteredDateTextView = view.findViewById(R.id.enteredDateTextView);

        /* offender title text */
        headerTextView = (TextView) view.findViewById(R.id.headerTextView);
        /* Grab these for use in refreshScreen */
        addEditSection = view.findViewById(R.id.addEditSection);
        offenderNumberHeaderTextView = (TextView) view.findViewById(R.id.offenderNumberHeaderTextView);
        offenderNameHeaderTextView = (TextView) view.findViewById(R.id.offenderNameHeaderTextView);

        // Initial focus goes to the status dropdown.
        supervisionStatusSpinner.requestFocus();

        // A positive id marks an existing record, which is shown under a read-only title; zero or
        // less keeps the layout's header.
        if (supervisionStatusId > 0) {
            String title;
            title = "Sup Status Info - Read Only";
            headerTextView.setText(title);
        }

        SelectedOffenderInformation offenderInformation = utilityService.getSelectedOffenderInformation();

        if (offenderInformation != null) {
            // The offender code is bolded through HTML, and the name is rendered as HTML.
            offenderNumberHeaderTextView.setText(Html.fromHtml("<b>" + offenderInformation.offenderCode + "</b>"));
            offenderNameHeaderTextView.setText(Html.fromHtml(offenderInformation.name));

            utilityService.toggleOffenderAlerts(offenderInformation, view);
        }
        else
        {
            // If no offender is selected, the screen closes, though the view is still returned to
            // the caller.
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

        // Runs after onCreateView, so every widget the load writes to has already been assigned.
        refreshScreen();
    }

    /* Methods */

    @Override
    public void refreshScreen()
    {

        // A detached fragment neither shows nor fetches anything.
        if (getActivity() == null) return;

        // A null model means nothing has loaded yet. The request is built from the values passed
        // to initialize and run through LoadTask, and the edit section is passed false while no
        // model is held.
        if (supervisionStatusModel == null)
        {

            LoadRequest request = new LoadRequest();
            request.offenderCode = this.offenderCode;
            request.supervisionStatusId = this.supervisionStatusId;

            toggleViewElements(this.addEditSection, false);
            showProgress(true);
            new LoadTask().execute(request);
        }
        else {
            // Reached only after a model is held; no reload happens, only a prompt to reopen the
            // screen.
            showCustomAlert(getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it.");
        }

    }

    public class LoadRequest {
        String offenderCode;
        int supervisionStatusId;

        private LoadRequest() {}
    }

    /**
     * The fields are private, but LoadTask can still read and write them, because nested classes
     * share access within their enclosing class.
     */
    public class LoadResponse {
        private String message;
        private boolean requiresReauthentication;
        private SupervisionStatusModelContainer container;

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
                // Any failure inside Load arrives here as WebServiceCallFailedException, and its
                // message and flag go into the response instead of a container.
                response.container = supervisionStatusService.Load(request.offenderCode, request.supervisionStatusId);
            } catch (WebServiceCallFailedException e) {
                response.requiresReauthentication = e.requiresReauthentication;
                response.message = e.getMessage();
            }
            return response;
        }

        @Override
        public void onSuccess(LoadResponse response) {
            // The result is dropped if the fragment detached while the call ran.
            if (getActivity() == null) {
                return;
            }
            // A non-empty message means the call failed; it goes to forceReauthentication, and the
            // form stays empty with isLoaded false.
            if (response.message != null && !response.message.equals("")) {
                utilityService.forceReauthentication(getActivity(), response.requiresReauthentication, response.message, getDashboardActivity(), getFragmentManager());
                return;
            }
            // With no container there is nothing to fill, and isLoaded stays false.
            if (response.container == null) {
                return;
            }
            // Spinners are filled before scatter, which selects their positions by key.
            spinnerService.fillDomainReferenceSpinner(supervisionStatusSpinner, response.container.supervisionStatusList);
            spinnerService.fillDomainReferenceSpinner(changeReasonSpinner, response.container.changeReasonList);
            supervisionStatusModel = response.container.model;
            scatter(supervisionStatusModel);
            // Set only after scatter has written the data.
            isLoaded = true;
        }

        @Override
        public void onCompleted() {
            // Turns off the progress indicator that refreshScreen started.
            showProgress(false);
        }
    }

    /**
     * Lets callers flip the loaded flag that isLoaded() and the click handlers read.
     */
    @Override
    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
