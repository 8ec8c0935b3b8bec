/*
 * Shows a dialog for viewing or entering an offender movement. It loads a container of lookup
 * lists from the server, plus the saved values for an existing movement, and fills the spinners
 * from it. It then shows or hides the from/to region and facility sections according to the
 * selected movement code. Loading starts in onViewCreated through refreshScreen; its callback
 * stores the container in pageData and either scatters the saved model or starts a blank one. A
 * movement code change refetches regions, and a region change refetches that side's facilities,
 * each reselecting the ids kept in pageData. Closing the dialog without Cancel sends a "refresh"
 * message to the handler given to initialize.
 */
package com.dormevio.icon.mobile.movements;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.maintenance.FacilityClient;
import com.dormevio.icon.mobile.maintenance.FacilityParametersSupportModel;
import com.dormevio.icon.mobile.maintenance.RegionClient;
import com.dormevio.icon.mobile.maintenance.RegionParametersSupportModel;
import com.dormevio.mobile.layout.IconCheckBox;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.Call;
import com.dormevio.web.ClientFactory;
import com.google.common.base.Strings;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * initialize must be called before the dialog is shown, because onCreateView and refreshScreen
 * read the movement id, offender code and handler it stores.
 */
public class MovementsAddEditFragment extends DialogFragmentBase implements View.OnClickListener
{
    /**
     * Zero means a new movement. A value above zero opens the saved movement read-only and keeps
     * the audit fields visible.
     */
    private int movementId;
    private String offenderCode;
    /**
     * Stays null until the load callback runs. refreshScreen only starts a load while it is null,
     * and gather returns null until then.
     */
    private MovementsModel movementsModel;
    /**
     * Receives the "refresh" message from onDismiss. When it is null, no message is sent.
     */
    private Handler handler;
    /**
     * True until the first load callback finishes. While it is true, the code handler and the
     * from-region handler skip their server fetches, so selections made during loading reuse the
     * lists that came in the container.
     */
    private Boolean initialLoad = true;
    /**
     * Set only by the Cancel button and reset in onCreateView. onDismiss reads it to decide
     * whether the caller should refresh.
     */
    private Boolean cancelled = false;
    /**
     * Holds the loaded container, whose region and facility ids and stored model are read again
     * each time a spinner is refilled.
     */
    private MovementsModelContainer pageData = null;

    // layout
    private boolean isLoaded = false;
    private ScrollView addEditSection;
    private LinearLayout automaticRevocationParoleOrSpecialSentenceSection;
    private IconSpinner movementCategorySpinner;
    private IconSpinner movementCodeSpinner;
    private RadioButton paroleRadioButton;
    private RadioButton specialSentenceRadioButton;
    private IconCheckBox newCommitmentCheckBox;
    private TextView newCommitmentMessageBoxTextView;
    private LinearLayout movementFromRegionSection;
    private IconSpinner movementFromRegionSpinner;
    private LinearLayout movementFromFacilitySection;
    private IconSpinner movementFromFacilitySpinner;
    private LinearLayout movementToRegionSection;
    private IconSpinner movementToRegionSpinner;
    private LinearLayout movementToFacilitySection;
    private IconSpinner movementToFacilitySpinner;
    private IconDateBox movementDateEditText;
    private IconEditText commentsEditText;
    private IconTextView enteredByTextView;
    private IconTextView enteredDateTextView;

    // region: actions

    @Override
    public void onClick(View view) {
        // The entered-by case passes null when the model or its audit information is missing, so
        // that handler never dereferences a null model.
        switch (view.getId()) {
            case R.id.offenderImageButton:
                offenderImageButton_onClick(isLoaded, null);
                break;
            case R.id.enteredByTextView:
                enteredBy_onClick(movementsModel != null && movementsModel.auditInformation != null ? movementsModel.auditInformation.enteredBy : null, isLoaded);
                break;
            case R.id.cancelButton:
                cancelButton_onClick(view);
                break;
        }
    }

    /**
     * Shared by all instances, since it only formats dates for display.
     */
    private static final FormatService formatService = new FormatService();

