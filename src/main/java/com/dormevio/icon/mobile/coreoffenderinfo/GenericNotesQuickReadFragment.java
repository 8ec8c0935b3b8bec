/*
 * Shows one offender's generic notes for a date range as a read-only dialog, one note at a time,
 * loaded from a remote service. The caller must call initialize with the offender code and the two
 * date boxes before the dialog is shown, because onCreateView reads the boxes' text and search
 * reads their dates. onViewCreated starts the first search with the key id -1, and that response
 * also supplies the list of note reference keys. The navigation buttons then move currentPosition
 * through that list, set the key id from it and search again. Each response fills the form through
 * scatter and sets which buttons are enabled.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.mobile.layout.IconCheckBox;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import java.util.Hashtable;
import java.util.List;

/**
 * Implements OnClickListener so that a single onClick method handles every tappable control,
 * choosing the handler by view id.
 */
public class GenericNotesQuickReadFragment extends DialogFragmentBase implements View.OnClickListener {

    // region Constants
    private static final FormatService formatService = new FormatService();
    // endregion

    // region Variables
    private GenericNotesModel genericNotesModel;

    /**
     * Both date boxes come from initialize; onCreateView and search use them without a null check,
     * so initialize has to run before the view is created.
     */
    private IconDateBox startDate = null;
    private IconDateBox endDate = null;
    /**
     * Index into genericNoteReferenceKeyList of the note on screen; it starts at 0 and changes
     * only in the move handlers.
     */
    private int currentPosition = 0;
    /**
     * A value of -1 means no particular note is asked for, and only a response to such a search
     * replaces the key list; any other value is a genericNoteId taken from the list.
     */
    private int currentGenericNoteReferenceKeyId = -1;
    /**
     * Each entry is a row whose "genericNoteId" value identifies one note; the move handlers read
     * that value to pick the next note to fetch.
     */
    private List<Hashtable> genericNoteReferenceKeyList;
    private String offenderCode;
    /**
     * Set to true once a response container arrives; exposed through isLoaded and setLoaded, and
     * passed to the offender and entered-by click helpers.
     */
    private boolean isLoaded = false;
    // endregion
    private IconTextView noteDateTextView;
    private IconTextView subjectTextView;
    private IconTextView chronoTextView;
    private IconTextView noteCategoryTextView;
    private IconTextView supervisionLevelTextView;
    private IconCheckBox behaviorChainCcpCheckBox;
    private IconCheckBox cognitiveRestructuringCcpCheckBox;
    private IconCheckBox costBenefitAnalysisCcpCheckBox;
    private IconCheckBox effectiveDisapprovalCcpCheckBox;
    private IconCheckBox effectiveReinforcementCcpCheckBox;
    private IconCheckBox effectiveUseOfAuthorityCcpCheckBox;
    private IconCheckBox problemSolvingCcpCheckBox;
    private IconCheckBox structuredSkillBuildingCcpCheckBox;
    private IconCheckBox offenderOfficeParentCheckBox;
    private IconCheckBox collateralOfficeCheckBox;
    private IconCheckBox weeklyReportCheckBox;
    private IconCheckBox offenderFieldCheckBox;
    private IconCheckBox collateralFieldCheckBox;
    private IconCheckBox monthlyReportCheckBox;
    private IconCheckBox offenderPhoneCheckBox;
    private IconCheckBox collateralPhoneCheckBox;
    private IconCheckBox behaviorObservationCheckBox;
    private IconCheckBox offenderHomeCheckBox;
    private IconCheckBox offenderVirtualCheckBox;
    private IconCheckBox collateralHomeCheckBox;
    private IconCheckBox iowaCourtInfoSystemCheckBox;
    private IconCheckBox collateralInterventionParentCheckBox;
    private IconCheckBox emailCheckBox;
    private IconCheckBox voiceRecognitionCheckBox;
    private IconCheckBox collateralFamilyCheckBox;
    private IconTextView enteredByTextView;
    private IconTextView enteredDateTextView;
    private ImageButton moveFirstButton;
    private ImageButton movePreviousButton;
    private ImageButton moveNextButton;
    private ImageButton moveLastButton;

    /**
     * The record and command sections are shown when a note is loaded, and the no-records section
     * is shown when the response has no model.
     */
    private LinearLayout genericNoteRecordSection;
    private LinearLayout noRecordsSection;
    private LinearLayout genericNotesCommandSection;

    // region Public methods
    public GenericNotesQuickReadFragment()
    {
        // Required empty public constructor
    }

