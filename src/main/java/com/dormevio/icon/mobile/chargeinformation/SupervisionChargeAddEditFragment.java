/*
 * Dialog that loads and shows one supervision charge for the offender currently selected in the
 * app. A caller builds it, calls initialize with the supervision status text, supervision date,
 * offender code and charge id, then shows it. onAttach creates the service, onCreateView binds the
 * widgets and fills the offender header, and onViewCreated calls refreshScreen. refreshScreen
 * hides the form, shows progress and starts LoadTask. LoadTask fetches the record off the main
 * thread; on success it stores the model, copies it into the widgets through scatter and sets
 * isLoaded, which the click handlers read.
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
import com.dormevio.mobile.layout.IconTextView;

public class SupervisionChargeAddEditFragment extends DialogFragmentBase implements View.OnClickListener {
    /**
     * Static, so every instance of this dialog shares one formatter.
     */
    private static FormatService formatService = new FormatService();
    private ScrollView addEditSection;
    private TextView headerTextView;
    private TextView offenderNumberHeaderTextView;
    private TextView offenderNameHeaderTextView;
    private IconTextView supervisionStatusTextView;
    private IconTextView supStartDateTextView;
    private IconDateBox startDateEditText;
    private IconDateBox endDateEditText;
    private IconTextView offenseDateTextView;
    private IconTextView arrestDateTextView;
    private IconTextView sddTextView;
    private IconTextView tddTextView;
    private IconTextView convictingCrimeCodeTextView;
    private IconTextView descriptionTextView;
    private IconTextView classTextView;
    private IconTextView jurisdictionTypeTextView;
    private IconTextView jurisdictionTextView;
    private IconTextView causeNumberTextView;
    private IconTextView chargeCountTextView;
    private IconTextView sequenceNumberTextView;
    private IconTextView activeTextView;
    private IconTextView mostSeriousChargeTextView;
    private IconTextView leadChargeTextView;
    private IconEditText commentsEditText;
    private IconTextView enteredByTextView;
    private IconTextView enteredDateTextView;
    private Button cancelButton;

    private SupervisionChargeService supervisionChargeService;
    private SupervisionChargeModel supervisionChargeModel;
    private ReferenceKey supervisionChargeReferenceKey;
    private String offenderCode;
    /**
     * Stays 0 unless initialize sets it, and that value is then sent in the load request.
     */
    private int chargeId;
    /**
     * Shown exactly as passed to initialize; they are not taken from the loaded model.
     */
    private String supStatus, supDate;
    /**
     * Becomes true only after a load succeeds and scatter has filled the widgets. It is passed to
     * the offender-image and entered-by handlers.
     */
    private boolean isLoaded = false;

    public SupervisionChargeAddEditFragment() {
    }

    /**
     * Runs before onCreateView in the fragment lifecycle, so the service exists before
     * refreshScreen can start a LoadTask that calls it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        supervisionChargeService = new SupervisionChargeService(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Normal dialog style (0)
        setStyle(0, R.style.dialogFragmentStyle);
        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.chargeinformation_supervisioncharge_addedit, container, false);

        // Disable back button
        disableBackButton(view);

        // Set up events
        view.findViewById(R.id.offenderImageButton).setOnClickListener(this);
        // The entered-by label is clickable; scatter styles it as a link only when a name is
        // present.
        view.findViewById(R.id.enteredByTextView).setOnClickListener(this);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        // Get view element references
        addEditSection = (ScrollView) view.findViewById(R.id.addEditSection);
        headerTextView = (TextView) view.findViewById(R.id.headerTextView);
        offenderNumberHeaderTextView = (TextView) view.findViewById(R.id.offenderNumberHeaderTextView);
        offenderNameHeaderTextView = (TextView) view.findViewById(R.id.offenderNameHeaderTextView);
        supervisionStatusTextView = (IconTextView) view.findViewById(R.id.supervisionStatusTextView);
        supStartDateTextView = (IconTextView) view.findViewById(R.id.supStartDateTextView);
        startDateEditText = (IconDateBox) view.findViewById(R.id.startDateEditText);
        endDateEditText = (IconDateBox) view.findViewById(R.id.endDateEditText);
        offenseDateTextView = (IconTextView) view.findViewById(R.id.offenseDateTextView);
        arrestDateTextView = (IconTextView) view.findViewById(R.id.arrestDateTextView);
        sddTextView = (IconTextView) view.findViewById(R.id.sddTextView);
        tddTextView = (IconTextView) view.findViewById(R.id.tddTextView);
        convictingCrimeCodeTextView = (IconTextView) view.findViewById(R.id.convictingCrimeCodeTextView);
        descriptionTextView = (IconTextView) view.findViewById(R.id.descriptionTextView);
        classTextView = (IconTextView) view.findViewById(R.id.classTextView);
        jurisdictionTypeTextView = (IconTextView) view.findViewById(R.id.jurisdictionTypeTextView);
        jurisdictionTextView = (IconTextView) view.findViewById(R.id.jurisdictionTextView);
        causeNumberTextView = (IconTextView) view.findViewById(R.id.causeNumberTextView);
        chargeCountTextView = (IconTextView) view.findViewById(R.id.chargeCountTextView);
        sequenceNumberTextView = (IconTextView) view.findViewById(R.id.sequenceNumberTextView);
        activeTextView = (IconTextView) view.findViewById(R.id.activeTextView);
        mostSeriousChargeTextView = (IconTextView) view.findViewById(R.id.mostSeriousChargeTextView);
        leadChargeTextView = (IconTextView) view.findViewById(R.id.leadChargeTextView);
        commentsEditText = (IconEditText) view.findViewById(R.id.commentsEditText);
        enteredByTextView = (IconTextView) view.findViewById(R.id.enteredByTextView);
        enteredDateTextView = (IconTextView) view.findViewById(R.id.enteredDateTextView);

        // Populate the offender information, if available
        SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
        if (selectedOffenderInformation != null) {
            // The offender code is wrapped in bold markup. The name goes through Html.fromHtml
            // as-is, so any markup it contains is rendered.
            offenderNumberHeaderTextView.setText(Html.fromHtml("<b>" + selectedOffenderInformation.offenderCode + "</b>"));
            offenderNameHeaderTextView.setText(Html.fromHtml(selectedOffenderInformation.name));
            utilityService.toggleOffenderAlerts(selectedOffenderInformation, view);
        } else {
            // With no selected offender the screen is closed, but the inflated view is still
            // returned.
            closeScreen();
        }

        // Return the inflated view
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only here, after onCreateView has bound every widget that scatter writes
        // to.
        refreshScreen();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Returns this so it can be chained after the constructor. It must run before the view is
     * created, because refreshScreen reads offenderCode and chargeId to build the request.
     */
    public SupervisionChargeAddEditFragment initialize(String supStatus, String supDate, String offenderCode, int chargeId) {
        this.offenderCode = offenderCode;
        this.chargeId = chargeId;
        this.supStatus = supStatus;
        this.supDate = supDate;
        return this;
    }

    @Override
    public boolean isLoaded() {
        return this.isLoaded;
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.isLoaded = loaded;
    }

    @Override
    public void refreshScreen() {
        // Skips all work when the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }
        // A null model means nothing is loaded yet. The add/edit section is toggled off with false
        // and the request runs through LoadTask.
        if (this.supervisionChargeModel == null) {
            LoadRequest request = new LoadRequest();
            request.offenderCode = offenderCode;
            request.supervisionStatusChargeId = chargeId;
            toggleViewElements(addEditSection, false);
            showProgress(true);
            new LoadTask().execute(request);
        } else {
            // With a model already held, calling this again shows an alert instead of fetching
            // again.
            showCustomAlert(getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it.");
        }
    }

    /**
     * Copies the loaded model into the widgets. DateTime fields go through formatService, while
     * tddDisplay and the other strings are set directly. model.auditInformation is read without a
     * null check, so the loaded model must include it.
     */
    private void scatter(SupervisionChargeModel model) {
        supervisionStatusTextView.getValueTextView().setText(supStatus);
        supStartDateTextView.getValueTextView().setText(supDate);
        startDateEditText.getDateEditText().setText(formatService.formatDate(model.startDate));
        endDateEditText.getDateEditText().setText(formatService.formatDate(model.endDate));
        offenseDateTextView.getValueTextView().setText(formatService.formatDate(model.offenseDate));
        arrestDateTextView.getValueTextView().setText(formatService.formatDate(model.arrestDate));
        sddTextView.getValueTextView().setText(formatService.formatDate(model.sdd));
        tddTextView.getValueTextView().setText(model.tddDisplay);
        convictingCrimeCodeTextView.getValueTextView().setText(model.convictingCrimeCodeAndYear);
        descriptionTextView.getValueTextView().setText(model.convictingOffenseDescription);
        classTextView.getValueTextView().setText(model.convictingCrimeCodeClass);
        jurisdictionTypeTextView.getValueTextView().setText(model.jurisdictionCdTypeDescription);
        jurisdictionTextView.getValueTextView().setText(model.jurisdictionCd);
        causeNumberTextView.getValueTextView().setText(model.causeNumber);
        chargeCountTextView.getValueTextView().setText(model.chargeCountDisplay);
        sequenceNumberTextView.getValueTextView().setText(model.commitmentIndicatorSequenceNoDisplay);
        activeTextView.getValueTextView().setText(model.active);
        mostSeriousChargeTextView.getValueTextView().setText(model.mostSeriousChargeDescription);
        leadChargeTextView.getValueTextView().setText(model.leadChargeDescription);
        commentsEditText.getEditText().setText(model.comments);
        enteredByTextView.getValueTextView().setText(model.auditInformation.enteredBy);
        // Link styling is applied only when there is a name to follow.
        if (model.auditInformation.enteredBy != null) {
            FormatService.makeTextViewHyperlink(enteredByTextView);
        }
        enteredDateTextView.getValueTextView().setText(formatService.formatDateTime(model.auditInformation.enteredDate));

        // A missing openSdd flag is treated as an open SDD
        if (model.openSdd == null || model.openSdd) {
            sddTextView.setVisibility(View.VISIBLE);
            tddTextView.setVisibility(View.GONE);
        } else {
            tddTextView.setVisibility(View.VISIBLE);
            sddTextView.setVisibility(View.GONE);
        }
    }

    private void cancelButton_onClick(View v) {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Sends each click to its handler by view id; an unmatched id does nothing.
        switch (v.getId()) {
            case R.id.offenderImageButton:
                // isLoaded is passed so the handler can tell whether data has arrived; the second
                // argument is always null here.
                offenderImageButton_onClick(this.isLoaded, null);
                break;
            case R.id.enteredByTextView:
                // Before a load finishes the model is null, so null is passed; the check also
                // covers a model without audit information.
                enteredBy_onClick(supervisionChargeModel != null && supervisionChargeModel.auditInformation != null ? supervisionChargeModel.auditInformation.enteredBy : null, this.isLoaded);
                break;
            case R.id.cancelButton:
                cancelButton_onClick(v);
                break;
        }
    }

    /**
     * Inner class with a private constructor, so only this fragment creates requests.
     */
    public class LoadRequest {
        String offenderCode;
        int supervisionStatusChargeId;

        private LoadRequest() {
        }
    }

    /**
     * Holds either a container on success or a message and reauthentication flag on failure.
     */
    public class LoadResponse {
        String message;
        boolean requiresReauthentication;
        SupervisionChargeModelContainer container;

        private LoadResponse() {
        }
    }

    /**
     * Fetches the record off the main thread, then fills the form with it.
     */
    private class LoadTask extends RemoteAsyncTask<LoadRequest, LoadResponse> {

        /**
         * WebServiceCallFailedException is caught and turned into fields of the response, not
         * thrown. SupervisionChargeService.Load wraps every Throwable in that exception, so any
         * failure inside Load reaches onSuccess as a message.
         */
        @Override
        public LoadResponse doInBackground(LoadRequest request) {
            LoadResponse response = new LoadResponse();
            try {
                response.container = supervisionChargeService.Load(request.offenderCode, request.supervisionStatusChargeId);
            } catch (WebServiceCallFailedException e) {
                response.requiresReauthentication = e.requiresReauthentication;
                response.message = e.getMessage();
            }
            return response;
        }

        @Override
        public void onSuccess(LoadResponse response) {
            if (getActivity() == null) {
                return;
            }
            // A null or empty message counts as success; any other text hands control to
            // forceReauthentication, and nothing else runs.
            if (response.message != null && !response.message.equals("")) {
                utilityService.forceReauthentication(getActivity(), response.requiresReauthentication, response.message, getDashboardActivity(), getFragmentManager());
                return;
            }
            // A null container leaves the model null and isLoaded false, so a later refreshScreen
            // fetches again instead of showing the alert.
            if (response.container == null) {
                return;
            }
            supervisionChargeModel = response.container.model;
            scatter(supervisionChargeModel);
            // Set only after scatter, so the handlers never see true while the widgets still hold
            // old values.
            isLoaded = true;
        }

        @Override
        public void onCompleted() {
            // Turns off the progress indicator that refreshScreen turned on before starting the
            // task.
            showProgress(false);
        }
    }
}
