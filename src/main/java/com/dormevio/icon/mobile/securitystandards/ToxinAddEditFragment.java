/*
 * Loads one toxin test for an offender, or a blank one when the id is 0, together with every pick
 * list, shows it in a form, and saves the test with its collecting staff and tested substances in
 * one request. initialize must run before the dialog is shown. onViewCreated then calls
 * refreshScreen, whose load callback fills the spinners, builds the two lists, fills or defaults
 * the form and finally sets isLoaded. Most actions check isLoaded, so nothing is edited or saved
 * before the data arrives. The region, work unit and panel spinners cascade through server calls,
 * while child dialogs change the shared lists in place and have DialogFragmentDismissHandler
 * redraw them.
 */
package com.dormevio.icon.mobile.securitystandards;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.DomainReferencePlusModel;
import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.SecurityStandardToxinTypeDomainReferencePlus;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.StaffSearchFragment;
import com.dormevio.icon.mobile.common.ValidateService;
import com.dormevio.icon.mobile.maintenance.SecurityStandardsToxinSubstancePlusModel;
import com.dormevio.icon.mobile.maintenance.WorkUnitClient;
import com.dormevio.icon.mobile.maintenance.WorkUnitParametersSupportModel;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Records a new toxin test or edits one for an offender, with its collecting staff and the
 * substances tested. Opened by ToxinFragment, whose handler gets "refresh" when the dialog closes
 * other than through Cancel.
 */
public class ToxinAddEditFragment extends DialogFragmentBase implements View.OnClickListener {

    /**
     * Routes every button of the layout; onCreateView sets this listener on each of these ids.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addStaffCollectingButton:
                // Passes the current list, which is still null before the load; the handler then
                // returns early because isLoaded is false.
                addStaffCollectingButton_onClick(staffInformationList);
                break;
            case R.id.addToxinTestedButton:
                // Id 0 opens the tested substance dialog to add a new substance.
                showToxinTested(0);
                break;
            case R.id.cancelButton:
                cancelButton_onClick();
                break;
            case R.id.enteredByTextView:
                // The entered-by link works only on a loaded, saved test that carries audit
                // information.
                if (isLoaded() && toxinModel != null && toxinModel.auditInformation != null)
                    enteredBy_onClick(toxinModel.auditInformation.enteredBy, isLoaded());
                break;
            case R.id.offenderImageButton:
                offenderImageButton_onClick(isLoaded(), null);
                break;
            case R.id.saveButton:
                saveButton_onClick();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.securitystandards_toxin_addedit, container, false);
        disableBackButton(v);

        /**
         * Button click listeners
         */
        v.findViewById(R.id.addStaffCollectingButton).setOnClickListener(this);
        v.findViewById(R.id.addToxinTestedButton).setOnClickListener(this);
        v.findViewById(R.id.cancelButton).setOnClickListener(this);
        v.findViewById(R.id.offenderImageButton).setOnClickListener(this);
        v.findViewById(R.id.enteredByTextView).setOnClickListener(this);
        v.findViewById(R.id.saveButton).setOnClickListener(this);

        // addEditSection is the part that validate clears and checks.
        headerTextView = (TextView) v.findViewById(R.id.headerTextView);
        addEditSection = (ScrollView) v.findViewById(R.id.addEditSection);

        /**
         * Spinner selected event handlers. Each cascade skips the first event after a new adapter,
         * which Android fires for the initial position when the spinner is filled, so only the
         * user's picks start a request.
         */
        workUnitRegionSpinner = (IconSpinner) v.findViewById(R.id.workUnitRegionSpinner);
        workUnitRegionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Built before the skip check; it keeps no regionId when the region has no key.
                WorkUnitParametersSupportModel workUnitParametersSupportModel = new WorkUnitParametersSupportModel();

                // Compared by identity, so the check resets each time the spinner is given a
                // different adapter.
                if (initializedAdapter != parentView.getAdapter()) {
                    initializedAdapter = parentView.getAdapter();
                    return;
                }

                // Read after the skip, so it is the region the user just picked.
                DomainReferenceModel regionDomainReferenceModel = (DomainReferenceModel) workUnitRegionSpinner.getSelectedItem();

                // Without a key the request still goes out, with regionId left unset.
                if (regionDomainReferenceModel != null && regionDomainReferenceModel.referenceKey != null)
                    workUnitParametersSupportModel.regionId = regionDomainReferenceModel.referenceKey.id;

                showProgress(true);
                // The same JSON goes to the client builder and into the request body.
                String json = JsonService.getInstance().toJson(workUnitParametersSupportModel);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                getWorkUnitClient(json)
                        .EnumerateDomainReferenceByRegionId(requestBody)
                        .enqueue(new ErrorHandlingCallback<List<DomainReferenceModel>>() {
                            @Override
                            public void success(List<DomainReferenceModel> workUnitList) {
                                // Progress stops before the checks, so it also stops when the
                                // reply is ignored.
                                showProgress(false);

                                // A reply that arrives after the dialog left its activity, or
                                // before the load finished, changes nothing.
                                if (getActivity() == null || workUnitList == null || !isLoaded())
                                    return;

                                // A region change refills the work units and empties the panels,
                                // which belong to a region and work unit.
                                spinnerService.fillDomainReferenceSpinner(workUnitSpinner, workUnitList);
                                // The panels listed belong to the previous work unit, so they are
                                // dropped until a work unit is picked.
                                substancePanelSpinner.setAdapter(null);
                            }
                        });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        workUnitSpinner = (IconSpinner) v.findViewById(R.id.workUnitSpinner);
        workUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (initializedAdapter != parentView.getAdapter()) {
                    initializedAdapter = parentView.getAdapter();
                    return;
                }