    /**
     * Returns this so it can be chained onto the constructor, for example new
     * GenericNotesQuickReadFragment().initialize(code, start, end).
     */
    public GenericNotesQuickReadFragment initialize(String offenderCode, IconDateBox startDate, IconDateBox endDate)
    {
        this.offenderCode = offenderCode;
        this.startDate = startDate;
        this.endDate = endDate;

        return this;
    }

    // Inherited
    @Override
    public void refreshScreen()
    {
        // Skips the reload while the fragment is detached, since building the client and filling
        // the views both need the activity.
        if (getActivity() != null) {
            refresh();
        }
    }

    @Override
    public boolean isLoaded()
    {
        return isLoaded;
    }

    @Override
    public void setLoaded(boolean isLoaded)
    {
        this.isLoaded = isLoaded;
    }
    // endregion

    // region Fragment life cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(0, R.style.dialogFragmentStyle);

        final View view = inflater.inflate(R.layout.coreoffenderinfo_genericnotes_quickread, container, false);
        disableBackButton(view);

        // Initialize controls based on id
        view.findViewById(R.id.cancelButton).setOnClickListener(this);
        view.findViewById(R.id.moveFirstButton).setOnClickListener(this);
        view.findViewById(R.id.moveLastButton).setOnClickListener(this);
        view.findViewById(R.id.movePreviousButton).setOnClickListener(this);
        view.findViewById(R.id.moveNextButton).setOnClickListener(this);
        view.findViewById(R.id.moveNextButton).setOnClickListener(this);
        // Tapping the entered-by value is routed to enteredBy_onClick; scatter styles it as a
        // hyperlink when a value is present.
        view.findViewById(R.id.enteredByTextView).setOnClickListener(this);
        view.findViewById(R.id.offenderImageButton).setOnClickListener(this);
        // The four navigation buttons are kept as fields so the search callback can enable or
        // disable them after each load.
        moveFirstButton = (ImageButton) view.findViewById(R.id.moveFirstButton);
        moveLastButton = (ImageButton) view.findViewById(R.id.moveLastButton);
        moveNextButton = (ImageButton) view.findViewById(R.id.moveNextButton);
        movePreviousButton = (ImageButton) view.findViewById(R.id.movePreviousButton);


        ScrollView addEditSection = (ScrollView) view.findViewById(R.id.addEditSection);
        TextView offenderNumberHeaderTextView = (TextView) view.findViewById(R.id.offenderNumberHeaderTextView);
        TextView offenderNameHeaderTextView = (TextView) view.findViewById(R.id.offenderNameHeaderTextView);
        noteDateTextView = (IconTextView) view.findViewById(R.id.noteDateTextView);
        subjectTextView = (IconTextView) view.findViewById(R.id.subjectTextView);
        chronoTextView = (IconTextView) view.findViewById(R.id.chronoTextView);
        noteCategoryTextView = (IconTextView) view.findViewById(R.id.noteCategoryTextView);
        supervisionLevelTextView = (IconTextView) view.findViewById(R.id.supervisionLevelTextView);
        behaviorChainCcpCheckBox = (IconCheckBox) view.findViewById(R.id.behaviorChainCcpCheckBox);
        cognitiveRestructuringCcpCheckBox = (IconCheckBox) view.findViewById(R.id.cognitiveRestructuringCcpCheckBox);
        costBenefitAnalysisCcpCheckBox = (IconCheckBox) view.findViewById(R.id.costBenefitAnalysisCcpCheckBox);
        effectiveDisapprovalCcpCheckBox = (IconCheckBox) view.findViewById(R.id.effectiveDisapprovalCcpCheckBox);
        effectiveReinforcementCcpCheckBox = (IconCheckBox) view.findViewById(R.id.effectiveReinforcementCcpCheckBox);
        effectiveUseOfAuthorityCcpCheckBox = (IconCheckBox) view.findViewById(R.id.effectiveUseOfAuthorityCcpCheckBox);
        problemSolvingCcpCheckBox = (IconCheckBox) view.findViewById(R.id.problemSolvingCcpCheckBox);
        structuredSkillBuildingCcpCheckBox = (IconCheckBox) view.findViewById(R.id.structuredSkillBuildingCcpCheckBox);
        offenderOfficeParentCheckBox = (IconCheckBox) view.findViewById(R.id.offenderOfficeParentCheckBox);
        collateralOfficeCheckBox = (IconCheckBox) view.findViewById(R.id.collateralOfficeCheckBox);
        weeklyReportCheckBox = (IconCheckBox) view.findViewById(R.id.weeklyReportCheckBox);
        offenderFieldCheckBox = (IconCheckBox) view.findViewById(R.id.offenderFieldCheckBox);
        collateralFieldCheckBox = (IconCheckBox) view.findViewById(R.id.collateralFieldCheckBox);
        monthlyReportCheckBox = (IconCheckBox) view.findViewById(R.id.monthlyReportCheckBox);
        offenderPhoneCheckBox = (IconCheckBox) view.findViewById(R.id.offenderPhoneCheckBox);
        collateralPhoneCheckBox = (IconCheckBox) view.findViewById(R.id.collateralPhoneCheckBox);
        behaviorObservationCheckBox = (IconCheckBox) view.findViewById(R.id.behaviorObservationCheckBox);
        offenderHomeCheckBox = (IconCheckBox) view.findViewById(R.id.offenderHomeCheckBox);
        offenderVirtualCheckBox = (IconCheckBox) view.findViewById(R.id.offenderVirtualCheckBox);
        collateralHomeCheckBox = (IconCheckBox) view.findViewById(R.id.collateralHomeCheckBox);
        iowaCourtInfoSystemCheckBox = (IconCheckBox) view.findViewById(R.id.iowaCourtInfoSystemCheckBox);
        collateralInterventionParentCheckBox = (IconCheckBox) view.findViewById(R.id.collateralInterventionParentCheckBox);
        emailCheckBox = (IconCheckBox) view.findViewById(R.id.emailCheckBox);
        voiceRecognitionCheckBox = (IconCheckBox) view.findViewById(R.id.voiceRecognitionCheckBox);
        collateralFamilyCheckBox = (IconCheckBox) view.findViewById(R.id.collateralFamilyCheckBox);
        enteredByTextView = (IconTextView) view.findViewById(R.id.enteredByTextView);
        enteredDateTextView = (IconTextView) view.findViewById(R.id.enteredDateTextView);
        TextView headerTextView = (TextView) view.findViewById(R.id.headerTextView);
        genericNoteRecordSection = (LinearLayout) view.findViewById(R.id.genericNoteRecordSection);
        noRecordsSection = (LinearLayout) view.findViewById(R.id.noRecordsSection);
        genericNotesCommandSection = (LinearLayout) view.findViewById((R.id.genericNotesCommandSection));