    /**
     * Builds the model to be sent from the loaded model plus the current comment text. Apart from
     * the offender code stamped on a new record, it returns the same object held in movementsModel
     * rather than a copy.
     */
    private MovementsModel gather()
    {
        if (movementsModel == null) {
            return null;
        }

        // A null reference key marks a movement that has not been saved yet. Only such a record
        // takes its offender code from the currently selected offender, and it keeps the old value
        // if no offender is selected.
        if (movementsModel.referenceKey == null) {
            SelectedOffenderInformation information = utilityService.getSelectedOffenderInformation();
            if (information != null) {
                movementsModel.offenderCode = information.offenderCode;
            }
        }

        // Comments are the only field read back from the form here; the other inputs are not
        // copied into the model by this method.
        movementsModel.comments = commentsEditText.getEditText().getText().toString();

        return movementsModel;
    }

    /**
     * Copies a loaded movement into the form. pageData must already be set, because the region and
     * facility selections come from the container's ids and not from the model.
     */
    private void scatter(MovementsModel model)
    {
        movementCodeSpinner.setSelection(spinnerService.getMovementCodeDomainReferencePlusIndex(movementCodeSpinner, model.movementCodeReferenceKey), false);
        
        // This value can be overridden by the call at the end. For example, a stored false with
        // code 1 ends up checked, and a stored true with code 71 ends up cleared.
        newCommitmentCheckBox.setChecked(model.newCommitment);

        // "Par" checks the parole button and "SS" checks the special sentence button. Any other
        // value, null or empty, leaves both as they were.
        if (!Strings.isNullOrEmpty(model.paroleOrSpecialSentence)) {
            if (model.paroleOrSpecialSentence.equals("Par")) {
                paroleRadioButton.setChecked(true);
            } else if (model.paroleOrSpecialSentence.equals("SS")) {
                specialSentenceRadioButton.setChecked(true);
            }
        }

        // When an id is not found in a spinner, the result depends on what the spinner service's
        // index lookup returns for a missing key.
        movementFromRegionSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(movementFromRegionSpinner, pageData.regionFromId), false);

        movementToRegionSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(movementToRegionSpinner, pageData.regionToId), false);

        movementFromFacilitySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(movementFromFacilitySpinner, pageData.facilityFromId), false);

        movementToFacilitySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(movementToFacilitySpinner, pageData.facilityToId), false);

        movementDateEditText.getDateEditText().setText(formatService.formatDate(model.movementDate));

        commentsEditText.getEditText().setText(model.comments);

        // Audit fields are filled only when the model carries audit information; otherwise the
        // text views keep their layout defaults.
        if (model.auditInformation != null)
        {
            enteredByTextView.getValueTextView().setText(model.auditInformation.enteredBy);
            // The entered-by value is styled as a link only when a name exists, which matches the
            // null guard in onClick.
            if (model.auditInformation.enteredBy != null)
                FormatService.makeTextViewHyperlink(enteredByTextView);
            enteredDateTextView.getValueTextView().setText(formatService.formatDateTime(model.auditInformation.enteredDate));
        }

        // Runs the code handler directly so the section visibility and required flags match the
        // scattered code, even if the spinner listener does not fire for this selection.
        MovementCode_OnAfterChange();
    }

    /**
     * Applies the rules of the selected movement code. It sets the new-commitment controls and the
     * parole/special sentence section, shows each from/to section and sets each spinner's required
     * flag from the code's flags. After the first load it also refetches the region list.
     */
    private void MovementCode_OnAfterChange()
    {
        // A selection without a movement code number is handled like no selection, in the else
        // branch that clears all four location spinners.
        if (movementCodeSpinner.getSelectedItem() != null && ((MovementCodeDomainReferencePlus)movementCodeSpinner.getSelectedItem()).movementCodeNumber != null)
        {
            MovementCodeDomainReferencePlus movementCodeDomainReferencePlus = (MovementCodeDomainReferencePlus)movementCodeSpinner.getSelectedItem();

            // Codes 1 and 2 force the commitment box on and hide the message; codes 76 and 77
            // below do exactly the same.
            if (movementCodeDomainReferencePlus.movementCodeNumber == 1 || movementCodeDomainReferencePlus.movementCodeNumber == 2) {
                newCommitmentMessageBoxTextView.setVisibility(View.GONE);
                newCommitmentCheckBox.setChecked(true);
                newCommitmentCheckBox.setVisibility(View.VISIBLE);
            }
            else if (movementCodeDomainReferencePlus.movementCodeNumber == 12) {
                // Code 12 only reveals the parole/special sentence section and leaves the
                // commitment box and message as they were. The section is hidden again only by the
                // final else, not by the other listed codes.
                automaticRevocationParoleOrSpecialSentenceSection.setVisibility(View.VISIBLE);
            }
            else if (movementCodeDomainReferencePlus.movementCodeNumber == 71 || movementCodeDomainReferencePlus.movementCodeNumber == 110) {
                // Codes 71 and 110 are the only ones that show the message box, and they force the
                // commitment box off.
                newCommitmentMessageBoxTextView.setVisibility(View.VISIBLE);
                newCommitmentCheckBox.setChecked(false);
                newCommitmentCheckBox.setVisibility(View.VISIBLE);
            }
            else if (movementCodeDomainReferencePlus.movementCodeNumber == 76 || movementCodeDomainReferencePlus.movementCodeNumber == 77) {
                newCommitmentMessageBoxTextView.setVisibility(View.GONE);
                newCommitmentCheckBox.setChecked(true);
                newCommitmentCheckBox.setVisibility(View.VISIBLE);
            }
            else {
                // Every unlisted code disables, clears and hides the commitment box and resets
                // both radio buttons. Switching from code 12 to such a code therefore drops any
                // parole or special sentence choice.
                newCommitmentMessageBoxTextView.setVisibility(View.GONE);
                newCommitmentCheckBox.setEnabled(false);
                newCommitmentCheckBox.setChecked(false);
                newCommitmentCheckBox.setVisibility(View.GONE);
                paroleRadioButton.setChecked(false);
                specialSentenceRadioButton.setChecked(false);
                automaticRevocationParoleOrSpecialSentenceSection.setVisibility(View.GONE);
            }

            // Each of the four sections follows its own applicable flag, independent of the branch
            // taken above.
            if (!movementCodeDomainReferencePlus.regionFromApplicable) {
                movementFromRegionSection.setVisibility(View.GONE);
            } else {
                movementFromRegionSection.setVisibility(View.VISIBLE);
            }

            if (!movementCodeDomainReferencePlus.facilityFromApplicable) {
                movementFromFacilitySection.setVisibility(View.GONE);
            } else {
                movementFromFacilitySection.setVisibility(View.VISIBLE);
            }

            if (!movementCodeDomainReferencePlus.regionToApplicable) {
                movementToRegionSection.setVisibility(View.GONE);
            } else {
                movementToRegionSection.setVisibility(View.VISIBLE);
            }

            if (!movementCodeDomainReferencePlus.facilityToApplicable) {
                movementToFacilitySection.setVisibility(View.GONE);
            } else {
                movementToFacilitySection.setVisibility(View.VISIBLE);
            }

            // Required is set even when the matching section is hidden, so a code can mark a
            // spinner required that the user cannot see.
            movementFromRegionSpinner.setRequired(movementCodeDomainReferencePlus.regionFromRequired ? true : false);

            movementFromFacilitySpinner.setRequired(movementCodeDomainReferencePlus.facilityFromRequired ? true : false);

            movementToRegionSpinner.setRequired(movementCodeDomainReferencePlus.regionToRequired ? true : false);

            movementToFacilitySpinner.setRequired(movementCodeDomainReferencePlus.facilityToRequired ? true : false);

            // The region list is fetched once and fills both the from and to spinners, so one
            // request serves either direction.
            if (movementCodeDomainReferencePlus.regionFromApplicable || movementCodeDomainReferencePlus.regionToApplicable) {
                RegionParametersSupportModel regionParametersSupportModel = new RegionParametersSupportModel();
                regionParametersSupportModel.regionId = -1;

                // During the first load the container's region lists are already in place, so no
                // request is made.
                if (!initialLoad) {
                    showProgress(true);
                    String json = JsonService.getInstance().toJson(regionParametersSupportModel);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                    Call<List<DomainReferenceModel>> call = getRegionClient(json).EnumerateDomainReference(body);
                    call.enqueue(new ErrorHandlingCallback<List<DomainReferenceModel>>() {
                        @Override
                        public void success(List<DomainReferenceModel> domainReferenceModels) {
                            // Progress is hidden before the activity check, so a detached fragment
                            // still clears its spinner state.
                            showProgress(false);

                            // The response can arrive after the fragment has left its activity; in
                            // that case the views are not touched.
                            if (getActivity() != null) {
                                if (domainReferenceModels != null) {
                                    spinnerService.fillDomainReferenceSpinner(movementFromRegionSpinner, domainReferenceModels);

                                    spinnerService.fillDomainReferenceSpinner(movementToRegionSpinner, domainReferenceModels);

                                    // Refilling resets the selection, so both region spinners are
                                    // set back to the container's ids.
                                    movementFromRegionSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(movementFromRegionSpinner, pageData.regionFromId), false);

                                    movementToRegionSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(movementToRegionSpinner, pageData.regionToId), false);

                                    // Each side's facility list depends on its region, so both
                                    // facility lists are refetched for the reselected regions.
                                    MovementFromRegion_OnAfterChange();
                                    MovementToRegion_OnAfterChange();
                                }
                            }
                        }
                    });
                }
            }
        }
        else {
            // With no usable code, clearing the adapters also empties any previously loaded region
            // and facility choices.
            movementFromRegionSpinner.setAdapter(null);
            movementFromFacilitySpinner.setAdapter(null);
            movementToRegionSpinner.setAdapter(null);
            movementToFacilitySpinner.setAdapter(null);

            newCommitmentCheckBox.setVisibility(View.GONE);
            newCommitmentCheckBox.setEnabled(false);
            newCommitmentCheckBox.setChecked(false);

            newCommitmentMessageBoxTextView.setVisibility(View.GONE);
            movementFromRegionSection.setVisibility(View.GONE);
            movementFromFacilitySection.setVisibility(View.GONE);
            movementToRegionSection.setVisibility(View.GONE);
            movementToFacilitySection.setVisibility(View.GONE);
        }
    }

    private void MovementFromRegion_OnAfterChange()
    {
        // Fetches the facilities of the selected from-region. It needs both a reference key and an
        // id on the selected item; otherwise it clears the facility spinner.
        if (movementFromRegionSpinner.getSelectedItem() != null && ((DomainReferenceModel)movementFromRegionSpinner.getSelectedItem()).referenceKey != null && ((DomainReferenceModel)movementFromRegionSpinner.getSelectedItem()).referenceKey.id != null)
        {
            FacilityParametersSupportModel facilityParametersSupportModel = new FacilityParametersSupportModel();
            facilityParametersSupportModel.regionId = ((DomainReferenceModel)movementFromRegionSpinner.getSelectedItem()).referenceKey.id;

            // The from side does not fetch during the first load, because the container already
            // supplied the from-facility list.
            if (!initialLoad) {
                showProgress(true);
                String json = JsonService.getInstance().toJson(facilityParametersSupportModel);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                Call<List<DomainReferenceModel>> call = getFacilityClient(json).EnumerateDomainReferenceByRegionId(body);
                call.enqueue(new ErrorHandlingCallback<List<DomainReferenceModel>>() {
                    @Override
                    public void success(List<DomainReferenceModel> domainReferenceModels) {
                        showProgress(false);

                        if (getActivity() != null) {
                            if (domainReferenceModels != null) {
                                spinnerService.fillDomainReferenceSpinner(movementFromFacilitySpinner, domainReferenceModels);

                                // The refilled from-facility spinner gets the stored from facility
                                // back.
                                movementFromFacilitySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(movementFromFacilitySpinner, pageData.model.movementFromReferenceKey), false);
                            }
                        }
                    }
                });
            }
        }
        else {
            // No region id means no facilities can apply, so the spinner is emptied rather than
            // left with another region's list.
            movementFromFacilitySpinner.setAdapter(null);
        }
    }

    private void MovementToRegion_OnAfterChange()
    {
        // Unlike the from side, this handler does not check initialLoad. It is only called from
        // the region response, which runs after the first load.
        if (movementToRegionSpinner.getSelectedItem() != null && ((DomainReferenceModel)movementToRegionSpinner.getSelectedItem()).referenceKey != null && ((DomainReferenceModel)movementToRegionSpinner.getSelectedItem()).referenceKey.id != null)
        {
            FacilityParametersSupportModel facilityParametersSupportModel = new FacilityParametersSupportModel();
            facilityParametersSupportModel.regionId = ((DomainReferenceModel)movementToRegionSpinner.getSelectedItem()).referenceKey.id;

            showProgress(true);
            String json = JsonService.getInstance().toJson(facilityParametersSupportModel);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Call<List<DomainReferenceModel>> call = getFacilityClient(json).EnumerateDomainReferenceByRegionId(body);
            call.enqueue(new ErrorHandlingCallback<List<DomainReferenceModel>>() {
                @Override
                public void success(List<DomainReferenceModel> domainReferenceModels) {
                    showProgress(false);

                    if (getActivity() != null) {
                        if (domainReferenceModels != null) {
                            spinnerService.fillDomainReferenceSpinner(movementToFacilitySpinner, domainReferenceModels);

                            // If the refilled list has a selection, the stored to-facility is
                            // restored. Otherwise the from-facility spinner is reset to the stored
                            // from-facility instead.
                            if (movementToFacilitySpinner.getSelectedItem() != null) {
                                movementToFacilitySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(movementToFacilitySpinner, pageData.model.movementToReferenceKey), false);
                            }
                            else if (movementFromFacilitySpinner.getSelectedItem() != null) {
                                movementFromFacilitySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(movementFromFacilitySpinner, pageData.model.movementFromReferenceKey), false);
                            }
                        }
                    }
                }
            });
        }
        else {
            // Clears the to-facility list when the to-region has no id.
            movementToFacilitySpinner.setAdapter(null);
        }
    }

    private void cancelButton_onClick(View view){
        // The flag must be set before dismiss, because dismissing triggers onDismiss, which reads
        // it.
        cancelled = true;
        dismiss();
    }

    // endregion

    // region: initialization

    public MovementsAddEditFragment initialize(Handler handler, String offenderCode, int movementId)
    {
        // The values are only stored here; nothing loads until the view is created. The fragment
        // is returned so calls can be chained.
        this.handler = handler;
        this.offenderCode = offenderCode;
        this.movementId = movementId;

        return this;
    }

    // endregion

    // region: fragment lifecycle and layout

    @Override
    public void setLoaded(boolean loaded) {
        // Also set to true by the load callback once the form is filled. The click handlers
        // receive it so they can tell whether data is present.
        isLoaded = loaded;
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog style is applied on each view creation, before inflation.
        setStyle(STYLE_NORMAL, R.style.dialogFragmentStyle);
        // A recreated view starts as not cancelled, so a later dismiss will request a refresh
        // again.
        cancelled = false;

        // Grab the view
        View v = inflater.inflate(R.layout.movements_addedit, container, true);

        // Blocks the back key so the dialog closes only through its own buttons.
        disableBackButton(v);
        v.findViewById(R.id.enteredByTextView).setOnClickListener(this);
        v.findViewById(R.id.offenderImageButton).setOnClickListener(this);

        Button deleteButton = (Button) v.findViewById(R.id.deleteButton);
        Button saveButton = (Button) v.findViewById(R.id.saveButton);
        Button cancelButton = (Button) v.findViewById(R.id.cancelButton);

        // All three buttons share the fragment's click listener, which chooses the action by view
        // id.
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        TextView headerTextView = (TextView) v.findViewById(R.id.headerTextView);

        addEditSection = (ScrollView) v.findViewById(R.id.addEditSection);

        TextView offenderNumberHeaderTextView = (TextView) v.findViewById(R.id.offenderNumberHeaderTextView);
        TextView offenderNameHeaderTextView = (TextView) v.findViewById(R.id.offenderNameHeaderTextView);

        movementCategorySpinner = (IconSpinner) v.findViewById(R.id.movementCategorySpinner);
        movementCodeSpinner = (IconSpinner) v.findViewById(R.id.movementCodeSpinner);
        // A code change (the load's selection included) runs the code handler, which fetches the
        // regions once the first load is done.
        movementCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MovementCode_OnAfterChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        automaticRevocationParoleOrSpecialSentenceSection = (LinearLayout) v.findViewById(R.id.automaticRevocationParoleOrSpecialSentenceSection);
        paroleRadioButton = (RadioButton) v.findViewById(R.id.paroleRadioButton);
        specialSentenceRadioButton = (RadioButton) v.findViewById(R.id.specialSentenceRadioButton);
        newCommitmentCheckBox = (IconCheckBox) v.findViewById(R.id.newCommitmentCheckBox);
        newCommitmentMessageBoxTextView = (TextView) v.findViewById(R.id.newCommitmentMessageBoxTextView);

        movementFromRegionSection = (LinearLayout) v.findViewById(R.id.movementFromRegionSection);
        movementFromRegionSpinner = (IconSpinner) v.findViewById(R.id.movementFromRegionSpinner);

        movementFromFacilitySection = (LinearLayout) v.findViewById(R.id.movementFromFacilitySection);
        movementFromFacilitySpinner = (IconSpinner) v.findViewById(R.id.movementFromFacilitySpinner);

        movementToRegionSection = (LinearLayout) v.findViewById(R.id.movementToRegionSection);
        movementToRegionSpinner = (IconSpinner) v.findViewById(R.id.movementToRegionSpinner);

        movementToFacilitySection = (LinearLayout) v.findViewById(R.id.movementToFacilitySection);
        movementToFacilitySpinner = (IconSpinner) v.findViewById(R.id.movementToFacilitySpinner);

        movementDateEditText = (IconDateBox) v.findViewById(R.id.movementDateEditText);

        commentsEditText = (IconEditText) v.findViewById(R.id.commentsEditText);

        enteredByTextView = (IconTextView) v.findViewById(R.id.enteredByTextView);
        enteredDateTextView = (IconTextView) v.findViewById(R.id.enteredDateTextView);

        // An existing movement gets a read-only header. A new one hides the audit fields, which
        // have nothing to show yet.
        if (movementId > 0) {
            headerTextView.setText("Movements - Read Only");
        }
        else {
            enteredByTextView.setVisibility(View.GONE);
            enteredDateTextView.setVisibility(View.GONE);
        }

        // The header shows the selected offender's code in bold and the name as HTML, and offender
        // alerts are set up for that offender.
        SelectedOffenderInformation information = utilityService.getSelectedOffenderInformation();
        if (information != null) {

            offenderNumberHeaderTextView.setText(Html.fromHtml("<b>" + information.offenderCode + "</b>"));
            offenderNameHeaderTextView.setText(Html.fromHtml(information.name));
            utilityService.toggleOffenderAlerts(information, v);

        } else {
            // Without a selected offender the dialog closes, since the header and a new movement's
            // offender code both depend on it.
            closeScreen();
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading waits until the view exists, because the callback fills views found in
        // onCreateView.
        super.onViewCreated(view, savedInstanceState);

        // Load the Dynamic section
        refreshScreen();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Cancel suppresses the refresh. Any other close, including one from closeScreen, asks the
        // caller's handler to reload.
        if(!cancelled){
            if(handler != null){
                Message msg = handler.obtainMessage();
                msg.obj = "refresh";
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void refreshScreen()
    {
        // Load the data from the server
        showProgress(true);

        // Without an activity nothing is loaded, and the progress shown above stays on.
        if(getActivity() != null) {

            // A second call after the model is loaded only shows the alert below, which prevents a
            // reload from overwriting entered values.
            if(movementsModel == null){
                MovementsClient movementsClient = getMovementsClient();
                Call<MovementsModelContainer> call = movementsClient.Load(offenderCode, movementId);
                call.enqueue(new ErrorHandlingCallback<MovementsModelContainer>() {
                    @Override
                    public void success(MovementsModelContainer movementsModelContainer) {

                        if (getActivity() != null && movementsModelContainer != null) {

                            // The code list is filled before the model is scattered, so scatter
                            // can find the saved code's index.
                            spinnerService.fillMovementCodeDomainReferencePlusSpinner(movementCodeSpinner, movementsModelContainer.movementCodeList);

                            spinnerService.fillDomainValueStringAndDescriptionSpinner(movementCategorySpinner, movementsModelContainer.movementCategoryList, false);
                            // The category spinner starts on the "ALL" entry for both new and
                            // existing movements.
                            movementCategorySpinner.setSelection(spinnerService.getDomainValueStringAndDescriptionSpinnerIndex(movementCategorySpinner, "ALL"), false);

                            spinnerService.fillDomainReferenceSpinner(movementFromRegionSpinner, movementsModelContainer.regionFromList);

                            spinnerService.fillDomainReferenceSpinner(movementToRegionSpinner, movementsModelContainer.regionToList);

                            spinnerService.fillDomainReferenceSpinner(movementFromFacilitySpinner, movementsModelContainer.facilityFromList);

                            spinnerService.fillDomainReferenceSpinner(movementToFacilitySpinner, movementsModelContainer.facilityToList);

                            // pageData must be set before scatter(), because scatter() and the
                            // region callbacks read the from and to region and facility ids from
                            // it. A new movement (id 0) needs it too once its code is chosen.
                            pageData = movementsModelContainer;

                            // For id 0 the lists stay as loaded and a fresh model is created; any
                            // other id takes the saved model from the container.
                            if (movementId != 0)
                            {
                                movementsModel = movementsModelContainer.model;

                                // The regions are selected before scatter runs, and scatter
                                // selects them again from the same ids.
                                movementFromRegionSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(movementFromRegionSpinner, movementsModelContainer.regionFromId), false);

                                movementToRegionSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(movementToRegionSpinner, movementsModelContainer.regionToId), false);

                                scatter(movementsModelContainer.model);
                            } else {
                                // Running the code handler on the blank model hides the sections
                                // that no code applies to yet.
                                movementsModel = new MovementsModel();

                                MovementCode_OnAfterChange();
                            }

                            showProgress(false);

                            // This is cleared only after scatter, so the handlers it triggers use
                            // the container's lists. Later selection events then fetch fresh lists
                            // from the server.
                            initialLoad = false;
                            isLoaded = true;
                        } else {
                            showProgress(false);
                        }
                    }
                });

                // This runs right after the request is queued, before the response, and disables
                // the whole form for a saved movement.
                if (movementId > 0) {
                    toggleViewElements(addEditSection, false);
                }
            } else {
                showProgress(false);
                // Reached when a model is already present, so refreshing never replaces loaded
                // data.
                showCustomAlert(getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it.");
            }
        }
    }

    // endregion

    // region: clients

    private MovementsClient getMovementsClient(){
        // A new client is built on every call, using the current activity as its context and
        // interceptor.
        return (new ClientFactory.Builder())
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .build()
                .create(MovementsClient.class);
    }

    private RegionClient getRegionClient(String json){
        // The JSON is passed to the builder as well as sent as the request body; the region and
        // facility clients differ only in the interface they create.
        return (new ClientFactory.Builder())
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .body(json)
                .context(getActivity())
                .build()
                .create(RegionClient.class);
    }

    private FacilityClient getFacilityClient(String json){
        return (new ClientFactory.Builder())
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .body(json)
                .context(getActivity())
                .build()
                .create(FacilityClient.class);
    }

    // endregion
}