                // Both read after the skip; the region is whatever is currently selected, not
                // necessarily a new pick.
                DomainReferenceModel regionDomainReferenceModel = (DomainReferenceModel) workUnitRegionSpinner.getSelectedItem();
                DomainReferenceModel workUnitDomainReferenceModel = (DomainReferenceModel) workUnitSpinner.getSelectedItem();

                // Without both keys the panels are emptied, so panels of another work unit cannot
                // stay selected.
                if (regionDomainReferenceModel != null && workUnitDomainReferenceModel != null &&
                        regionDomainReferenceModel.referenceKey != null && workUnitDomainReferenceModel.referenceKey != null) {
                    showProgress(true);
                    // No JSON body goes with this request, so the builder gets null.
                    getToxinClient(null)
                            .LoadSubstancePanel(regionDomainReferenceModel.referenceKey.id, workUnitDomainReferenceModel.referenceKey.id)
                            .enqueue(new ErrorHandlingCallback<List<DomainReferenceModel>>() {
                                @Override
                                public void success(List<DomainReferenceModel> substancePanelList) {
                                    showProgress(false);

                                    if (getActivity() == null || substancePanelList == null || !isLoaded())
                                        return;

                                    // Replaces the panel list for the chosen region and work unit.
                                    spinnerService.fillDomainReferenceSpinner(substancePanelSpinner, substancePanelList);
                                }
                            });
                } else {
                    // Also reached when either selection has no key.
                    substancePanelSpinner.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        substancePanelSpinner = (IconSpinner) v.findViewById(R.id.substancePanelSpinner);
        substancePanelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (initializedAdapter != parentView.getAdapter()) {
                    initializedAdapter = parentView.getAdapter();
                    return;
                }

                DomainReferenceModel substancePanelDomainReferenceModel = (DomainReferenceModel) substancePanelSpinner.getSelectedItem();

                // A panel without a key starts no request and leaves the tested list unchanged.
                if (substancePanelDomainReferenceModel != null && substancePanelDomainReferenceModel.referenceKey != null) {
                    showProgress(true);
                    getToxinClient(null)
                            .LoadSecurityStandardToxinSubstance(substancePanelDomainReferenceModel.referenceKey.id)
                            .enqueue(new ErrorHandlingCallback<List<SecurityStandardsToxinSubstancePlusModel>>() {
                                @Override
                                public void success(List<SecurityStandardsToxinSubstancePlusModel> substanceList) {
                                    showProgress(false);

                                    if (getActivity() == null || substanceList == null || !isLoaded())
                                        return;

                                    // Adds the panel's substances to the tested list without
                                    // removing any already there.
                                    addPanelSubstances(substanceList);
                                }
                            });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        toxinTypeSpinner = (IconSpinner) v.findViewById(R.id.toxinTypeSpinner);
        toxinTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Before the load the event is ignored; the load callback calls
                // ToxinType_OnAfterChange itself once the type is set.
                if (isLoaded())
                    ToxinType_OnAfterChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        supervisionStatusSpinner = (IconSpinner) v.findViewById(R.id.supervisionStatusSpinner);
        conductedDateEditText = (IconDateBox) v.findViewById(R.id.conductedDateEditText);
        securityStandardReasonSpinner = (IconSpinner) v.findViewById(R.id.securityStandardReasonSpinner);
        uaSampleLinearLayout = (LinearLayout) v.findViewById(R.id.uaSampleLinearLayout);
        uaSampleSpinner = (IconSpinner) v.findViewById(R.id.uaSampleSpinner);
        testedBySpinner = (IconSpinner) v.findViewById(R.id.testedBySpinner);
        testedByStaffSpinner = (IconSpinner) v.findViewById(R.id.testedByStaffSpinner);
        outsideVendorEditText = (IconEditText) v.findViewById(R.id.outsideVendorEditText);
        resultDateEditText = (IconDateBox) v.findViewById(R.id.resultDateEditText);
        violationCommentsSection = (LinearLayout) v.findViewById(R.id.violationCommentsSection);
        violationCommentEditText = (IconEditText) v.findViewById(R.id.violationCommentEditText);
        commentsEditText = (IconEditText) v.findViewById(R.id.commentsEditText);
        enteredByTextView = (IconTextView) v.findViewById(R.id.enteredByTextView);
        enteredDateTextView = (IconTextView) v.findViewById(R.id.enteredDateTextView);
        staffListSection = (LinearLayout) v.findViewById(R.id.staffListSection);
        toxinTestedListSection = (LinearLayout) v.findViewById(R.id.toxinTestedListSection);

        SatisfactoryRadioButton = (RadioButton) v.findViewById(R.id.satisfactoryRadioButton);
        UnsatisfactoryRadioButton = (RadioButton) v.findViewById(R.id.unsatisfactoryRadioButton);
        // Both buttons share one listener because either click can change whether the violation
        // comments show.
        View.OnClickListener satisfactoryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideViolationComments();
            }
        };
        SatisfactoryRadioButton.setOnClickListener(satisfactoryListener);
        UnsatisfactoryRadioButton.setOnClickListener(satisfactoryListener);
        // A new test starts as satisfactory; scatter overrides this for a saved test that has a
        // result.
        SatisfactoryRadioButton.setChecked(true);