        // The date range is appended only when both boxes have an edit text whose text is not
        // null, giving the header a second line with the start and end text in parentheses,
        // separated by a dash.
        if (startDate.getDateEditText() != null && startDate.getDateEditText().getText() != null &&
            endDate.getDateEditText() != null && endDate.getDateEditText().getText() != null
           )
        {
            headerTextView.append("\n (" + startDate.getDateEditText().getText().toString() + " - " + endDate.getDateEditText().getText().toString() + ")");

        }

        // Initialize header section
        SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
        if (selectedOffenderInformation != null)
        {
            // The offender code is wrapped in bold HTML tags; the name is also passed through
            // Html.fromHtml, so any markup in it is rendered.
            offenderNumberHeaderTextView.setText(Html.fromHtml("<b>" + selectedOffenderInformation.offenderCode + "</b>"));
            offenderNameHeaderTextView.setText(Html.fromHtml(selectedOffenderInformation.name));

            // Toggle the offender alerts
            utilityService.toggleOffenderAlerts(selectedOffenderInformation, view);
        }
        else
        {
            // With no selected offender the dialog is closed, but the rest of this method still
            // runs and returns the inflated view.
            closeScreen();
        }

        toggleViewElements(addEditSection, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first search runs here rather than in onCreateView, so every view field is bound
        // before the callback writes to it.
        super.onViewCreated(view, savedInstanceState);

        // Do the refresh
        refresh();
    }
    // endregion

    // region Event methods
    private void cancelButton_onClick(View view) {
        dismiss();
    }

    /**
     * Does nothing but warn when already at index 0; otherwise it jumps to the first key and
     * fetches that note.
     */
    private void moveFirst_onClick(View view)
    {
        if (currentPosition == 0)
            showCustomAlert(getActivity(), "At the beginning of the list.");
        else
        {
            currentPosition = 0;
            // The id is read as text, parsed as a Double and then cast to int, so a value such as
            // "12.0" becomes 12, where Integer.parseInt would reject it.
            currentGenericNoteReferenceKeyId = (int) Double.valueOf(genericNoteReferenceKeyList.get(currentPosition).get("genericNoteId").toString()).doubleValue();
            search();
        }
    }

