/*
 * Shows one body marking of the selected offender in a dialog, either blank for a new entry or
 * filled from the server for an existing one. The caller passes the offender code and marking id
 * through initialize before the dialog is shown. onCreateView binds the widgets and the header,
 * and onViewCreated then starts refreshScreen. refreshScreen loads the marking and its lookup
 * lists once, fills the spinners, and calls scatter to copy the model into the widgets. The
 * isLoaded flag, set when that load succeeds, goes along with the audit and image clicks.
 * onDismiss sends a refresh message to the handler unless the cancel button closed the dialog.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

public class BodyMarkingsAddEditFragment extends DialogFragmentBase implements View.OnClickListener {
    private IconEditText bodyMarkingDescriptionEditText, commentsEditText;
    private IconSpinner bodyMarkingTypeSpinner, bodyMarkingLocationSpinner,
            bodyMarkingColorSpinner, bodyMarkingQualitySpinner,
            staffIdentifyingStaffSpinner, levelOfVerificationSpinner;
    private IconTextView staffIdentifyingTitleTextView,
            enteredByTextView, enteredDateTextView;
    private Boolean initialLoad = true, cancelled = false;
    private ScrollView addEditSection;
    private BodyMarkingsModelContainer pageData = null;
    private static FormatService formatService = new FormatService();
    private int bodyMarkingId;
    private BodyMarkingsModel bodyMarkingsModel;
    private String offenderCode;
    private boolean isLoaded = false;
    private Handler handler;

    /**
     * Must run before the dialog is shown, because refreshScreen sends both values in the load
     * request. An id of zero makes the load start an empty model, and an id above zero opens the
     * dialog read-only. Returns this so the call can be chained after construction.
     */
    public BodyMarkingsAddEditFragment initialize(String offenderCode, int bodyMarkingId) {
        this.offenderCode = offenderCode;
        this.bodyMarkingId = bodyMarkingId;
        return this;
    }

    /**
     * Changes the shared loaded model in place rather than a copy, and returns null while no load
     * has produced a model. A model with no reference key yet gets the selected offender's code.
     */
    private BodyMarkingsModel gather() {
        if (bodyMarkingsModel == null)
            return null;

        if (bodyMarkingsModel.referenceKey == null) {
            SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
            if (selectedOffenderInformation != null)
                bodyMarkingsModel.offenderCode = selectedOffenderInformation.offenderCode;
        }

        bodyMarkingsModel.comments =  commentsEditText.getValue();

        return bodyMarkingsModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.dialogFragmentStyle);
        // Reset on every view creation, so a cancel from an earlier showing does not hold back the
        // refresh message on the next dismiss.
        cancelled = false;
        final View view = inflater.inflate(R.layout.coreoffenderinfo_bodymarkings_addedit, container, true);
        disableBackButton(view);

        final TextView headerTextView = (TextView) view.findViewById(R.id.headerTextView);
        addEditSection = (ScrollView) view.findViewById(R.id.addEditSection);
        final TextView offenderNumberHeaderTextView = (TextView) view.findViewById(R.id.offenderNumberHeaderTextView);
        final TextView offenderNameHeaderTextView = (TextView) view.findViewById(R.id.offenderNameHeaderTextView);
        bodyMarkingTypeSpinner = (IconSpinner) view.findViewById(R.id.bodyMarkingTypeSpinner);
        bodyMarkingDescriptionEditText = (IconEditText) view.findViewById(R.id.bodyMarkingDescriptionEditText);
        bodyMarkingLocationSpinner = (IconSpinner) view.findViewById(R.id.bodyMarkingLocationSpinner);
        bodyMarkingColorSpinner = (IconSpinner) view.findViewById(R.id.bodyMarkingColorSpinner);
        bodyMarkingQualitySpinner = (IconSpinner) view.findViewById(R.id.bodyMarkingQualitySpinner);
        final IconEditText staffLastNameEditText = (IconEditText) view.findViewById(R.id.staffLastNameEditText);
        staffIdentifyingStaffSpinner = (IconSpinner) view.findViewById(R.id.staffIdentifyingStaffSpinner);
        staffIdentifyingTitleTextView = (IconTextView) view.findViewById(R.id.staffIdentifyingTitleTextView);
        levelOfVerificationSpinner = (IconSpinner) view.findViewById(R.id.levelOfVerificationSpinner);
        commentsEditText = (IconEditText) view.findViewById(R.id.commentsEditText);
        enteredByTextView = (IconTextView) view.findViewById(R.id.enteredByTextView);
        enteredDateTextView = (IconTextView) view.findViewById(R.id.enteredDateTextView);

        staffLastNameEditText.getSearchButton().setOnClickListener(this);
        view.findViewById(R.id.enteredByTextView).setOnClickListener(this);
        view.findViewById(R.id.offenderImageButton).setOnClickListener(this);

        final Button deleteButton = (Button) view.findViewById(R.id.deleteButton);
        final Button saveButton = (Button) view.findViewById(R.id.saveButton);
        final Button cancelButton = (Button) view.findViewById(R.id.cancelButton);

        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // A positive id means an existing marking, shown read-only: the header changes and the
        // inputs in the scroll section are disabled. refreshScreen disables them again after it
        // starts the load.
        if (bodyMarkingId > 0) {
            headerTextView.setText("Body Markings - Read Only");
            toggleViewElements(addEditSection, false);
        }

        // With no selected offender the dialog closes itself rather than showing an empty header,
        // and the view is still returned.
        SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
        if (selectedOffenderInformation != null) {
            // The code is wrapped in bold markup, while the name goes to Html.fromHtml as it is,
            // so any markup in the name is rendered.
            offenderNumberHeaderTextView.setText(Html.fromHtml("<b>" + selectedOffenderInformation.offenderCode + "</b>"));
            offenderNameHeaderTextView.setText(Html.fromHtml(selectedOffenderInformation.name));
            utilityService.toggleOffenderAlerts(selectedOffenderInformation, view);
        } else
            closeScreen();

        return view;
    }

    @Override
    public void onClick(final View view) {
        // Dispatches on the view id. The entered-by click does nothing until a model with audit
        // information exists, and both it and the image click pass isLoaded to the base class
        // handlers.
        switch (view.getId()) {
            case R.id.enteredByTextView:
                if (bodyMarkingsModel != null && bodyMarkingsModel.auditInformation != null)
                    enteredBy_onClick(bodyMarkingsModel.auditInformation.enteredBy, isLoaded);
                break;
            case R.id.offenderImageButton:
                offenderImageButton_onClick(isLoaded, null);
                break;
            case R.id.cancelButton:
                cancelButton_onClick(view);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The load starts only once the view exists, so the spinners the success callback fills
        // are already bound.
        refreshScreen();
    }

    /**
     * Builds a new client on each call, aimed at the root URL from utilityService and given an
     * AndroidInterceptor tied to the current activity.
     */
    private BodyMarkingsClient getBodyMarkingsClient() {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .build()
                .create(BodyMarkingsClient.class);
    }

    @Override
    public void refreshScreen() {
        // The fragment may be detached when this runs; in that case nothing is loaded.
        if (getActivity() == null)
            return;

        // Only a call with no model yet loads data. Once a model exists, a later refresh shows an
        // alert instead, so the data on screen is never replaced in place.
        if (bodyMarkingsModel == null) {
            BodyMarkingsClient bodyMarkingsClient = getBodyMarkingsClient();

            showProgress(true);

            // The request runs asynchronously. Its callback fills the six lookup spinners before
            // scatter, so that the model's reference keys can be matched to positions in lists
            // that are already filled.
            bodyMarkingsClient.Load(offenderCode, bodyMarkingId).enqueue(new ErrorHandlingCallback<BodyMarkingsModelContainer>() {
                @Override
                public void success(BodyMarkingsModelContainer container) {
                    showProgress(false);

                    // Progress is hidden even when the activity is gone or the body is null. In
                    // those cases the model stays null and isLoaded stays false, so a later
                    // refresh tries the load again.
                    if (getActivity() == null || container == null)
                        return;

                    spinnerService.fillBodyMarkingTypeDomainReferencePlusSpinner(bodyMarkingTypeSpinner, container.bodyMarkingTypeList);
                    spinnerService.fillDomainReferenceSpinner(bodyMarkingLocationSpinner, container.bodyMarkingLocationList);
                    spinnerService.fillDomainReferenceSpinner(bodyMarkingColorSpinner, container.bodyMarkingColorList);
                    spinnerService.fillDomainReferenceSpinner(bodyMarkingQualitySpinner, container.bodyMarkingQualityList);
                    spinnerService.fillDomainReferencePlusSpinner(staffIdentifyingStaffSpinner, container.staffIdentifyingList);
                    spinnerService.fillDomainReferenceSpinner(levelOfVerificationSpinner, container.lovList);

                    // For example, id 5 takes the server's model and container and copies the
                    // model into the widgets, while id 0 starts a blank model for a new entry.
                    if (bodyMarkingId != 0) {
                        bodyMarkingsModel = container.model;
                        pageData = container;
                        scatter(container.model);
                    } else {
                        bodyMarkingsModel = new BodyMarkingsModel();
                    }

                    initialLoad = false;
                    isLoaded = true;
                }
            });

            // Runs right after enqueue, before any response arrives. Existing markings stay
            // disabled, while a new one hides the audit fields, which would have no data.
            if (bodyMarkingId > 0) {
                toggleViewElements(addEditSection, false);
            } else {
                enteredByTextView.setVisibility(View.GONE);
                enteredDateTextView.setVisibility(View.GONE);
            }
        } else {
            showCustomAlert(getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it.");
        }
    }

    /**
     * Each spinner position is looked up from the model's reference key in the list just filled.
     * The staff title is read from the staff spinner by the identifying staff id, so
     * staffIdentifyingReferenceKey must not be null. The audit fields are filled only when audit
     * information is present, and the entered-by name becomes a link only when it is not null.
     */
    private void scatter(BodyMarkingsModel bodyMarkingsModel) {
        bodyMarkingTypeSpinner.setSelection(spinnerService.getBodyMarkingTypeDomainReferencePlusSpinnerIndex(bodyMarkingTypeSpinner, bodyMarkingsModel.bodyMarkingTypeReferenceKey));
        bodyMarkingDescriptionEditText.getEditText().setText(bodyMarkingsModel.bodyMarkingDescription);
        bodyMarkingLocationSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(bodyMarkingLocationSpinner, bodyMarkingsModel.bodyMarkingLocationReferenceKey));
        bodyMarkingColorSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(bodyMarkingColorSpinner, bodyMarkingsModel.bodyMarkingColorReferenceKey));
        bodyMarkingQualitySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(bodyMarkingQualitySpinner, bodyMarkingsModel.bodyMarkingQualityReferenceKey));
        staffIdentifyingStaffSpinner.setSelection(spinnerService.getDomainReferencePlusSpinnerIndex(staffIdentifyingStaffSpinner, bodyMarkingsModel.staffIdentifyingReferenceKey));
        staffIdentifyingTitleTextView.getValueTextView().setText(getStaffTitle(staffIdentifyingStaffSpinner, bodyMarkingsModel.staffIdentifyingReferenceKey.id));
        levelOfVerificationSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(levelOfVerificationSpinner, bodyMarkingsModel.lovReferenceKey));
        commentsEditText.getEditText().setText(bodyMarkingsModel.comments);

        if (bodyMarkingsModel.auditInformation != null) {
            enteredByTextView.getValueTextView().setText(bodyMarkingsModel.auditInformation.enteredBy);
            if (bodyMarkingsModel.auditInformation.enteredBy != null)
                FormatService.makeTextViewHyperlink(enteredByTextView);

            enteredDateTextView.getValueTextView().setText(formatService.formatDateTime(bodyMarkingsModel.auditInformation.enteredDate));
        }
    }

    private void cancelButton_onClick(View view) {
        // Marks this dismissal as a cancel, so that onDismiss skips the refresh message.
        cancelled = true;

        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Any dismissal other than the cancel button asks the handler to refresh, with the string
        // "refresh" as the message object. Nothing is sent while no handler is set.
        if (!cancelled && handler != null) {
            Message message = handler.obtainMessage();

            message.obj = "refresh";

            handler.sendMessage(message);
        }
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }
}