        /**
         * Offender header
         */
        TextView dialogOffenderNumberTextView = (TextView) v.findViewById(R.id.offenderNumberHeaderTextView);
        TextView dialogOffenderNameTextView = (TextView) v.findViewById(R.id.offenderNameHeaderTextView);

        SelectedOffenderInformation offenderInformation = utilityService.getSelectedOffenderInformation();
        // Both header values pass through Html.fromHtml, the code wrapped in bold.
        if (offenderInformation != null) {
            dialogOffenderNumberTextView.setText(Html.fromHtml("<b>" + offenderInformation.offenderCode + "</b>"));
            dialogOffenderNameTextView.setText(Html.fromHtml(offenderInformation.name));
            // The alert icons follow the same selected offender as the header.
            utilityService.toggleOffenderAlerts(offenderInformation, v);
        }
        else {
            closeScreen();
        }

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, including the dismiss after a save; only cancelButton_onClick
        // sets cancelled beforehand.
        super.onDismiss(dialog);

        // Any dismissal other than Cancel asks the list to refresh.
        if (!cancelled && handler != null) {
            // The message comes from the opener's handler and is delivered on that handler's
            // thread.
            Message completeMessage = handler.obtainMessage();
            completeMessage.obj = "refresh";
            handler.sendMessage(completeMessage);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits until the views exist, because the load callback writes into them.
        refreshScreen();
    }