    /**
     * Warns at index 0; otherwise it steps back one entry, for example from 2 to 1, and fetches
     * the note with that key.
     */
    private void movePrevious_onClick(View view)
    {
        if (currentPosition == 0)
            showCustomAlert(getActivity(), "At the beginning of the list.");
        else
        {
            currentPosition--;
            currentGenericNoteReferenceKeyId = (int) Double.valueOf(genericNoteReferenceKeyList.get(currentPosition).get("genericNoteId").toString()).doubleValue();
            search();
        }
    }

    /**
     * With a list of 3 keys the last index is 2, so at position 2 this warns instead of going past
     * the end of the list.
     */
    private void moveNext_onClick(View view)
    {
        if (currentPosition == genericNoteReferenceKeyList.size() - 1)
            showCustomAlert(getActivity(), "At the end of the list.");
        else
        {
            currentPosition++;
            currentGenericNoteReferenceKeyId = (int) Double.valueOf(genericNoteReferenceKeyList.get(currentPosition).get("genericNoteId").toString()).doubleValue();
            search();
        }
    }

    /**
     * Jumps to index size - 1 unless already there, and then fetches that note.
     */
    private void moveLast_onClick(View view)
    {
        if (currentPosition == genericNoteReferenceKeyList.size() - 1)
            showCustomAlert(getActivity(), "At the end of the list.");
        else
        {
            currentPosition = genericNoteReferenceKeyList.size() - 1;
            currentGenericNoteReferenceKeyId = (int) Double.valueOf(genericNoteReferenceKeyList.get(currentPosition).get("genericNoteId").toString()).doubleValue();
            search();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelButton:
                cancelButton_onClick(view);
                break;
            case R.id.offenderImageButton:
                offenderImageButton_onClick(isLoaded, null);
                break;
            case R.id.moveFirstButton:
                moveFirst_onClick(view);
                break;
            case R.id.movePreviousButton:
                movePrevious_onClick(view);
                break;
            case R.id.moveNextButton:
                moveNext_onClick(view);
                break;
            case R.id.moveLastButton:
                moveLast_onClick(view);
                break;
            case R.id.enteredByTextView:
                // Passes the entered-by value only when both the model and its audit information
                // exist, and null otherwise.
                enteredBy_onClick(genericNotesModel != null && genericNotesModel.auditInformation != null ? genericNotesModel.auditInformation.enteredBy : null, isLoaded);
                break;
        }
    }
    // endregion

    // region Helper methods
    private void refresh()
    {
        search();
    }

    private void search()
    {
        dismissKeyboard();

        GenericNotesQuickReadClient genericNotesQuickReadClient = getGenericNotesQuickReadClient();

        // Turns the progress indicator on here and off at the start of the success callback.
        showProgress(true);

        // Sends the offender code, the two dates formatted by formatService and the current key
        // id, which is -1 on the first load; the response arrives asynchronously.
        genericNotesQuickReadClient.Search(offenderCode, formatService.formatDate(startDate.getDate()), formatService.formatDate(endDate.getDate()), currentGenericNoteReferenceKeyId).enqueue(new ErrorHandlingCallback<GenericNotesModelContainer>() {
            @Override
            public void success(GenericNotesModelContainer genericNotesModelContainer) {
                // Hides the progress indicator before the activity check, so it is turned off even
                // when the fragment has been detached in the meantime.
                showProgress(false);

                // Leaves the views alone when the fragment is no longer attached to an activity.
                if (getActivity() != null) {

                    if (genericNotesModelContainer != null) {

                        // Handle result
                        if (genericNotesModelContainer.model == null) {
                            genericNoteRecordSection.setVisibility(View.GONE);
                            noRecordsSection.setVisibility(View.VISIBLE);
                            genericNotesCommandSection.setVisibility(View.GONE);
                        } else {
                            genericNoteRecordSection.setVisibility(View.VISIBLE);
                            noRecordsSection.setVisibility(View.GONE);
                            genericNotesCommandSection.setVisibility(View.VISIBLE);

                            // Fill in form fields based on loaded model
                            genericNotesModel = genericNotesModelContainer.model;
                            scatter(genericNotesModelContainer.model);
                            // Only the initial search with -1 replaces the key list; navigation
                            // searches keep the existing list so that currentPosition still
                            // indexes the same entries.
                            if (currentGenericNoteReferenceKeyId == -1)
                                genericNoteReferenceKeyList = genericNotesModelContainer.genericNoteReferenceKeyList;

                            // Enable / disable controls
                            if (genericNoteReferenceKeyList.size() == 1)
                            {
                                // If single item, disable all
                                moveFirstButton.setEnabled(false);
                                moveLastButton.setEnabled(false);
                                moveNextButton.setEnabled(false);
                                movePreviousButton.setEnabled(false);

                            } else if (currentPosition != 0)
                            {
                                if (currentPosition == genericNoteReferenceKeyList.size() - 1) {
                                    moveFirstButton.setEnabled(true);
                                    moveLastButton.setEnabled(false);
                                    moveNextButton.setEnabled(false);
                                } else {
                                    moveFirstButton.setEnabled(true);
                                    moveLastButton.setEnabled(true);
                                    moveNextButton.setEnabled(true);
                                }
                                movePreviousButton.setEnabled(true);

                            } else {
                                moveFirstButton.setEnabled(false);
                                moveLastButton.setEnabled(true);
                                moveNextButton.setEnabled(true);
                                movePreviousButton.setEnabled(false);
                            }
                        }

                        // Marks the screen loaded for any non-null container, including one with
                        // no model.
                        isLoaded = true;
                    }
                }
            }
        });
    }

