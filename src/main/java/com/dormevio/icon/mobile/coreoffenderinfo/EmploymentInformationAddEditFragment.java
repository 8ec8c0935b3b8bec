/*
 * Shows a dialog form for adding or editing one employment record of the selected offender. The
 * caller runs initialize to supply a handler, the offender code and a record id, where 0 means
 * add. Once the view exists, refreshScreen loads the record and the dropdown lists from the
 * server, copies the record into the widgets with scatter, and wires change handlers that switch
 * which fields are required. Save and delete copy the widget values back into the same model
 * object with gather and post it; a successful reply dismisses the dialog, and onDismiss then
 * sends a "refresh" message to the handler unless Cancel was pressed. Typing a zip code triggers a
 * lookup that fills a city/state chooser, which then sets or locks the city and state fields.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.ZipCodeLookUpInfo;
import com.dormevio.icon.mobile.ZipCodeSearchClient;
import com.dormevio.icon.mobile.ZipCodeSearchFragment;
import com.dormevio.icon.mobile.ZipCodeSearchLookUpDisplayContainer;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.Storage;
import com.dormevio.icon.mobile.common.ValidateService;
import com.dormevio.mobile.layout.IconCheckBox;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconPhoneBox;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.Call;
import com.dormevio.web.ClientFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class EmploymentInformationAddEditFragment extends DialogFragmentBase implements View.OnClickListener {

    /**
     * Shared by every instance; converts currency, dates and phone numbers between the form's text
     * and the model's values in scatter, gather and gatherEmploymentPhone.
     */
    private static final FormatService formatService = new FormatService();
    private static final ValidateService validateService = new ValidateService();
    private ScrollView addEditSection;
    private IconSpinner jobStatusSpinner;
    private IconSpinner typeOfWorkSpinner;
    private IconEditText employerEditText;
    private IconEditText address1EditText;
    private IconEditText address2EditText;
    private IconSpinner cityStateSpinner;
    private IconEditText cityEditText;
    private IconSpinner stateSpinner;
    private IconEditText zipCodeEditText;
    private IconEditText jobTitleEditText;
    private IconEditText supervisorNameEditText;
    private IconEditText skillsEditText;
    private IconEditText earningsAmountEditText;
    private IconSpinner earningIntervalSpinner;
    private IconEditText paydayInfoEditText;
    private IconDateBox firstPaycheckDateEditText;
    private IconDateBox employmentStartDateEditText;
    private IconEditText psiEmploymentStartDateEditText;
    private IconDateBox employmentEndDateEditText;
    private IconEditText psiEmploymentEndDateEditText;
    private IconSpinner reasonForLeavingSpinner;
    private IconCheckBox permissionToContactCheckBox;
    private IconSpinner levelOfVerificationSpinner;
    private IconEditText pSICommentsEditText;
    private LinearLayout violationCommentsSection;
    private IconEditText violationCommentEditText;
    private IconEditText commentsEditText;
    private IconSpinner phoneTypeSpinner;
    private IconPhoneBox phoneNumberPhoneBox;
    private IconSpinner phoneLevelOfVerificationSpinner;
    private IconEditText phoneCommentsEditText;
    private IconTextView enteredByTextView;
    private IconTextView enteredDateTextView;
    private Button deleteButton;
    private Handler handler;
    /**
     * Null until the load in refreshScreen succeeds, and that null is what lets refreshScreen
     * start a load. gather writes the widget values straight into this object, so it is also the
     * object that Save sends.
     */
    private EmploymentInformationModel employmentInformationModel;
    private EmploymentInformationModelContainer pageData;
    private String offenderCode;
    private String offenderServiceType;
    /**
     * A value above 0 selects edit mode and 0 selects add mode; refreshScreen tests != 0 while
     * onCreateView, Save and the delete-button check test > 0 or <= 0.
     */
    private int employmentInformationId;
    /**
     * Read by onDismiss: true only after Cancel, which stops the refresh message. Reset to false
     * whenever the view is created.
     */
    private Boolean cancelled = false;
    /**
     * The first five zip digits seen by the previous zipCodeOnChange call, or "" when that text
     * had no complete five-digit prefix. A lookup runs only when a new prefix differs from this.
     */
    private String previousFirstFiveZipCode = "";
    /**
     * The full zip text at the previous zipCodeOnChange call, so that a change event that leaves
     * the text the same does not start a second lookup.
     */
    private String zipOnChange = "";
    private Boolean invalidZipCode = false;
    /**
     * Set true only at the end of a successful load. Save, delete and the city/state handler check
     * it so they do not act on a half-filled form.
     */
    private boolean isLoaded = false;

    /**
     * Android creates fragments through a public no-argument constructor; all data comes in
     * through initialize instead.
     */
    public EmploymentInformationAddEditFragment() { }

    /**
     * Returns this so a caller can write new
     * EmploymentInformationAddEditFragment().initialize(...) in one expression. It must run before
     * the view is created, because onCreateView and refreshScreen read employmentInformationId and
     * offenderCode.
     */
    public EmploymentInformationAddEditFragment initialize(Handler handler, String offenderCode, int employmentInformationId) {

        this.handler = handler;
        this.offenderCode = offenderCode;
        this.employmentInformationId = employmentInformationId;

        return this;
    }

    /**
     * Reports whether refreshScreen's load callback has finished filling the form.
     */
    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void setLoaded(boolean loaded) { isLoaded = loaded; }

    /**
     * Binds every widget to its field and sets the add/edit layout. It does not load data;
     * onViewCreated does that next.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog style must be set before the dialog is built, which is why it happens here at
        // the start of view creation.
        setStyle(STYLE_NORMAL, R.style.dialogFragmentStyle);
        // A recreated view starts as "not cancelled", so a later save or delete dismissal sends
        // the refresh message.
        cancelled = false;

        View view = inflater.inflate(R.layout.coreoffenderinfo_employmentinformation_addedit, container, true);

        disableBackButton(view);

        // Both clicks go to the shared onClick switch, which dispatches on the view id.
        view.findViewById(R.id.enteredByTextView).setOnClickListener(this);
        view.findViewById(R.id.offenderImageButton).setOnClickListener(this);

        TextView headerTextView = view.findViewById(R.id.headerTextView);
        addEditSection = view.findViewById(R.id.addEditSection);
        TextView offenderNumberHeaderTextView = view.findViewById(R.id.offenderNumberHeaderTextView);
        TextView offenderNameHeaderTextView = view.findViewById(R.id.offenderNameHeaderTextView);
        jobStatusSpinner = view.findViewById(R.id.jobStatusSpinner);
        typeOfWorkSpinner = view.findViewById(R.id.typeOfWorkSpinner);
        employerEditText = view.findViewById(R.id.employerEditText);
        address1EditText = view.findViewById(R.id.address1EditText);
        address2EditText = view.findViewById(R.id.address2EditText);
        cityStateSpinner = view.findViewById(R.id.cityStateSpinner);
        cityEditText = view.findViewById(R.id.cityEditText);
        stateSpinner = view.findViewById(R.id.stateSpinner);
        zipCodeEditText = view.findViewById(R.id.zipCodeEditText);
        jobTitleEditText = view.findViewById(R.id.jobTitleEditText);
        supervisorNameEditText = view.findViewById(R.id.supervisorNameEditText);
        skillsEditText = view.findViewById(R.id.skillsEditText);
        earningsAmountEditText = view.findViewById(R.id.earningsAmountEditText);
        earningIntervalSpinner = view.findViewById(R.id.earningIntervalSpinner);
        paydayInfoEditText = view.findViewById(R.id.paydayInfoEditText);
        firstPaycheckDateEditText = view.findViewById(R.id.firstPaycheckDateEditText);
        employmentStartDateEditText = view.findViewById(R.id.employmentStartDateEditText);
        psiEmploymentStartDateEditText = view.findViewById(R.id.psiEmploymentStartDateEditText);
        employmentEndDateEditText = view.findViewById(R.id.employmentEndDateEditText);
        psiEmploymentEndDateEditText = view.findViewById(R.id.psiEmploymentEndDateEditText);
        reasonForLeavingSpinner = view.findViewById(R.id.reasonForLeavingSpinner);
        permissionToContactCheckBox = view.findViewById(R.id.permissionToContactCheckBox);
        levelOfVerificationSpinner = view.findViewById(R.id.levelOfVerificationSpinner);
        pSICommentsEditText = view.findViewById(R.id.pSICommentsEditText);
        violationCommentsSection = view.findViewById(R.id.violationCommentsSection);
        violationCommentEditText = view.findViewById(R.id.violationCommentEditText);
        commentsEditText = view.findViewById(R.id.commentsEditText);
        LinearLayout employmentPhoneSection = view.findViewById(R.id.employmentPhoneSection);
        phoneTypeSpinner = view.findViewById(R.id.phoneTypeSpinner);
        phoneNumberPhoneBox = view.findViewById(R.id.phoneNumberPhoneBox);
        phoneLevelOfVerificationSpinner = view.findViewById(R.id.phoneLevelOfVerificationSpinner);
        phoneCommentsEditText = view.findViewById(R.id.phoneCommentsEditText);
        enteredByTextView = view.findViewById(R.id.enteredByTextView);
        enteredDateTextView = view.findViewById(R.id.enteredDateTextView);

        // The international checkbox also goes through onClick, which switches the phone box's
        // mode and then re-checks whether the phone section is required.
        phoneNumberPhoneBox.getInternationalCheckBox().setOnClickListener(EmploymentInformationAddEditFragment.this);

        // Delete button
        deleteButton = view.findViewById(R.id.deleteButton);

        // Save button
        Button saveButton = view.findViewById(R.id.saveButton);

        // Cancel button
        Button cancelButton = view.findViewById(R.id.cancelButton);

        // The zip field's own search button reaches onClick under the id R.id.searchButton and
        // opens the zip search dialog.
        View zipCodeLookupButton = zipCodeEditText.getSearchButton();

        // City and state start hidden and are filled in code from the city/state chooser, never
        // typed directly while hidden.
        cityEditText.setVisibility(View.GONE);
        stateSpinner.setVisibility(View.GONE);

        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        zipCodeLookupButton.setOnClickListener(this);

        // The phone section appears only when adding. saveButton_onClick attaches a phone only
        // when employmentInformationId is 0, so editing never sends one.
        if (employmentInformationId > 0) {
            headerTextView.setText("Employment Info - Edit");
            employmentPhoneSection.setVisibility(View.GONE);
        } else {
            employmentPhoneSection.setVisibility(View.VISIBLE);
            // A new record has no audit data yet, so the entered-by and entered-date rows are
            // hidden.
            enteredByTextView.setVisibility(LinearLayout.GONE);
            enteredDateTextView.setVisibility(LinearLayout.GONE);
        }

        SelectedOffenderInformation offenderInformation = utilityService.getSelectedOffenderInformation();

        // Without a selected offender the header cannot be filled, so the screen closes at once.
        if(offenderInformation != null) {
            offenderNumberHeaderTextView.setText(Html.fromHtml("<b>" + offenderInformation.offenderCode + "</b>"));
            offenderNameHeaderTextView.setText(Html.fromHtml(offenderInformation.name));
            utilityService.toggleOffenderAlerts(offenderInformation, view);
        } else {
            this.closeScreen();
        }

        return view;
    }

    /**
     * Loading starts only after onCreateView has assigned every widget field, since refreshScreen
     * and its callback write to those widgets.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.refreshScreen();
    }

    /**
     * Loads the form only once per instance, while employmentInformationModel is still null. A
     * second call after a successful load shows an alert instead of reloading. The spinners are
     * filled inside the asynchronous callback, so the form stays empty until the reply arrives.
     */
    @Override
    public void refreshScreen() {

        if(this.getActivity() != null) {

            if (employmentInformationModel == null) {
                EmploymentInformationClient service = getEmploymentInformationClient(null);

                showProgress(true);
                // Runs for both modes. With id 0 the reply supplies the lists, and the code below
                // creates a blank model in place of container.model.
                service.Load(offenderCode, employmentInformationId).enqueue(new ErrorHandlingCallback<EmploymentInformationModelContainer>() {
                    @Override
                    public void success(EmploymentInformationModelContainer container) {

                        showProgress(false);

                        // The reply can arrive after the dialog has closed; without an activity
                        // the widgets are not touched.
                        if(getActivity() != null && container != null) {

                            spinnerService.fillDomainReferenceSpinner(stateSpinner, container.stateList);
                            spinnerService.fillDomainReferenceSpinner(typeOfWorkSpinner, container.typeOfWorkList);
                            spinnerService.fillDomainReferenceSpinner(jobStatusSpinner, container.jobStatusList);
                            spinnerService.fillDomainReferenceSpinner(earningIntervalSpinner, container.earningIntervalList);
                            spinnerService.fillDomainReferenceSpinner(reasonForLeavingSpinner, container.reasonForLeavingList);
                            spinnerService.fillDomainReferenceSpinner(levelOfVerificationSpinner, container.lovList);
                            spinnerService.fillZipCodeLookUpInfo(cityStateSpinner, container.zipCodeSearchList);
                            // Two entries is treated as a single real match, as in
                            // zipCodeOnChange, where entry 1 is the one selected, so the chooser
                            // is locked.
                            if(container.zipCodeSearchList != null && container.zipCodeSearchList.size() == 2) {
                                cityStateSpinner.setEnabled(false);
                            }

                            // Must be set before ReasonForLeaving_OnAfterChange runs below,
                            // because that handler calls equalsIgnoreCase on it whenever a reason
                            // with a reference key is selected.
                            offenderServiceType = container.offenderServiceType;

                            // Edit mode copies the loaded record into the widgets. Add mode makes
                            // a blank model, fills the phone lists, and preselects the state whose
                            // id is Storage.iowaStateId.
                            if (employmentInformationId != 0) {
                                employmentInformationModel = container.model;
                                pageData = container;

                                // scatter runs before the text watchers below are added, so
                                // setting the employer, amount, end date and zip text here does
                                // not fire their handlers or start a zip lookup.
                                scatter(container.model);
                            } else {
                                employmentInformationModel = new EmploymentInformationModel();
                                spinnerService.fillDomainReferenceSpinner(phoneTypeSpinner, container.phoneTypeList);
                                spinnerService.fillDomainReferenceSpinner(phoneLevelOfVerificationSpinner, container.phoneLovList);
                                stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, Storage.iowaStateId), false);
                            }

                            // Choosing an entry copies its city and state. The handler waits until
                            // isLoaded() is true, and isLoaded is set only at the end of this
                            // callback.
                            cityStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                                    if (isLoaded()) CityState_OnAfterChange();
                                }

                                @Override
                                public void onNothingSelected(AdapterView parent) {
                                }
                            });

                            earningsAmountEditText.getEditText().addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    EarningsAmount_OnAfterChange();
                                }
                            });

                            // Called directly once so the required flags match the values scatter
                            // has just set, because the change listeners are attached only
                            // afterwards.
                            EarningInterval_OnAfterChange();

                            earningIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                                    EarningInterval_OnAfterChange();
                                }

                                @Override
                                public void onNothingSelected(AdapterView parent) {
                                }
                            });

                            // This call and the next one set the initial required state of
                            // reason-for-leaving, the end date and the violation-comment section
                            // from the loaded values.
                            EmploymentEndDate_OnAfterChange();

                            ReasonForLeaving_OnAfterChange();

                            employerEditText.getEditText().addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    Employer_OnAfterChange();
                                }
                            });

                            jobStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                                    JobStatus_OnAfterChange();
                                }

                                @Override
                                public void onNothingSelected(AdapterView parent) {
                                }
                            });

                            typeOfWorkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                                    TypeOfWork_OnAfterChange();
                                }

                                @Override
                                public void onNothingSelected(AdapterView parent) {
                                }
                            });

                            reasonForLeavingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                                    ReasonForLeaving_OnAfterChange();
                                }

                                @Override
                                public void onNothingSelected(AdapterView parent) {
                                }
                            });

                            phoneTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                                    PhoneSection_OnAfterChange();
                                }

                                @Override
                                public void onNothingSelected(AdapterView parent) {
                                }
                            });

                            // Attached after scatter has set the zip text, so the first lookup
                            // happens only when the user edits the zip. previousFirstFiveZipCode
                            // is still "" at that point, so the first complete five digits always
                            // trigger a lookup.
                            zipCodeEditText.getEditText().addTextChangedListener(zipCodeTextWatcher);

                            phoneLevelOfVerificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                                    PhoneSection_OnAfterChange();
                                }

                                @Override
                                public void onNothingSelected(AdapterView parent) {
                                }
                            });

                            // Replaces the listener set above. PhoneType_OnAfterChange hides the
                            // call button for phone type 1000, then re-checks the phone section.
                            phoneTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                                    PhoneType_OnAfterChange();
                                }

                                @Override
                                public void onNothingSelected(AdapterView parent) {
                                }
                            });

                            // Each of the three number parts and the extension re-checks the phone
                            // section, so starting to type a number makes the type and level of
                            // verification required.
                            phoneNumberPhoneBox.getPhone1EditText().getEditText().addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                    PhoneSection_OnAfterChange();
                                }
                            });

                            phoneNumberPhoneBox.getPhone2EditText().getEditText().addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                    PhoneSection_OnAfterChange();
                                }
                            });

                            phoneNumberPhoneBox.getPhone3EditText().getEditText().addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                    PhoneSection_OnAfterChange();
                                }
                            });

                            phoneNumberPhoneBox.getExtensionEditText().getEditText().addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                    PhoneSection_OnAfterChange();
                                }
                            });

                            // Watches the date box's text, so typing or clearing an end date
                            // switches whether a reason for leaving is required.
                            employmentEndDateEditText.getDateEditText().addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    EmploymentEndDate_OnAfterChange();
                                }
                            });

                            // isLoaded becomes true last, after every listener is in place. Save
                            // and delete stay blocked until the whole form is ready.
                            employerEditText.requestFocus();
                            isLoaded = true;

                        }
                    }
                });

                // Runs right after the load is queued, without waiting for the reply. A new record
                // cannot be deleted.
                if (employmentInformationId <= 0) {
                    deleteButton.setEnabled(false);
                }

            } else {
                // Reached when the model is already loaded, for example on a second refresh call.
                showCustomAlert(this.getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it.");
            }

        }
    }

    // Handler for after an item is selected on the City State spinner
    private void CityState_OnAfterChange() {
        // Locks city and state first. The chooser, not the user, then decides their values.
        cityEditText.setEnabled(false);
        stateSpinner.setEnabled(false);

        ZipCodeLookUpInfo zipCodeLookUpInfo = (ZipCodeLookUpInfo)this.cityStateSpinner.getSelectedItem();

        // An entry without a zipId is the blank choice and clears both fields. A real entry is
        // expected to carry a stateId, because intValue is called on it.
        if(zipCodeLookUpInfo != null && zipCodeLookUpInfo.zipId != null) {
            cityEditText.getEditText().setText(zipCodeLookUpInfo.cityName);
            stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, zipCodeLookUpInfo.stateId.intValue()));
        } else {
            cityEditText.getEditText().setText("");
            stateSpinner.setSelection(0);
        }

    }

    // Handler for when the earn amount changes
    private void EarningsAmount_OnAfterChange() {

        // Any non-empty amount, even only spaces, makes the interval required.
        // EarningInterval_OnAfterChange does the reverse, so once either is filled the form
        // demands both.
        if (!earningsAmountEditText.getEditText().getText().toString().equals("")) {
            earningIntervalSpinner.setRequired(true);
        } else {
            earningIntervalSpinner.setRequired(false);
        }
    }

    // Handler for when the earn interval changes
    private void EarningInterval_OnAfterChange() {

        // Only an interval entry that has a reference key with an id makes the amount required.
        // The blank entry clears the requirement.
        if (earningIntervalSpinner.getSelectedItem() != null && ((DomainReferenceModel) earningIntervalSpinner.getSelectedItem()).referenceKey != null && ((DomainReferenceModel) earningIntervalSpinner.getSelectedItem()).referenceKey.id != null) {
            earningsAmountEditText.setRequired(true);
        } else {
            earningsAmountEditText.setRequired(false);
        }
    }

    // Handler for when the end date changes
    private void EmploymentEndDate_OnAfterChange() {

        // An entered end date demands a reason for leaving; ReasonForLeaving_OnAfterChange in turn
        // makes the end date required once a reason is chosen.
        if (!employmentEndDateEditText.getDate().equals("")) {
            reasonForLeavingSpinner.setRequired(true);
        } else {
            reasonForLeavingSpinner.setRequired(false);
        }

    }

    // Handler for when the reason for leaving drop down box changes
    private void ReasonForLeaving_OnAfterChange() {

        // The blank reason hides the violation section and clears its text, so gather does not
        // save a hidden comment.
        if (reasonForLeavingSpinner.getSelectedItem() == null || ((DomainReferenceModel) reasonForLeavingSpinner.getSelectedItem()).referenceKey == null) {
            violationCommentsSection.setVisibility(View.GONE);
            violationCommentEditText.getEditText().setText("");
            employmentEndDateEditText.setDateBoxRequired(false);
        } else {
            // The violation section is shown only for service type "F", matched without regard to
            // case, with reason id 1 or 1001. For example, type "f" with reason 1001 shows it, and
            // type "P" with reason 1 hides and clears it.
            if (offenderServiceType.equalsIgnoreCase("F") && (((DomainReferenceModel) reasonForLeavingSpinner.getSelectedItem()).referenceKey.id == 1 || ((DomainReferenceModel) reasonForLeavingSpinner.getSelectedItem()).referenceKey.id == 1001)) {
                violationCommentsSection.setVisibility(View.VISIBLE);
            } else {
                violationCommentsSection.setVisibility(View.GONE);
                violationCommentEditText.getEditText().setText("");
            }

            employmentEndDateEditText.setDateBoxRequired(true);
        }

    }

    // Handler for when the job status drop downbox changes
    private void JobStatus_OnAfterChange() {

        // Job status ids 5 through 9, or no status, make both type of work and employer optional.
        // Otherwise both become required only when type of work is the blank entry and the trimmed
        // employer is empty. In any other case the flags are left as they were. For example,
        // status 3 with a blank type and employer "" makes both required.
        if (jobStatusSpinner.getSelectedItem() == null || ((DomainReferenceModel) jobStatusSpinner.getSelectedItem()).referenceKey == null || ((DomainReferenceModel) jobStatusSpinner.getSelectedItem()).referenceKey.id == null || (((DomainReferenceModel) jobStatusSpinner.getSelectedItem()).referenceKey.id >= 5 && ((DomainReferenceModel) jobStatusSpinner.getSelectedItem()).referenceKey.id <= 9)) {
            typeOfWorkSpinner.setRequired(false);
            employerEditText.setRequired(false);
        } else if (typeOfWorkSpinner.getSelectedItem() != null && ((DomainReferenceModel) typeOfWorkSpinner.getSelectedItem()).referenceKey == null) {
            if (employerEditText.getEditText().getText().toString().trim().equals("")) {
                typeOfWorkSpinner.setRequired(true);
                employerEditText.setRequired(true);
            }
        }
    }

    // Handler for when the type of work drop down box changes
    private void TypeOfWork_OnAfterChange() {

        // The same rule seen from type of work: when a status outside 5 to 9 is selected, at least
        // one of the two is required. With no type chosen, a non-blank employer makes only the
        // employer required, and an empty one makes both required. A chosen type makes only the
        // type required.
        if (jobStatusSpinner.getSelectedItem() == null || ((DomainReferenceModel) jobStatusSpinner.getSelectedItem()).referenceKey == null || ((DomainReferenceModel) jobStatusSpinner.getSelectedItem()).referenceKey.id == null || (((DomainReferenceModel) jobStatusSpinner.getSelectedItem()).referenceKey.id >= 5 && ((DomainReferenceModel) jobStatusSpinner.getSelectedItem()).referenceKey.id <= 9)) {
            typeOfWorkSpinner.setRequired(false);
            employerEditText.setRequired(false);
        } else if (typeOfWorkSpinner.getSelectedItem() == null || ((DomainReferenceModel) typeOfWorkSpinner.getSelectedItem()).referenceKey == null || ((DomainReferenceModel) typeOfWorkSpinner.getSelectedItem()).referenceKey.id == null) {
            if (!employerEditText.getEditText().getText().toString().trim().equals("")) {
                typeOfWorkSpinner.setRequired(false);
                employerEditText.setRequired(true);
            } else {
                typeOfWorkSpinner.setRequired(true);
                employerEditText.setRequired(true);
            }

        } else {
            typeOfWorkSpinner.setRequired(true);
            employerEditText.setRequired(false);

        }

    }

    // Handler for when the employer text changes
    private void Employer_OnAfterChange() {

        // Unlike the other two handlers, this test does not trim the employer text. For example,
        // with status 2 and employer "abc", only the employer is required; with an empty employer
        // and a chosen type, only the type is required.
        if (jobStatusSpinner.getSelectedItem() == null || ((DomainReferenceModel) jobStatusSpinner.getSelectedItem()).referenceKey == null || ((DomainReferenceModel) jobStatusSpinner.getSelectedItem()).referenceKey.id == null || (((DomainReferenceModel) jobStatusSpinner.getSelectedItem()).referenceKey.id >= 5 && ((DomainReferenceModel) jobStatusSpinner.getSelectedItem()).referenceKey.id <= 9)) {
            employerEditText.setRequired(false);
            typeOfWorkSpinner.setRequired(false);
        } else if (!employerEditText.getEditText().getText().toString().equals("")) {
            employerEditText.setRequired(true);
            typeOfWorkSpinner.setRequired(false);
        } else if (typeOfWorkSpinner.getSelectedItem() == null || ((DomainReferenceModel) typeOfWorkSpinner.getSelectedItem()).referenceKey == null || ((DomainReferenceModel) typeOfWorkSpinner.getSelectedItem()).referenceKey.id == null) {
            employerEditText.setRequired(true);
            typeOfWorkSpinner.setRequired(true);
        } else {
            employerEditText.setRequired(false);
            typeOfWorkSpinner.setRequired(true);
        }
    }

    /**
     * Phone type id 1000 hides the call button and any other type shows it. The phone section's
     * required flags are then re-checked, because this listener replaced the one that only did
     * that.
     */
    public void PhoneType_OnAfterChange() {

        if (phoneTypeSpinner.getSelectedItem() != null && ((DomainReferenceModel) phoneTypeSpinner.getSelectedItem()).referenceKey != null && ((DomainReferenceModel) phoneTypeSpinner.getSelectedItem()).referenceKey.id == 1000) {
            phoneNumberPhoneBox.getCallButton().setVisibility(View.GONE);
        } else {
            phoneNumberPhoneBox.getCallButton().setVisibility(View.VISIBLE);
        }

        PhoneSection_OnAfterChange();

    }

    // Handler for when any field of the phone section changes
    private void PhoneSection_OnAfterChange() {

        // Starting any part of the phone section makes type and level of verification required:
        // choosing either spinner, ticking international, or typing a number, extension or
        // comment. An untouched section leaves the phone optional. saveButton_onClick relies on
        // the same two spinners to decide whether a phone is sent.
        if (
                (phoneTypeSpinner.getSelectedItem() != null && ((DomainReferenceModel) phoneTypeSpinner.getSelectedItem()).referenceKey != null && ((DomainReferenceModel) phoneTypeSpinner.getSelectedItem()).referenceKey != null) ||
                        phoneNumberPhoneBox.getInternationalCheckBox().isChecked() ||
                        (phoneLevelOfVerificationSpinner.getSelectedItem() != null && ((DomainReferenceModel) phoneLevelOfVerificationSpinner.getSelectedItem()).referenceKey != null && ((DomainReferenceModel) phoneLevelOfVerificationSpinner.getSelectedItem()).referenceKey != null) ||
                        !phoneNumberPhoneBox.getPhoneNumber().equals("") ||
                        !phoneNumberPhoneBox.getExtensionEditText().getEditText().getText().toString().equals("") ||
                        !phoneCommentsEditText.getEditText().getText().toString().equals("")
        ) {
            phoneTypeSpinner.setRequired(true);
            phoneLevelOfVerificationSpinner.setRequired(true);
        } else {
            phoneTypeSpinner.setRequired(false);
            phoneLevelOfVerificationSpinner.setRequired(false);
        }

    }

    // Cancel button on click handler
    private void cancelButton_onClick(View v) {
        // Marks the dismissal as a cancel, so onDismiss sends no refresh message.
        cancelled = true;
        this.dismiss();
    }

    // Save button on click handler
    private void saveButton_onClick(View v) {

        // Checked first so that gather never reads spinners that have not been filled.
        if (!this.isLoaded()) return;

        // validate checks the required flags that the change handlers have been setting, so those
        // handlers decide which empty fields block the save.
        if (!validate()) return;

        EmploymentInformationAddEditFragment.SaveRequest request = new EmploymentInformationAddEditFragment.SaveRequest();
        request.employmentInformation = gather();
        // The status is forced to ACTIVE on every save. The delete path sends the same model with
        // status DELETED.
        request.employmentInformation.status = ObjectStatus.ACTIVE.value;
        // A phone is attached only when adding and when both phone type and level of verification
        // have a reference key, which are the two fields PhoneSection_OnAfterChange makes
        // required.
        if (
                (employmentInformationId == 0) &&
                        phoneTypeSpinner.getSelectedItem() != null &&
                        ((DomainReferenceModel) phoneTypeSpinner.getSelectedItem()).referenceKey != null &&
                        ((DomainReferenceModel) phoneTypeSpinner.getSelectedItem()).referenceKey != null &&
                        phoneLevelOfVerificationSpinner.getSelectedItem() != null &&
                        ((DomainReferenceModel) phoneLevelOfVerificationSpinner.getSelectedItem()).referenceKey != null &&
                        ((DomainReferenceModel) phoneLevelOfVerificationSpinner.getSelectedItem()).referenceKey != null

        ) {
            request.employmentPhone = gatherEmploymentPhone();
        }
        Save(request);
        // The save is asynchronous. This flag makes sure the dismiss that follows a successful
        // reply sends the refresh message.
        cancelled = false;
    }

    /**
     * After the user confirms, the loaded record is sent with status DELETED through the same Save
     * call as an edit, without validate; a successful reply dismisses the form.
     */
    private void deleteButton_onClick(View v) {

        // Checked so that gather only runs on a fully loaded form. The button itself is disabled
        // in add mode, so a delete always has an id above 0 and takes Save's edit branch.
        if (!this.isLoaded()) return;

        // A separate confirmation dialog built from the shared alert layout. Touching outside it
        // does not close it, so only OK or Close end it.
        final Dialog iconDialog = new Dialog(getActivity());
        iconDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        iconDialog.setContentView(R.layout.icon_custom_alertbox);
        iconDialog.setCanceledOnTouchOutside(false);
        ((TextView) iconDialog.findViewById(R.id.messageTextView)).setText(R.string.delete_confirmation);

        iconDialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EmploymentInformationAddEditFragment.SaveRequest request = new EmploymentInformationAddEditFragment.SaveRequest();
                request.employmentInformation = gather();
                request.employmentInformation.status = ObjectStatus.DELETED.value;
                Save(request);
                // Cleared so that the dismiss following a successful delete sends the refresh
                // message in onDismiss.
                cancelled = false;
                iconDialog.dismiss();
            }
        });
        // Close only shuts the confirmation; nothing is sent and the form stays open.
        iconDialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                iconDialog.dismiss();
            }
        });
        iconDialog.show();
    }

    // Handler for when the zip code text box changes
    private final TextWatcher zipCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            zipCodeOnChange();
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Decides, on each change to the zip text, whether to lock city and state, reset them, or
     * start a server lookup. It compares the text with zipOnChange and previousFirstFiveZipCode
     * and updates both at the end. Trace: after "1234", typing "12345" locks the fields and looks
     * up "12345"; then "12345-" and "12345-6789" keep the same prefix, so they start no lookup and
     * reset nothing.
     */
    private void zipCodeOnChange() {

        Boolean lookupNeeded = false;
        String zipCode = zipCodeEditText.getEditText().getText().toString();

        // Re-enabled on every change and locked again below only for a complete zip. An empty zip
        // therefore leaves both editable.
        stateSpinner.setEnabled(true);
        cityEditText.setEnabled(true);

        // if the user deletes the zip code
        if (zipCode.equals("")) return;

        // A complete zip code locks the city and state fields, anything else resets them for manual entry
        if (zipCode.length() == 5 || zipCode.length() == 10) {
            cityEditText.setEnabled(false);
            stateSpinner.setEnabled(false);
        } else if (zipCode.indexOf('-', 0) != 5 || !zipCode.substring(0, 5).equals(previousFirstFiveZipCode)) {
            // An incomplete zip clears the city/state chooser, the city and the state, unless it
            // extends the five last looked up ("12345-"). For example, "1234" resets all three.
            cityStateSpinner.setSelection(spinnerService.getZipCodeLookUpInfoSpinnerIndex(cityStateSpinner, 0));
            cityEditText.getEditText().setText("");
            stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, 0), false);
        }

        String firstFive = "";

        // A new lookup is only needed when the first five digits differ from the previous ones
        if (!zipOnChange.equals(zipCode)) {
            // A hyphen at index 5 guarantees at least six characters, so taking the first five is
            // always possible here.
            if (zipCode.length() == 5 || zipCode.indexOf('-', 0) == 5) {
                firstFive = zipCode.substring(0, 5);
                if (!firstFive.equals(previousFirstFiveZipCode)) {
                    lookupNeeded = true;
                }
            }
        }

        if (lookupNeeded) {
            ZipCodeSearchClient service = getZipCodeSearchClient();

            showProgress(true);
            // The full zip text is sent, not only the first five digits, so pasting "12345-6789"
            // looks up that whole value.
            service.FindZipCodeInfo(zipCode).enqueue(new ErrorHandlingCallback<ZipCodeSearchLookUpDisplayContainer>() {
                @Override
                public void success(ZipCodeSearchLookUpDisplayContainer container) {
                    showProgress(false);
                    dismissKeyboard();

                    if (container != null && container.zipCodeSearchList != null) {

                        spinnerService.fillZipCodeLookUpInfo(cityStateSpinner, container.zipCodeSearchList);

                        // A single match, at entry 1, is selected and locks the chooser, city and
                        // state. Several matches unlock the chooser and clear city and state until
                        // the user picks one, which runs CityState_OnAfterChange.
                        if (container.zipCodeSearchList.size() == 2) {
                            cityStateSpinner.setSelection(spinnerService.getZipCodeLookUpInfoSpinnerIndex(cityStateSpinner, container.zipCodeSearchList.get(1).zipId.intValue()));
                            cityStateSpinner.setEnabled(false);
                            cityEditText.setEnabled(false);
                            stateSpinner.setEnabled(false);
                        } else {
                            cityStateSpinner.setEnabled(true);
                            cityEditText.getEditText().setText("");
                            stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, 0));
                        }
                    }
                }
            });
        } else if (!previousFirstFiveZipCode.equals(firstFive)) {
            // Reset the fields for manual entry
            cityStateSpinner.setSelection(spinnerService.getZipCodeLookUpInfoSpinnerIndex(cityStateSpinner, 0));
            cityEditText.getEditText().setText("");
            stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, 0), false);
        }

        // When the text equals zipOnChange, firstFive stays "", so a repeated event with the same
        // text clears the stored prefix and the next complete zip is looked up again.
        previousFirstFiveZipCode = firstFive;
        zipOnChange = zipCode;
    }

    /**
     * Opens the zip search dialog. Any earlier dialog with the same tag is removed first so only
     * one is shown, and the transaction is added to the back stack. The zip field, city field and
     * state spinner are handed to the new dialog.
     */
    private void zipCodeSearchButton_onClick(IconEditText zipCodeEditText, IconEditText cityEditText, IconSpinner stateEditText) {

        // Open lookup screen
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment previousDialog = fm.findFragmentByTag("zipCodeSearch");

        if (previousDialog != null) ft.remove(previousDialog);

        ft.addToBackStack(null);
        ZipCodeSearchFragment zipCodeSearchFragment = new ZipCodeSearchFragment().initialize(zipCodeEditText, cityEditText, stateEditText);
        zipCodeSearchFragment.show(ft, "zipCodeSearch");

    }

    /**
     * Builds a new client for each call, pointed at the root URL with the Android interceptor and
     * the activity as context. Load passes null as the body; Save passes the same JSON that it
     * sends.
     */
    private EmploymentInformationClient getEmploymentInformationClient(String body) {
        return new ClientFactory.Builder().
                baseUrl(utilityService.getRootURL()).
                addSuccessInterceptor(new AndroidInterceptor(this.getActivity())).
                context(this.getActivity()).
                body(body).
                build().
                create(EmploymentInformationClient.class);
    }

    private ZipCodeSearchClient getZipCodeSearchClient() {
        return new ClientFactory.Builder().
                baseUrl(utilityService.getRootURL()).
                addSuccessInterceptor(new AndroidInterceptor(this.getActivity())).
                context(this.getActivity()).
                build().
                create(ZipCodeSearchClient.class);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (!cancelled) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = "refresh";
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Every click listener set on this fragment arrives here and is dispatched by view id.
        switch(v.getId()) {
            case R.id.saveButton:
                saveButton_onClick(v);
                break;
            case R.id.cancelButton:
                cancelButton_onClick(v);
                break;
            case R.id.deleteButton:
                deleteButton_onClick(v);
                break;
            // The phone box switches its own international mode first. The phone section is then
            // re-checked, because ticking the box alone makes type and level of verification
            // required.
            case R.id.internationalCheckBox:
                phoneNumberPhoneBox.internationalCheckBox_OnChange();
                PhoneSection_OnAfterChange();
                break;
            case R.id.enteredByTextView:
                // The entered-by link does something only when the loaded record carries audit
                // information, which a new record does not.
                if (employmentInformationModel != null && employmentInformationModel.auditInformation != null) {
                    enteredBy_onClick(employmentInformationModel.auditInformation.enteredBy, this.isLoaded());
                }
                break;
            case R.id.offenderImageButton:
                offenderImageButton_onClick(this.isLoaded(), null);
                break;
            case R.id.searchButton:
                zipCodeSearchButton_onClick(zipCodeEditText, cityEditText, stateSpinner);
                break;
        }

    }

    /**
     * Copies a loaded record into the widgets. It is called only from refreshScreen's edit path,
     * where employmentInformationId is not 0, so the state always comes from stateReferenceKey
     * there.
     */
    private void scatter(EmploymentInformationModel employmentInformationModel) {

        employerEditText.getEditText().setText(employmentInformationModel.employer);

        address1EditText.getEditText().setText(employmentInformationModel.address1);

        address2EditText.getEditText().setText(employmentInformationModel.address2);

        cityEditText.getEditText().setText(employmentInformationModel.city);

        if (employmentInformationId == 0) {
            stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, Storage.iowaStateId), false);
        } else {
            stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, employmentInformationModel.stateReferenceKey), false);
        }

        // The chooser entry is matched by city name and state id, only when a city and a state
        // are stored (a record saved with the blank state entry has no stateReferenceKey).
        String city = employmentInformationModel.city;
        if (city != null && employmentInformationModel.stateReferenceKey != null) {
            Integer state = employmentInformationModel.stateReferenceKey.id;
            if (state != null) {
                if (state != null) {
                    cityStateSpinner.setSelection(spinnerService.getZipCodeLookUpInfoSpinnerIndex(cityStateSpinner, city, state.intValue()));
                }
            }
        }

        // Set before the zip watcher is attached, so showing a stored zip starts no lookup.
        zipCodeEditText.getEditText().setText(employmentInformationModel.zipCode);

        typeOfWorkSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(typeOfWorkSpinner, employmentInformationModel.typeOfWorkReferenceKey), false);

        jobStatusSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(jobStatusSpinner, employmentInformationModel.jobStatusReferenceKey), false);

        jobTitleEditText.getEditText().setText(employmentInformationModel.jobTitle);

        supervisorNameEditText.getEditText().setText(employmentInformationModel.supervisorName);

        skillsEditText.getEditText().setText(employmentInformationModel.skills);

        earningsAmountEditText.getEditText().setText(formatService.formatCurrency(employmentInformationModel.earningsAmt));
        // Called by hand because the amount's watcher is not attached yet, so a stored amount
        // makes the interval required from the start.
        EarningsAmount_OnAfterChange();

        earningIntervalSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(earningIntervalSpinner, employmentInformationModel.earningIntervalReferenceKey));

        paydayInfoEditText.getEditText().setText(employmentInformationModel.paydayInfo);

        // The date boxes get their display text through formatService.formatDate, while the two
        // psi date fields are plain text and are set as stored.
        firstPaycheckDateEditText.getDateEditText().setText(formatService.formatDate(employmentInformationModel.firstPaycheckDate));

        employmentStartDateEditText.getDateEditText().setText(formatService.formatDate(employmentInformationModel.employmentStartDate));

        psiEmploymentStartDateEditText.getEditText().setText(employmentInformationModel.psiEmploymentStartDate);

        employmentEndDateEditText.getDateEditText().setText(formatService.formatDate(employmentInformationModel.employmentEndDate));

        psiEmploymentEndDateEditText.getEditText().setText(employmentInformationModel.psiEmploymentEndDate);

        reasonForLeavingSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(reasonForLeavingSpinner, employmentInformationModel.reasonForLeavingReferenceKey));

        permissionToContactCheckBox.setChecked(employmentInformationModel.permissionToContact);

        levelOfVerificationSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(levelOfVerificationSpinner, employmentInformationModel.lovReferenceKey), false);

        violationCommentEditText.getEditText().setText(employmentInformationModel.violationComments);

        pSICommentsEditText.getEditText().setText(employmentInformationModel.psiComments);

        commentsEditText.getEditText().setText(employmentInformationModel.comments);

        // Audit rows are filled only when present. The entered-by value becomes a link only when a
        // name exists, matching the onClick check before enteredBy_onClick.
        if (employmentInformationModel.auditInformation != null) {
            enteredByTextView.getValueTextView().setText(employmentInformationModel.auditInformation.enteredBy);
            if (employmentInformationModel.auditInformation.enteredBy != null) FormatService.makeTextViewHyperlink(enteredByTextView);
            enteredDateTextView.getValueTextView().setText(formatService.formatDateTime(employmentInformationModel.auditInformation.enteredDate));
        }

    }

    /**
     * Writes the widget values into the loaded model object itself and returns that same object,
     * so an unsaved edit stays in employmentInformationModel. It returns null when nothing has
     * been loaded. Each spinner cast expects a selected item, which the lists filled at load
     * provide.
     */
    private EmploymentInformationModel gather() {

        EmploymentInformationModel result = employmentInformationModel;

        if (result == null) return null;

        // A record without a reference key is new, so it takes the offender code of the selected
        // offender. Save uses that code in the request path.
        if (result.referenceKey == null) {
            SelectedOffenderInformation offenderInformation = utilityService.getSelectedOffenderInformation();

            if (offenderInformation != null) {
                result.offenderCode = offenderInformation.offenderCode;
            }

        }

        result.employer = employerEditText.getEditText().getText().toString();

        result.address1 = address1EditText.getEditText().getText().toString();

        result.address2 = address2EditText.getEditText().getText().toString();

        result.city = cityEditText.getEditText().getText().toString();

        result.stateReferenceKey = ((DomainReferenceModel) stateSpinner.getSelectedItem()).referenceKey;

        result.zipCode = zipCodeEditText.getEditText().getText().toString();

        result.typeOfWorkReferenceKey = ((DomainReferenceModel) typeOfWorkSpinner.getSelectedItem()).referenceKey;

        result.jobStatusReferenceKey = ((DomainReferenceModel) jobStatusSpinner.getSelectedItem()).referenceKey;

        result.jobTitle = jobTitleEditText.getEditText().getText().toString();

        result.supervisorName = supervisorNameEditText.getEditText().getText().toString();

        result.skills = skillsEditText.getEditText().getText().toString();

        // The amount text goes through formatService.formatCurrency, the reverse of what scatter
        // does with the stored amount.
        result.earningsAmt = formatService.formatCurrency(earningsAmountEditText.getEditText().getText().toString());

        result.earningIntervalReferenceKey = ((DomainReferenceModel) earningIntervalSpinner.getSelectedItem()).referenceKey;

        result.paydayInfo = paydayInfoEditText.getEditText().getText().toString();

        result.firstPaycheckDate = formatService.formatDate(firstPaycheckDateEditText.getDate());

        result.employmentStartDate = formatService.formatDate(employmentStartDateEditText.getDate());

        result.psiEmploymentStartDate = psiEmploymentStartDateEditText.getEditText().getText().toString();

        result.employmentEndDate = formatService.formatDate(employmentEndDateEditText.getDate());

        result.psiEmploymentEndDate = psiEmploymentEndDateEditText.getEditText().getText().toString();

        result.reasonForLeavingReferenceKey = ((DomainReferenceModel) reasonForLeavingSpinner.getSelectedItem()).referenceKey;

        result.permissionToContact = permissionToContactCheckBox.isChecked();

        result.lovReferenceKey = ((DomainReferenceModel) levelOfVerificationSpinner.getSelectedItem()).referenceKey;

        result.violationComments = violationCommentEditText.getEditText().getText().toString();

        result.psiComments = pSICommentsEditText.getEditText().getText().toString();

        result.comments = commentsEditText.getEditText().getText().toString();

        return result;
    }

    /**
     * Builds a new phone object from the phone box each time. It is called only in add mode, once
     * both phone spinners have a reference key.
     */
    private EmploymentPhoneModel gatherEmploymentPhone() {

        EmploymentPhoneModel result = new EmploymentPhoneModel();

        result.phoneTypeReferenceKey = ((DomainReferenceModel) phoneTypeSpinner.getSelectedItem()).referenceKey;

        // The phone box's number is stored four ways: basic number, extension, international flag
        // and a full formatted number.
        result.phoneNoBasic = formatService.formatPhoneNumberBasic(phoneNumberPhoneBox.getPhoneNumber());

        result.phoneNoExt = formatService.formatPhoneNumberExtension(phoneNumberPhoneBox.getPhoneNumberExtension());

        result.phoneNoInternational = phoneNumberPhoneBox.getInternationalCheckBox().isChecked();

        result.phoneNumber = formatService.formatPhoneNumber(phoneNumberPhoneBox);

        result.lovReferenceKey = ((DomainReferenceModel) phoneLevelOfVerificationSpinner.getSelectedItem()).referenceKey;

        result.comments = phoneCommentsEditText.getEditText().getText().toString();

        return result;
    }

    /**
     * Clears the earlier alert marks, then checks every field in the scrolling section that is
     * currently flagged required. An empty message means all passed; otherwise the message is
     * shown and false is returned.
     */
    private boolean validate() {

        boolean result = false;

        // Run required field validation
        validateService.clearAlerts(addEditSection);
        String validationResult = ValidateService.validateFields(addEditSection);

        if (validationResult.equals("")) {
            return true;
        } else {
            showCustomAlert(this.getActivity(), validationResult);
        }

        return result;
    }

    /**
     * Add mode, id <= 0, serializes the whole SaveRequest, record plus optional phone, to
     * SaveOnAdd. Edit mode serializes only the record to Save; delete also takes this branch. In
     * both branches a non-null reply with a live activity dismisses the dialog, and onDismiss then
     * sends the refresh message.
     */
    private void Save(final EmploymentInformationAddEditFragment.SaveRequest request) {
        ErrorHandlingCallback<EmploymentInformationModelContainer> callback;
        Call<EmploymentInformationModelContainer> service;

        if (employmentInformationId <= 0) {

            // The same JSON string is given both to the client builder and as the request body.
            String body = JsonService.getInstance().toJson(request);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);

            service = getEmploymentInformationClient(body).SaveOnAdd(request.employmentInformation.offenderCode, requestBody);

            callback = new ErrorHandlingCallback<EmploymentInformationModelContainer>() {
                @Override
                public void success(EmploymentInformationModelContainer container) {
                    showProgress(false);

                    if(getActivity() != null && container != null) {

                        dismiss();
                    }
                }
            };

        } else {

            String body = JsonService.getInstance().toJson(request.employmentInformation);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);

            service = getEmploymentInformationClient(body).Save(request.employmentInformation.offenderCode, requestBody);

            callback = new ErrorHandlingCallback<EmploymentInformationModelContainer>() {
                @Override
                public void success(EmploymentInformationModelContainer container) {
                    showProgress(false);

                    if(getActivity() != null && container != null) {
                        dismiss();
                    }
                }
            };
        }

        // The progress indicator is turned off only in the success callbacks above.
        showProgress(true);
        service.enqueue(callback);
    }

    /**
     * The add request's payload: the record and, when the phone section was filled, its first
     * phone. Edits and deletes send employmentInformation alone.
     */
    public class SaveRequest
    {
        EmploymentInformationModel employmentInformation;
        EmploymentPhoneModel employmentPhone;
    }

}