    @Override
    public void refreshScreen() {

        // Without an activity no client can be built, so nothing loads.
        if (getActivity() == null)
            return;

        // The test is loaded once per instance: toxinModel is assigned in the load callback.
        if (toxinModel == null) {
            showProgress(true);
            // The user's preferred region, work unit and staff go with the request;
            // getUserPreferences must already be set, or these reads throw NullPointerException.
            getToxinClient(null)
                    .Load(offenderCode, toxinId,
                            utilityService.getUserPreferences().regionId,
                            utilityService.getUserPreferences().workUnitId,
                            utilityService.getUserPreferences().staffInformationId)
                    .enqueue(new ErrorHandlingCallback<ToxinModelContainer>() {
                        @Override
                        public void success(ToxinModelContainer toxinModelContainer) {
                            showProgress(false);

                            // A null container leaves isLoaded false, so the form stays locked.
                            if (getActivity() == null || toxinModelContainer == null) {
                                return;
                            }

                            // Every pick list comes from this one load, including the work units
                            // and panels that the cascades replace later.
                            spinnerService.fillDomainReferenceSpinner(workUnitRegionSpinner, toxinModelContainer.regionList);
                            spinnerService.fillDomainReferenceSpinner(workUnitSpinner, toxinModelContainer.workUnitList);
                            spinnerService.fillDomainReferenceSpinner(supervisionStatusSpinner, toxinModelContainer.supervisionStatusList);
                            spinnerService.fillDomainReferenceSpinner(securityStandardReasonSpinner, toxinModelContainer.securityStandardReasonList);
                            spinnerService.fillSecurityStandardToxinTypeDomainReferencePlus(toxinTypeSpinner, toxinModelContainer.securityStandardToxinTypeList);
                            spinnerService.fillDomainReferenceSpinner(uaSampleSpinner, toxinModelContainer.securityStandardToxinUaSampleList);
                            // An empty or missing tested-by list leaves that spinner unfilled;
                            // gather then finds no selection and sends testedBy as null.
                            if (toxinModelContainer.testedByList != null && toxinModelContainer.testedByList.size() > 0)
                                spinnerService.fillDomainValueStringAndDescriptionSpinner(testedBySpinner, toxinModelContainer.testedByList, false);
                            // Filled even when the list is empty, unlike the tested-by list.
                            spinnerService.fillDomainReferencePlusSpinner(testedByStaffSpinner, toxinModelContainer.testedByStaffList);
                            spinnerService.fillDomainReferenceSpinner(substancePanelSpinner, toxinModelContainer.substancePanel);

                            // Kept for showHideViolationComments, which is called below once the
                            // radio buttons are set.
                            offenderServiceType = toxinModelContainer.offenderServiceType;

                            // The lists are kept as they came, so the staff search and the tested
                            // substances dialog add to them in place.
                            staffInformationList = toxinModelContainer.securityStandardToxinStaffCollectingList != null
                                    ? toxinModelContainer.securityStandardToxinStaffCollectingList : new ArrayList<SecurityStandardsToxinStaffPlus>();
                            toxinTestedList = toxinModelContainer.securityStandardsToxinSubstanceList != null
                                    ? toxinModelContainer.securityStandardsToxinSubstanceList : new ArrayList<SecurityStandardsToxinSubstancePlusModel>();
                            // Rows are drawn before scatter, which reads toxinTestedList to choose
                            // the panel.
                            staffInformationList_onChange();
                            toxinTestedList_onChange();

                            // Kept for the substance list that the tested substances dialog
                            // offers.
                            pageData = toxinModelContainer;

                            // A non-zero id edits the loaded test; scatter copies its values into
                            // the form.
                            if (toxinId != 0) {
                                toxinModel = toxinModelContainer.securityStandardsToxin;
                                scatter(toxinModel);
                            } else {
                                // A new test starts at the default date and time with the user's
                                // preferred region, work unit and staff and the offender's primary
                                // supervision status.
                                toxinModel = new ToxinModel();
                                // The server's default date and time fill the date box and the
                                // time box separately.
                                conductedDateEditText.getDateEditText().setText(formatService.formatDate(toxinModelContainer.defaultDateTime));
                                conductedDateEditText.getTimeEditText().setText(formatService.formatTime(toxinModelContainer.defaultDateTime));
                                // The preferred ids are unboxed with intValue and must be non-null
                                // here; passing false sets each selection without animation.
                                workUnitRegionSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(workUnitRegionSpinner, utilityService.getUserPreferences().regionId.intValue()), false);
                                workUnitSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(workUnitSpinner, utilityService.getUserPreferences().workUnitId.intValue()), false);
                                testedByStaffSpinner.setSelection(spinnerService.getDomainReferencePlusSpinnerIndex(testedByStaffSpinner, utilityService.getUserPreferences().staffInformationId.intValue()), false);
                                // Only the supervision status is optional: without a primary
                                // status the spinner keeps its first entry.
                                if (toxinModelContainer.primarySupervisionStatusId != null)
                                    supervisionStatusSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(supervisionStatusSpinner, toxinModelContainer.primarySupervisionStatusId.intValue()), false);
                            }

                            // Runs after scatter or the defaults, since both depend on the type
                            // and the radio buttons, and before setLoaded, because the type
                            // listener ignores events until then.
                            ToxinType_OnAfterChange();
                            showHideViolationComments();

                            // Unlocks every handler that checks isLoaded; a failed load never
                            // reaches this line.
                            setLoaded(true);
                        }
                    });

            // Set as soon as the request is queued, not in the callback; for a new test the audit
            // fields are hidden instead.
            if (toxinId > 0)
                headerTextView.setText("Sec Std Toxin - Edit");
            else {
                enteredByTextView.setVisibility(View.GONE);
                enteredDateTextView.setVisibility(View.GONE);
            }

        } else {
            // A second refresh of a loaded instance only warns; the data is not reloaded.
            showCustomAlert(getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it.");
        }
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void setLoaded(boolean loadStatus) {
        isLoaded = loadStatus;
    }

    /**
     * Returns this for chaining. An id of 0 means a new test.
     */
    public ToxinAddEditFragment initialize(Handler handler, String offenderCode, int securityStandardsToxinId) {
        // Must run before the dialog is shown: refreshScreen reads the code and the id, and
        // onDismiss posts to the handler when it is not null.
        this.handler = handler;
        this.offenderCode = offenderCode;
        this.toxinId = securityStandardsToxinId;
        return this;
    }

    /**
     * Instance variables
     */
    private Handler handler;
    private String offenderCode;
    private String offenderServiceType;
    /**
     * 0 means a new test; any other value loads and edits the test with that id.
     */
    private int toxinId;
    private static final FormatService formatService = new FormatService();
    private static final ValidateService validateService = new ValidateService();
    private boolean isLoaded = false;
    /**
     * Set only by Cancel; onDismiss reads it to decide whether the list is refreshed.
     */
    private Boolean cancelled = false;
    /**
     * Null until the load succeeds; refreshScreen uses it to load only once per instance.
     */
    private ToxinModel toxinModel;
    /**
     * The whole load reply, kept for its substance list.
     */
    private ToxinModelContainer pageData;
    /**
     * Null until the load; afterwards the same list objects that the child dialogs change and the
     * save request sends.
     */
    private List<SecurityStandardsToxinStaffPlus> staffInformationList = null;
    private List<SecurityStandardsToxinSubstancePlusModel> toxinTestedList = null;

    /**
     * Widgets
     */
    private ScrollView addEditSection;
    private TextView headerTextView;
    private IconSpinner workUnitRegionSpinner;
    private IconSpinner workUnitSpinner;
    private IconSpinner supervisionStatusSpinner;
    private IconDateBox conductedDateEditText;
    private IconSpinner securityStandardReasonSpinner;
    private IconSpinner toxinTypeSpinner;
    private LinearLayout uaSampleLinearLayout;
    private IconSpinner uaSampleSpinner;
    private IconSpinner testedBySpinner;
    private IconSpinner testedByStaffSpinner;
    private IconEditText outsideVendorEditText;
    private IconDateBox resultDateEditText;
    private IconSpinner substancePanelSpinner;
    private RadioButton SatisfactoryRadioButton;
    private RadioButton UnsatisfactoryRadioButton;
    private LinearLayout violationCommentsSection;
    private IconEditText violationCommentEditText;
    private IconEditText commentsEditText;
    private IconTextView enteredByTextView;
    private IconTextView enteredDateTextView;
    private LinearLayout staffListSection;
    private LinearLayout toxinTestedListSection;

    /**
     * Data Methods
     */
    private ToxinModel gather() {

        // Before the load there is nothing to gather; saveButton_onClick calls this only once
        // loaded.
        if (toxinModel == null)
            return null;

        // Only a test that was never saved gets the selected offender's code.
        if (toxinModel.referenceKey == null) {
            // A saved test keeps the code it was stored with.
            SelectedOffenderInformation offenderInformation = utilityService.getSelectedOffenderInformation();
            if (offenderInformation != null)
                toxinModel.offenderCode = offenderInformation.offenderCode;
        }
        // The required spinners are checked by validate() before gather() runs.
        toxinModel.regionReferenceKey = ((DomainReferenceModel) workUnitRegionSpinner.getSelectedItem()).referenceKey;
        toxinModel.workUnitReferenceKey = ((DomainReferenceModel) workUnitSpinner.getSelectedItem()).referenceKey;
        toxinModel.supervisionStatusReferenceKey = ((DomainReferenceModel) supervisionStatusSpinner.getSelectedItem()).referenceKey;
        // The date and time boxes are joined and turned by FormatService into the stored date-time
        // form.
        toxinModel.conductedDate = formatService.formatDateTime(conductedDateEditText.getDateAndTimeText());
        toxinModel.securityStandardReasonReferenceKey = ((DomainReferenceModel) securityStandardReasonSpinner.getSelectedItem()).referenceKey;
        toxinModel.securityStandardToxinTypeReferenceKey = ((DomainReferenceModel) toxinTypeSpinner.getSelectedItem()).referenceKey;
        toxinModel.securityStandardToxinUaSampleReferenceKey = uaSampleSpinner.getSelectedItem() != null ? ((DomainReferenceModel) uaSampleSpinner.getSelectedItem()).referenceKey : null;
        DomainValueStringAndDescriptionModel testedBy = (DomainValueStringAndDescriptionModel) testedBySpinner.getSelectedItem();
        // A blank tested-by entry, with an empty value, is sent as null rather than as an empty
        // string.
        toxinModel.testedBy = testedBy != null && !testedBy.value.equals("") ? testedBy.value : null;
        toxinModel.testedByStaffReferenceKey = testedByStaffSpinner.getSelectedItem() != null ? ((DomainReferencePlusModel) testedByStaffSpinner.getSelectedItem()).referenceKey : null;
        toxinModel.outsideVendor = outsideVendorEditText.getEditText().getText().toString();
        // Only the date part is read; the result date has no time.
        toxinModel.resultDate = formatService.formatDate(resultDateEditText.getDateEditText().getText().toString());
        // Stored as 1 for satisfactory and 0 for unsatisfactory.
        toxinModel.satisfactory = SatisfactoryRadioButton.isChecked() ? 1 : 0;
        // The box takes a new violation comment; those saved before come back as
        // originalViolationComment, which the form does not show.
        toxinModel.violationComment = violationCommentEditText.getEditText().getText().toString();
        toxinModel.comments = commentsEditText.getEditText().getText().toString();

        return toxinModel;
    }

    /**
     * Called only for a saved test, after the pick lists and toxinTestedList are filled, because
     * every selection is found by looking a key up in them.
     */
    private void scatter(ToxinModel toxinModel) {
        workUnitRegionSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(workUnitRegionSpinner, toxinModel.regionReferenceKey));
        workUnitSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(workUnitSpinner, toxinModel.workUnitReferenceKey));
        supervisionStatusSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(supervisionStatusSpinner, toxinModel.supervisionStatusReferenceKey));
        conductedDateEditText.getDateEditText().setText(formatService.formatDate(toxinModel.conductedDate));
        conductedDateEditText.getTimeEditText().setText(formatService.formatTime(toxinModel.conductedDate));
        securityStandardReasonSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(securityStandardReasonSpinner, toxinModel.securityStandardReasonReferenceKey));
        toxinTypeSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(toxinTypeSpinner, toxinModel.securityStandardToxinTypeReferenceKey));
        uaSampleSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(uaSampleSpinner, toxinModel.securityStandardToxinUaSampleReferenceKey));
        testedBySpinner.setSelection(spinnerService.getDomainValueStringAndDescriptionSpinnerIndex(testedBySpinner, toxinModel.testedBy));
        // Staff is matched by numeric id, and only when the test names one; otherwise the spinner
        // keeps its entry.
        if (toxinModel.testedByStaffReferenceKey != null && toxinModel.testedByStaffReferenceKey.id != null)
            testedByStaffSpinner.setSelection(spinnerService.getDomainReferencePlusSpinnerIndex(testedByStaffSpinner, toxinModel.testedByStaffReferenceKey.id.intValue()));
        outsideVendorEditText.getEditText().setText(toxinModel.outsideVendor);
        resultDateEditText.getDateEditText().setText(formatService.formatDate(toxinModel.resultDate));

        // The panel of the tested substances is shown when they name one.
        for (SecurityStandardsToxinSubstancePlusModel toxinTested : toxinTestedList) {
            if (toxinTested.securityStandardSubstancePanelReferenceKey != null) {
                substancePanelSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(substancePanelSpinner, toxinTested.securityStandardSubstancePanelReferenceKey));
                break;
            }
        }

        // A null result leaves the satisfactory default from onCreateView; any value other than 1
        // counts as unsatisfactory.
        if (toxinModel.satisfactory != null) {
            SatisfactoryRadioButton.setChecked(toxinModel.satisfactory.intValue() == 1);
            UnsatisfactoryRadioButton.setChecked(toxinModel.satisfactory.intValue() != 1);
        }
        commentsEditText.getEditText().setText(toxinModel.comments);

        if (toxinModel.auditInformation != null) {
            // The name becomes a link only when present; a click goes through onClick's entered-by
            // case.
            enteredByTextView.getValueTextView().setText(toxinModel.auditInformation.enteredBy);
            if (toxinModel.auditInformation.enteredBy != null) {
                FormatService.makeTextViewHyperlink(enteredByTextView);
            }
            // The entered date is shown with date and time.
            enteredDateTextView.getValueTextView().setText(formatService.formatDateTime(toxinModel.auditInformation.enteredDate));
        }
    }

    /**
     * Change handlers
     */
    private void ToxinType_OnAfterChange() {
        // The UA sample shows, and is required, only for a type that takes one. Hiding it resets
        // it to the blank, so gather() sends no sample.
        SecurityStandardToxinTypeDomainReferencePlus toxinType = (SecurityStandardToxinTypeDomainReferencePlus) toxinTypeSpinner.getSelectedItem();
        // A null flag counts as not applicable, the same as false.
        boolean uaSampleApplicable = toxinType != null && toxinType.uaSampleApplicable != null && toxinType.uaSampleApplicable;

        uaSampleLinearLayout.setVisibility(uaSampleApplicable ? View.VISIBLE : View.GONE);
        uaSampleSpinner.setRequired(uaSampleApplicable);
        if (!uaSampleApplicable)
            uaSampleSpinner.setSelection(0);
    }

    /**
     * Violation comments show only when Unsatisfactory is checked and the offender service type
     * is "F". Hiding the section also clears its text.
     */
    private void showHideViolationComments() {
        // Either condition hides the section: Satisfactory checked under type "F" hides it, and so
        // does Unsatisfactory under any other type.
        if (SatisfactoryRadioButton.isChecked() || !"F".equals(offenderServiceType)) {
            violationCommentsSection.setVisibility(View.GONE);
            // Cleared so gather sends an empty comment instead of text the user can no longer see.
            violationCommentEditText.getEditText().setText("");
        }
        else
            violationCommentsSection.setVisibility(View.VISIBLE);
    }

    /**
     * A panel's substances that the list lacks are added to it, so results already entered stay.
     */
    private void addPanelSubstances(List<SecurityStandardsToxinSubstancePlusModel> substanceList) {
        // Read once; each newly added substance gets the selected offender's code.
        SelectedOffenderInformation offenderInformation = utilityService.getSelectedOffenderInformation();
        for (SecurityStandardsToxinSubstancePlusModel substance : substanceList) {
            boolean listed = false;
            // Matched by substance id over the whole list, so a substance already listed, even one
            // toggled to Deleted, is not added twice.
            for (SecurityStandardsToxinSubstancePlusModel toxinTested : toxinTestedList)
                if (toxinTested.securityStandardSubstanceReferenceKey.id.intValue() == substance.securityStandardSubstanceReferenceKey.id.intValue()) {
                    listed = true;
                    break;
                }
            if (!listed) {
                if (offenderInformation != null)
                    substance.offenderCode = offenderInformation.offenderCode;
                // The panel's objects themselves join the list, so later edits change them in
                // place.
                toxinTestedList.add(substance);
            }
        }
        // Redrawn once, after all additions.
        toxinTestedList_onChange();
    }

    private void cancelButton_onClick() {
        // Set before dismiss, because dismiss leads to onDismiss, which reads it.
        cancelled = true;
        dismiss();
    }

    /**
     * Serialized as a whole to form the save request body; the names are those of
     * ToxinModelContainer.
     */
    public class SaveRequest {
        public ToxinModel securityStandardsToxin;
        List<SecurityStandardsToxinStaffPlus> securityStandardToxinStaffCollectingList;
        List<SecurityStandardsToxinSubstancePlusModel> securityStandardsToxinSubstanceList;
    }

    private boolean validate() {
        // Earlier alerts are cleared first, so only this pass's problems stay marked.
        validateService.clearAlerts(addEditSection);

        // An empty string means every field passed; otherwise it holds the messages to show.
        String validateString = ValidateService.validateFields(addEditSection);

        if (!validateString.equals("")) {
            showCustomAlert(getActivity(), validateString);
            return false;
        }

        return true;
    }

    private void saveButton_onClick() {
        // No save before the load, as gather would return null.
        if (isLoaded() == false) {
            return;
        }
        if (!validate()) {
            return;
        }
        SaveRequest saveRequest = new SaveRequest();
        ToxinModel toxinModel = gather();
        // The test itself is always sent active; deletion applies only to list entries.
        toxinModel.status = ObjectStatus.ACTIVE.value;
        saveRequest.securityStandardsToxin = toxinModel;
        // The whole lists are sent, so entries toggled to Deleted go with their deleted status.
        saveRequest.securityStandardToxinStaffCollectingList = staffInformationList;
        saveRequest.securityStandardsToxinSubstanceList = toxinTestedList;

        // The JSON is passed to the client builder and sent as the body, so both use the same
        // string.
        String json = JsonService.getInstance().toJson(saveRequest);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        showProgress(true);
        // The offender code comes from the gathered model: the stored code for a saved test, the
        // selected offender's for a new one.
        getToxinClient(json).Save(toxinModel.offenderCode, requestBody)
                .enqueue(new ErrorHandlingCallback<ToxinModelContainer>() {
                    @Override
                    public void success(ToxinModelContainer toxinModelContainer) {
                        showProgress(false);
                        // An empty reply keeps the dialog open with progress stopped, so the user
                        // can save again.
                        if (getActivity() == null || toxinModelContainer == null) {
                            return;
                        }
                        // Dismissing reaches onDismiss with cancelled false, which posts "refresh".
                        dismiss();
                    }
                });
    }

    /**
     * Toggles the clicked staff member between active and deleted.
     */
    private View.OnClickListener staffDeleteButton_OnClick() {
        // A new listener per row; it finds its entry by matching the button's id, which listRow
        // sets to the staff id.
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Rows exist only after the load, but the check also keeps toggles off until then.
                if (isLoaded == false) {
                    return;
                }
                for (SecurityStandardsToxinStaffPlus staff : staffInformationList)
                    if (v.getId() == staff.staffInformationReferenceKey.id) {
                        // The description decides the current state: only "active", in any case,
                        // counts as active; anything else is treated as deleted and made active.
                        boolean active = staff.statusDescription.equalsIgnoreCase("active");
                        staff.status = active ? ObjectStatus.DELETED.value : ObjectStatus.ACTIVE.value;
                        staff.statusDescription = active ? "Deleted" : "Active";
                        // Redraws every row so the icon swaps between delete and undelete.
                        staffInformationList_onChange();
                        break;
                    }
            }
        };
    }

    /**
     * Toggles the clicked tested substance between active and deleted.
     */
    private View.OnClickListener toxinTestedDeleteButton_OnClick() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (isLoaded == false) {
                    return;
                }
                for (SecurityStandardsToxinSubstancePlusModel toxinTested : toxinTestedList)
                    if (v.getId() == toxinTested.securityStandardSubstanceReferenceKey.id) {
                        // A null status counts as active, so a substance added from a panel
                        // without a status becomes Deleted on its first click.
                        boolean active = toxinTested.status == null || toxinTested.status == ObjectStatus.ACTIVE.value;
                        toxinTested.status = active ? ObjectStatus.DELETED.value : ObjectStatus.ACTIVE.value;
                        toxinTested.statusDescription = active ? "Deleted" : "Active";
                        toxinTestedList_onChange();
                        break;
                    }
            }
        };
    }

    private void staffInformationList_onChange() {
        staffListSection.removeAllViews();
        for (int i = 0; i < staffInformationList.size(); i++) {
            SecurityStandardsToxinStaffPlus staff = staffInformationList.get(i);
            // Deleted entries stay in the list and are drawn with the undelete icon; staff rows
            // have no text click.
            staffListSection.addView(listRow(i, staff.staffInformationReferenceKey.id, staff.status == ObjectStatus.DELETED.value,
                    staffDeleteButton_OnClick(), staff.fullName, null));
        }
    }

    /**
     * One row per tested substance: the delete toggle, and its name and results, which open the
     * tested substance for editing.
     */
    private void toxinTestedList_onChange() {
        toxinTestedListSection.removeAllViews();
        for (int i = 0; i < toxinTestedList.size(); i++) {
            final SecurityStandardsToxinSubstancePlusModel toxinTested = toxinTestedList.get(i);
            // A missing result reads "no result", and a level is added in parentheses only when
            // present; e.g. level 50 with a retest not yet done gives "name: result (50); retest:
            // requested".
            String text = toxinTested.securityStandardSubstance + ": "
                    + (toxinTested.result != null && !toxinTested.result.equals("") ? formatService.formatPositiveNegative(toxinTested.result) : "no result")
                    + (toxinTested.level != null && !toxinTested.level.equals("") ? " (" + toxinTested.level + ")" : "");
            // A null retestRequested counts as not requested.
            if (toxinTested.retestRequested != null && toxinTested.retestRequested)
                text += "; retest: " + (toxinTested.retestResult != null && !toxinTested.retestResult.equals("") ? formatService.formatPositiveNegative(toxinTested.retestResult) : "requested")
                        + (toxinTested.retestLevel != null && !toxinTested.retestLevel.equals("") ? " (" + toxinTested.retestLevel + ")" : "");
            toxinTestedListSection.addView(listRow(i, toxinTested.securityStandardSubstanceReferenceKey.id,
                    toxinTested.status != null && toxinTested.status == ObjectStatus.DELETED.value, toxinTestedDeleteButton_OnClick(), text,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the dialog with this substance's real id, because id 0 is kept
                            // for adding a new one.
                            if (isLoaded())
                                showToxinTested(toxinTested.securityStandardSubstanceReferenceKey.id);
                        }
                    }));
        }
    }

    /**
     * A list row: the delete (or undelete) button, whose id is the entry's id, and the text.
     */
    private LinearLayout listRow(int position, int id, boolean deleted, View.OnClickListener deleteListener, String text, View.OnClickListener textListener) {
        LinearLayout hLayout = new LinearLayout(getActivity());
        // Backgrounds alternate by position: even rows use icon_data_row, odd ones the alternate
        // drawable.
        hLayout.setBackgroundResource(position % 2 == 0 ? R.drawable.icon_data_row : R.drawable.icon_data_row_alternate);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        // setMargins takes pixels, not density-independent units.
        linearLayoutParams.setMargins(3, 3, 3, 3);

        ImageButton imageButton = new ImageButton(getActivity());
        imageButton.setImageResource(deleted ? R.drawable.icon_smallundelete : R.drawable.icon_smalldelete);
        imageButton.setLayoutParams(linearLayoutParams);
        // The entry's id becomes the view id so the shared delete listener can tell the rows
        // apart.
        imageButton.setId(id);
        imageButton.setOnClickListener(deleteListener);

        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setLayoutParams(linearLayoutParams);
        textView.setTextAppearance(getActivity(), R.style.iconValue);
        if (textListener != null)
            textView.setOnClickListener(textListener);

        hLayout.addView(imageButton);
        hLayout.addView(textView);
        return hLayout;
    }

    private void addStaffCollectingButton_onClick(List<SecurityStandardsToxinStaffPlus> securityStandardsToxinStaffList) {
        if (!isLoaded())
            return;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // An earlier staff search is removed in the same transaction, so only one stays open.
        Fragment previousFragment = fm.findFragmentByTag("staffSearch");
        if (previousFragment != null)
            ft.remove(previousFragment);
        // On the back stack, so the back key closes the search and returns to this dialog.
        ft.addToBackStack(null);

        StaffSearchFragment staffSearchFragment = new StaffSearchFragment();
        // The search gets the list itself; the handler redraws it when "refreshStaffList" comes
        // back.
        staffSearchFragment.initialize(new DialogFragmentDismissHandler(), securityStandardsToxinStaffList);
        staffSearchFragment.show(ft, "staffSearch");
    }

    /**
     * Opens the tested substance dialog on the list: id 0 adds a substance, a substance id edits
     * that one.
     */
    private void showToxinTested(int securityStandardSubstanceId) {
        if (!isLoaded())
            return;
        // The selected type's key goes to the child dialog; null when no type is selected.
        DomainReferenceModel toxinType = (DomainReferenceModel) toxinTypeSpinner.getSelectedItem();
        // pageData was set by the load, which isLoaded guarantees has run.
        ToxinsTestedAddEditFragment toxinsTestedAddEditFragment = new ToxinsTestedAddEditFragment().initialize(new DialogFragmentDismissHandler(),
                securityStandardSubstanceId, toxinTestedList, pageData.securityStandardSubstanceList, toxinType != null ? toxinType.referenceKey : null);
        showDialog("toxinsTested", toxinsTestedAddEditFragment);
    }

    /**
     * Redraws the staff list after the staff search and the tested substances after their dialog;
     * both edit the lists in place.
     */
    public class DialogFragmentDismissHandler extends Handler {

        /**
         * Only this fragment creates these handlers, one for each child dialog it opens.
         */
        private DialogFragmentDismissHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages after the fragment has left its activity are dropped, since redrawing needs
            // getActivity to build rows.
            if (msg == null || msg.obj == null || getActivity() == null || utilityService == null) {
                return;
            }

            // Any other message is ignored.
            if (msg.obj.toString().equals("refreshStaffList")) {
                staffInformationList_onChange();
            } else if (msg.obj.toString().equals("refreshToxinTestedList")) {
                toxinTestedList_onChange();
            }
        }
    }

    /**
     * A new client per call, built on the current root URL, so a change of mode or server applies
     * to the next request; json is the body for the builder.
     */
    private WorkUnitClient getWorkUnitClient(String json) {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .body(json)
                .context(getActivity())
                .build()
                .create(WorkUnitClient.class);
    }

    /**
     * Same construction as getWorkUnitClient; callers without a body pass null.
     */
    private ToxinClient getToxinClient(String json) {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .body(json)
                .context(getActivity())
                .build()
                .create(ToxinClient.class);
    }
}