    /**
     * A new client is built for every search, using the root URL from utilityService and an
     * interceptor and context bound to the current activity.
     */
    private GenericNotesQuickReadClient getGenericNotesQuickReadClient()
    {
        // Initialize the client interface
        ClientFactory clientFactory = new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .build();

        return clientFactory.create(GenericNotesQuickReadClient.class);
    }

    /**
     * Copies every displayed field from the model into its control; checkbox values go through
     * formatService.setValue, which sets each box from its model value.
     */
    private void scatter(GenericNotesModel model)
    {
        // Scatter fields from model
        noteDateTextView.setValue(formatService.formatDate(model.noteDate));
        subjectTextView.setValue(model.shortNote);
        chronoTextView.setValue(model.extendedNote);
        noteCategoryTextView.setValue(model.noteCategory);
        supervisionLevelTextView.setValue(model.supervisionLevel);
        formatService.setValue(model.behaviorChainCcp, behaviorChainCcpCheckBox);
        formatService.setValue(model.cognitiveRestructuringCcp, cognitiveRestructuringCcpCheckBox);
        formatService.setValue(model.costBenefitAnalysisCcp, costBenefitAnalysisCcpCheckBox);
        formatService.setValue(model.effectiveDisapprovalCcp, effectiveDisapprovalCcpCheckBox);
        formatService.setValue(model.effectiveReinforcementCcp, effectiveReinforcementCcpCheckBox);
        formatService.setValue(model.effectiveUseOfAuthorityCcp, effectiveUseOfAuthorityCcpCheckBox);
        formatService.setValue(model.problemSolvingCcp, problemSolvingCcpCheckBox);
        formatService.setValue(model.structuredSkillBuildingCcp, structuredSkillBuildingCcpCheckBox);
        formatService.setValue(model.offenderOffice, offenderOfficeParentCheckBox);
        formatService.setValue(model.collateralOffice, collateralOfficeCheckBox);
        formatService.setValue(model.weeklyReport, weeklyReportCheckBox);
        formatService.setValue(model.offenderField, offenderFieldCheckBox);
        formatService.setValue(model.collateralField, collateralFieldCheckBox);
        formatService.setValue(model.monthlyReport, monthlyReportCheckBox);
        formatService.setValue(model.offenderPhone, offenderPhoneCheckBox);
        formatService.setValue(model.collateralPhone, collateralPhoneCheckBox);
        formatService.setValue(model.behaviorObservation, behaviorObservationCheckBox);
        formatService.setValue(model.offenderHome, offenderHomeCheckBox);
        formatService.setValue(model.offenderVirtual, offenderVirtualCheckBox);
        formatService.setValue(model.collateralHome, collateralHomeCheckBox);
        formatService.setValue(model.icis, iowaCourtInfoSystemCheckBox);
        formatService.setValue(model.collateralIntervention, collateralInterventionParentCheckBox);
        formatService.setValue(model.email, emailCheckBox);
        formatService.setValue(model.voiceRecognition, voiceRecognitionCheckBox);
        formatService.setValue(model.collateralFamily, collateralFamilyCheckBox);
        enteredByTextView.setValue(model.auditInformation.enteredBy);
        // The entered-by value is styled as a link only when it is present, matching the click
        // handler, which receives null otherwise.
        if (model.auditInformation.enteredBy != null)
        {
            FormatService.makeTextViewHyperlink(enteredByTextView.getValueTextView());
        }
        // The entered date is formatted with both date and time, whereas the note date above uses
        // formatDate.
        enteredDateTextView.setValue(formatService.formatDateTime(model.auditInformation.enteredDate));
    }
    // endregion
}
