/*
 * Runs a dialog that adds a tested toxin substance to a caller-owned list, or edits an existing
 * entry in it, with a first result and level plus an optional retest result and level. The caller
 * must call initialize before the dialog is shown, because onCreateView and refreshScreen read the
 * handler, ids and lists it stores. onCreateView wires the widgets and listeners, onViewCreated
 * then calls refreshScreen to fill them and set isLoaded, and the OK, tested and retest click
 * handlers do nothing until isLoaded is true. Pressing OK while loaded sets a flag that cancel
 * clears; if it is still set at dismissal, a refresh message is posted to the caller's handler.
 */
package com.dormevio.icon.mobile.securitystandards;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.ValidateService;
import com.dormevio.icon.mobile.maintenance.SecurityStandardsToxinSubstancePlusModel;
import com.dormevio.mobile.layout.IconCheckBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens for clicks on OK, cancel and both checkboxes, routed through onClick.
 */
public class ToxinsTestedAddEditFragment extends DialogFragmentBase implements View.OnClickListener {

    /**
     * Static, so every instance uses this one ValidateService for clearing alerts; field
     * validation itself is called statically in validate.
     */
    private static ValidateService validateService = new ValidateService();

    /**
     * Zero means add mode. A positive value means edit mode and is matched against
     * securityStandardSubstanceReferenceKey.id of the list entries.
     */
    private int securityStandardSubstanceId;

    private TextWatcher retestLevelEditTextTextWatcher;
    private IconCheckBox retestCheckBox;

    private ScrollView addEditSection;
    private IconCheckBox testedCheckBox;
    private IconSpinner toxinTestedSpinner;
    private IconSpinner resultSpinner;
    private IconEditText levelEditText;
    private IconSpinner retestResultSpinner;
    private IconEditText retestLevelEditText;

    private ReferenceKey securityStandardToxinTypeReferenceKey;

    /**
     * Owned by the caller. OK appends a new model to it in add mode or changes selectedToxin in
     * place in edit mode, so the caller sees the change without a copy.
     */
    private List<SecurityStandardsToxinSubstancePlusModel> securityStandardsToxinSubstanceList;
    private List<DomainReferenceModel> securityStandardSubstanceList;
    /**
     * Set by refreshScreen to the first list entry whose substance id matches. It stays null in
     * add mode and when no entry matches.
     */
    private SecurityStandardsToxinSubstancePlusModel selectedToxin = null;
    private RelativeLayout iconRootLayout;

    /**
     * Holds the P and N choices that fill both the result spinner and the retest result spinner.
     */
    private List<DomainValueStringAndDescriptionModel> resultTypeList;

    private Handler handler;
    /**
     * Becomes true when OK is pressed while loaded and false when cancel is pressed. onDismiss
     * reads it to decide whether to notify the handler.
     */
    private Boolean refreshToxinTestedList;
    /**
     * Stays false until refreshScreen has run with an activity present. The click handlers check
     * it, so any calls they receive before then change nothing.
     */
    private boolean isLoaded;

    public ToxinsTestedAddEditFragment() {
        this.resultTypeList = new ArrayList<>();
        this.refreshToxinTestedList = false;
        this.isLoaded = false;
        // Calls RetestLevelEditText_OnAfterChange on each text change, so whether the retest
        // result is required follows whether a retest level is present.
        this.retestLevelEditTextTextWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { ToxinsTestedAddEditFragment.this.RetestLevelEditText_OnAfterChange(); }
            @Override public void afterTextChanged(Editable s) { }
        };
    }

    @Override
    public boolean isLoaded() {
        return this.isLoaded;
    }
    @Override
    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // setup dialog style
        if (getActivity() != null) {
            getActivity().setTheme(R.style.DialogAppTheme);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.securitystandards_toxinstested, container, false);
        super.disableBackButton(rootView);

        rootView.findViewById(R.id.okButton).setOnClickListener(this);
        rootView.findViewById(R.id.cancelButton).setOnClickListener(this);

        this.iconRootLayout = (RelativeLayout) rootView.findViewById(R.id.iconRootLayout);
        this.addEditSection = (ScrollView) rootView.findViewById(R.id.addEditSection);
        this.testedCheckBox = (IconCheckBox) rootView.findViewById(R.id.testedCheckbox);
        this.toxinTestedSpinner = (IconSpinner) rootView.findViewById(R.id.toxinTestedSpinner);
        this.resultSpinner = (IconSpinner) rootView.findViewById(R.id.resultSpinner);
        this.levelEditText = (IconEditText) rootView.findViewById(R.id.levelEditText);
        this.retestCheckBox = (IconCheckBox) rootView.findViewById(R.id.retestCheckBox);
        this.retestResultSpinner = (IconSpinner) rootView.findViewById(R.id.retestResultSpinner);
        this.retestLevelEditText = (IconEditText) rootView.findViewById(R.id.retestLevelEditText);

        // The user never toggles this box directly; the substance spinner listener and
        // refreshScreen set whether it is checked.
        this.testedCheckBox.setEnabled(false);

        this.testedCheckBox.setOnClickListener(this);
        this.retestCheckBox.setOnClickListener(this);

        resultTypeList.add(new DomainValueStringAndDescriptionModel("P", "Positive"));
        resultTypeList.add(new DomainValueStringAndDescriptionModel("N", "Negative"));
        spinnerService.fillDomainValueStringAndDescriptionSpinner(this.resultSpinner, resultTypeList, false);
        spinnerService.fillDomainValueStringAndDescriptionSpinner(this.retestResultSpinner, resultTypeList, false);

        // securityStandardSubstanceList must already be set by initialize, because it is read here
        // while the view is being built.
        spinnerService.fillDomainReferenceSpinner(this.toxinTestedSpinner, this.securityStandardSubstanceList);

        if (this.toxinTestedSpinner != null) {
            this.toxinTestedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View itemSelected, int i, long l) {

                    DomainReferenceModel selectedSecurityStandardSubstance = (DomainReferenceModel) ToxinsTestedAddEditFragment.this.toxinTestedSpinner.getSelectedItem();

                    if (selectedSecurityStandardSubstance != null) {
                        // The box is checked exactly when the chosen substance has a reference
                        // key, and is unchecked when the chosen entry has a null key.
                        testedCheckBox.setChecked(selectedSecurityStandardSubstance.referenceKey != null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        // Keeps the retest controls in line with the first result. N unchecks, clears and disables
        // them all; P only decides whether the retest checkbox is enabled; any other value
        // disables them and unchecks the box.
        this.resultSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View itemSelected, int i, long l) {

                DomainValueStringAndDescriptionModel selectedResultSpinner = (DomainValueStringAndDescriptionModel) ToxinsTestedAddEditFragment.this.resultSpinner.getSelectedItem();

                if (selectedResultSpinner != null) {
                    if (selectedResultSpinner.value.equalsIgnoreCase("N")) {
                        retestCheckBox.getCheckBox().setChecked(false);
                        retestCheckBox.getCheckBox().setEnabled(false);
                        retestResultSpinner.getSpinner().setEnabled(false);
                        retestLevelEditText.getEditText().setEnabled(false);
                        retestLevelEditText.getEditText().setText("");
                        retestResultSpinner.setSelection(0);
                    } else if (selectedResultSpinner.value.equalsIgnoreCase("P")) {
                        // For example, when editing id 7 with a retest already checked, the
                        // checkbox stays disabled so the recorded retest can't be switched off.
                        if (retestCheckBox.isChecked() && securityStandardSubstanceId > 0) {
                            retestCheckBox.setEnabled(false);
                        } else {
                            retestCheckBox.setEnabled(true);
                        }
                        // Returns early, so the P case leaves the retest spinner and retest level
                        // exactly as they were.
                        return;
                    } else {
                        retestCheckBox.getCheckBox().setEnabled(false);
                        retestResultSpinner.getSpinner().setEnabled(false);
                        retestLevelEditText.getEditText().setEnabled(false);
                        retestCheckBox.getCheckBox().setChecked(false);
                    }
                    levelEditText.getEditText().isEnabled();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Decides which pair of fields can be edited. When checked, the first result and level are
        // locked and the retest pair is enabled. When unchecked, the reverse applies and the
        // retest selection and level are reset.
        this.retestCheckBox.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    resultSpinner.setEnabled(false);
                    levelEditText.getEditText().setEnabled(false);
                    retestResultSpinner.getSpinner().setEnabled(true);
                    retestLevelEditText.getEditText().setEnabled(true);
                } else {
                    resultSpinner.setEnabled(true);
                    levelEditText.setEnabled(true);
                    retestResultSpinner.getSpinner().setEnabled(false);
                    retestLevelEditText.getEditText().setEnabled(false);
                    retestResultSpinner.setSelection(0);
                    retestLevelEditText.getEditText().setText("");
                    levelEditText.getEditText().isEnabled();
                }
            }
        });

        // The watcher is attached only after the retest level field has been looked up above.
        this.retestLevelEditText.getEditText().addTextChangedListener(this.retestLevelEditTextTextWatcher);

        // setup dialog style
        if (getActivity() != null) {
            // Applies a different theme from the one set in onAttach; the layout has already been
            // inflated by this point.
            getActivity().setTheme(R.style.iconDialogTheme);
        }

        return rootView;
    }

    /**
     * Runs after onCreateView has assigned every widget field, so refreshScreen can use them
     * safely.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // load dialog content
        refreshScreen();
    }

    /**
     * requestFeature has to be called before the dialog's content is set, which is why it happens
     * here. With outside touches ignored and the back button disabled, only OK and cancel close
     * the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Returns this so it can be chained when the dialog is created. The lists are kept by
     * reference, not copied.
     */
    public ToxinsTestedAddEditFragment initialize(Handler handler,
                                         int securityStandardSubstanceId,
                                         List<SecurityStandardsToxinSubstancePlusModel> securityStandardsToxinSubstanceList,
                                         List<DomainReferenceModel> securityStandardSubstanceList,
                                         ReferenceKey securityStandardToxinTypeReferenceKey) {

        this.handler = handler;
        this.securityStandardSubstanceId = securityStandardSubstanceId;
        this.securityStandardsToxinSubstanceList = securityStandardsToxinSubstanceList;
        this.securityStandardSubstanceList = securityStandardSubstanceList;
        this.securityStandardToxinTypeReferenceKey = securityStandardToxinTypeReferenceKey;

        return this;
    }

    /**
     * A single message whose obj is the string refreshToxinTestedList is posted. It is sent only
     * when the flag is still set and a handler was supplied.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        if (this.refreshToxinTestedList) {
            if (this.handler != null) {
                Message msg = this.handler.obtainMessage();
                msg.obj = "refreshToxinTestedList";
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void refreshScreen() {

        if (getActivity() != null) {
            // Edit mode: looks for the list entry whose substance id equals the requested id,
            // loads it into the widgets and stops at the first match. If nothing matches, the form
            // stays empty.
            if (this.securityStandardSubstanceId > 0) {
                for (int i = 0, securityStandardsToxinSubstanceListCount = this.securityStandardsToxinSubstanceList.size(); i < securityStandardsToxinSubstanceListCount; i++) {
                    SecurityStandardsToxinSubstancePlusModel securityStandardsToxinSubstanceModel = this.securityStandardsToxinSubstanceList.get(i);
                    if (this.securityStandardSubstanceId == securityStandardsToxinSubstanceModel.securityStandardSubstanceReferenceKey.id) {

                        this.selectedToxin = this.securityStandardsToxinSubstanceList.get(i);

                        this.testedCheckBox.setChecked(true);

                        this.toxinTestedSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.toxinTestedSpinner, this.securityStandardSubstanceId));

                        DomainReferenceModel selectedSecurityStandardSubstance = (DomainReferenceModel) this.toxinTestedSpinner.getSelectedItem();
                        // Locks the substance spinner when the selection carries a real key, so an
                        // edited entry keeps its substance. It stays enabled when the id could not
                        // be found among the spinner items.
                        if (selectedSecurityStandardSubstance == null || selectedSecurityStandardSubstance.referenceKey == null || selectedSecurityStandardSubstance.referenceKey.id == null) {
                            this.toxinTestedSpinner.setEnabled(true);
                        } else {
                            this.toxinTestedSpinner.setEnabled(false);
                        }

                        // A null stored result selects index 0 instead of looking up a value.
                        this.resultSpinner.setSelection(this.selectedToxin.result != null ? spinnerService.getDomainValueStringAndDescriptionSpinnerIndex(this.resultSpinner, this.selectedToxin.result) : 0);

                        this.levelEditText.getEditText().setText(this.selectedToxin.level != null ? this.selectedToxin.level : "");

                        // A null retestRequested is treated as no retest.
                        this.retestCheckBox.setChecked(this.selectedToxin.retestRequested != null ? this.selectedToxin.retestRequested : false);

                        if (this.retestCheckBox.isChecked()) {
                            this.retestResultSpinner.setSelection(this.selectedToxin.retestResult != null && !this.selectedToxin.retestResult.equals("") ? spinnerService.getDomainValueStringAndDescriptionSpinnerIndex(this.resultSpinner, this.selectedToxin.retestResult) : 0);
                            this.retestLevelEditText.getEditText().setText(this.selectedToxin.retestLevel != null ? this.selectedToxin.retestLevel : "");
                        } else {
                            this.retestResultSpinner.setEnabled(false);
                            this.retestLevelEditText.setEnabled(false);
                        }

                        // In edit mode the first level is locked. When a retest is recorded, the
                        // checkbox is locked and each retest value that is already filled in is
                        // locked too, so only empty retest fields can still be edited.
                        if (this.securityStandardSubstanceId > 0) {
                            this.levelEditText.setEnabled(false);

                            if (this.retestCheckBox.isChecked()) {
                                this.retestCheckBox.setEnabled(false);

                                if (this.selectedToxin.retestResult != null && !this.selectedToxin.retestResult.equals("")) {
                                    this.retestResultSpinner.setEnabled(false);
                                }
                                if (this.selectedToxin.retestLevel != null && !this.selectedToxin.retestLevel.equals("")) {
                                    this.retestLevelEditText.setEnabled(false);
                                }
                            }
                        }
                        retestCheckbox_OnClick();
                        // Brings the retest spinner's enabled state and the retest result's
                        // required flag into line with the values just loaded.
                        RetestResultSpinner_OnAfterChange();
                        RetestLevelEditText_OnAfterChange();

                        if (this.retestCheckBox.isChecked()) {
                            this.retestCheckBox.setEnabled(false);
                        }
                        break;
                    }
                }
            } else {
                // add mode for toxin type 1: preselect substance 1005 with a negative result
                if (this.securityStandardToxinTypeReferenceKey != null && this.securityStandardToxinTypeReferenceKey.id != null) {
                    if (this.securityStandardToxinTypeReferenceKey.id.equals(1)) {
                        this.toxinTestedSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.toxinTestedSpinner, 1005), true);
                        this.toxinTestedSpinner.setEnabled(false);
                        this.resultSpinner.setSelection(spinnerService.getDomainValueStringAndDescriptionSpinnerIndex(this.resultSpinner, "N"));
                    }
                }
            }

            // Set only after all the setup above, so the click handlers that check it have ignored
            // every programmatic change made during loading.
            this.isLoaded = true;

            // Moves focus to the root layout so that no input field starts out focused.
            View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
            this.iconRootLayout.requestFocus();
        }
    }

    /**
     * The checkbox ids are compared in the default branch against values read at click time, not
     * against switch constants.
     */
    @Override
    public void onClick(View v) {

        int testedCheckboxId = testedCheckBox.getId();
        int retestCheckboxId = retestCheckBox.getId();

        switch (v.getId()) {
            case R.id.okButton:
                okButton_onClick(v);
                break;
            case R.id.cancelButton:
                cancelButton_onClick(v);
                break;
            default:
                if (v.getId() == testedCheckboxId) {
                    this.testedCheckbox_onClick();
                } else if (v.getId() == retestCheckboxId) {
                    this.retestCheckbox_OnClick();
                }
                break;
        }
    }

    /**
     * Validates the form, rejects a substance that would duplicate another entry, then either
     * updates selectedToxin or appends a new model before dismissing.
     */
    private void okButton_onClick(View view) {

        if (this.isLoaded) {
            // Set before validation runs, so a failed validation leaves it true until cancel
            // clears it.
            this.refreshToxinTestedList = true;

            DomainReferenceModel selectedSecurityStandardSubstance = (DomainReferenceModel) this.toxinTestedSpinner.getSelectedItem();
            SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();

            if (!this.validate()) return;

            // If the selected substance has no reference key, nothing happens: no alert is shown
            // and the dialog stays open.
            if (((DomainReferenceModel)this.toxinTestedSpinner.getSelectedItem()).referenceKey != null) {

                boolean isAdd = true;
                DomainValueStringAndDescriptionModel retestResultType = (DomainValueStringAndDescriptionModel) this.retestResultSpinner.getSelectedItem();
                DomainValueStringAndDescriptionModel resultType = (DomainValueStringAndDescriptionModel) this.resultSpinner.getSelectedItem();


                // check if selected toxin substance exist on list and do not allow user enter same
                int securityStandardsToxinSubstanceListCount = this.securityStandardsToxinSubstanceList.size();

                // The duplicate check runs for adds and for edits that change the substance; an
                // edit that keeps the same substance skips it. For example, editing 12 and
                // switching to 15 while 15 is already listed shows the alert, isAdd becomes false
                // and the dialog stays open.
                if (this.securityStandardSubstanceId == 0 || this.selectedToxin == null || this.selectedToxin.securityStandardSubstanceReferenceKey.id.intValue() != selectedSecurityStandardSubstance.referenceKey.id.intValue()) {
                    for (int i = 0; i < securityStandardsToxinSubstanceListCount; i++) {
                        if (this.securityStandardsToxinSubstanceList.get(i).securityStandardSubstanceReferenceKey.id.intValue() == selectedSecurityStandardSubstance.referenceKey.id.intValue()) {
                            showCustomAlert(getActivity(), "This toxin has already been added or marked as deleted. Please Choose a different toxin or undelete that toxin.");
                            isAdd = false;
                        }
                    }
                }

                if (isAdd) {

                    // Edit: overwrites the fields of the list entry in place and marks it active
                    // with the offender code, if one is available.
                    if (this.selectedToxin != null && this.securityStandardSubstanceId > 0) { // edit
                        this.selectedToxin.securityStandardSubstanceReferenceKey = selectedSecurityStandardSubstance.referenceKey;
                        this.selectedToxin.securityStandardSubstance = selectedSecurityStandardSubstance.name;
                        this.selectedToxin.level = this.levelEditText.getEditText().getText().toString();
                        this.selectedToxin.result = resultType.value;
                        this.selectedToxin.retestLevel = this.retestLevelEditText.getEditText().getText().toString();
                        this.selectedToxin.retestRequested = this.retestCheckBox.isChecked();
                        this.selectedToxin.retestResult = retestResultType.value;

                        this.selectedToxin.status = ObjectStatus.ACTIVE.value;

                        if (selectedOffenderInformation != null) {
                            this.selectedToxin.offenderCode = selectedOffenderInformation.offenderCode;
                        }

                        this.selectedToxin.statusDescription = "Active";
                    } else if (this.securityStandardSubstanceId == 0) { // add

                        if (selectedOffenderInformation != null) {
                            SecurityStandardsToxinSubstancePlusModel securityStandardsToxinSubstanceModel;
                            securityStandardsToxinSubstanceModel = new SecurityStandardsToxinSubstancePlusModel(
                                    null,
                                    null,
                                    selectedSecurityStandardSubstance.referenceKey,
                                    selectedSecurityStandardSubstance.name,
                                    levelEditText.getEditText().getText().toString(),
                                    resultType.value,
                                    retestLevelEditText.getEditText().getText().toString(),
                                    retestCheckBox.isChecked(),
                                    retestResultType.value,
                                    selectedOffenderInformation.offenderCode,
                                    ObjectStatus.ACTIVE,
                                    "Active"
                            );
                            this.securityStandardsToxinSubstanceList.add(securityStandardsToxinSubstanceModel);
                        }
                    }
                    // Dismissal runs onDismiss, which posts the refresh message because the flag
                    // was set above.
                    dismiss();
                }
            }
        }
    }

    /**
     * Clears the flag so onDismiss posts no refresh message.
     */
    private void cancelButton_onClick(View view) {
        this.refreshToxinTestedList = false;
        dismiss();
    }

    /**
     * When checked, the first result and level are enabled and the result defaults to N, and
     * Result_OnAfterChange then disables the retest because of that N. When unchecked, they are
     * disabled and cleared and the level is no longer required.
     */
    private void testedCheckbox_onClick() {

        if (this.isLoaded) {
            if (this.testedCheckBox.isChecked()) {
                this.resultSpinner.setEnabled(true);
                this.levelEditText.setEnabled(true);
                this.resultSpinner.setSelection(spinnerService.getDomainValueStringAndDescriptionSpinnerIndex(this.resultSpinner, "N"));
                this.Result_OnAfterChange();
            } else {
                this.resultSpinner.setEnabled(false);
                this.levelEditText.setEnabled(false);
                this.levelEditText.setRequired(false);
                this.resultSpinner.setSelection(spinnerService.getDomainValueStringAndDescriptionSpinnerIndex(this.resultSpinner, ""));
                this.levelEditText.getEditText().setText("");
            }
        }
    }

    /**
     * Only P enables the retest checkbox. Any other value, or no selection, unchecks and disables
     * it, and retestCheckbox_OnClick then re-applies the matching enabled states.
     */
    private void Result_OnAfterChange() {
        DomainValueStringAndDescriptionModel resultType = (DomainValueStringAndDescriptionModel) this.resultSpinner.getSelectedItem();
        if (resultType != null && (resultType.value.equals("P"))) {
            this.retestCheckBox.setEnabled(true);
        }
        else {
            this.retestCheckBox.setEnabled(false);
            this.retestCheckBox.setChecked(false);
        }
        this.retestCheckbox_OnClick();
    }

    /**
     * Returns true only when ValidateService reports an empty message. Only the controls inside
     * addEditSection are checked, and earlier error marks are cleared first.
     */
    private boolean validate() {

        // First, clear any controls with errors
        validateService.clearAlerts(this.addEditSection);

        // Now validate the fields
        String alertMessage = ValidateService.validateFields(this.addEditSection);

        if (!alertMessage.equals("")) {
            showCustomAlert(getActivity(), alertMessage);
            return false;
        }
        return true;
    }

    // the retest result is required once a retest level is entered
    private void RetestLevelEditText_OnAfterChange() {
        this.retestResultSpinner.setRequired(!this.retestLevelEditText.getEditText().getText().toString().equals(""));
    }

    /**
     * The retest result stays editable only while no value is chosen and a retest is checked. Once
     * a value with a description is chosen it is locked, and with no value and no retest the state
     * is left unchanged.
     */
    private void RetestResultSpinner_OnAfterChange() {
        if ((this.retestResultSpinner.getSelectedItem() == null) || (((DomainValueStringAndDescriptionModel) this.retestResultSpinner.getSelectedItem()).description.equals(""))) {
            if (!this.retestCheckBox.isChecked()) {
                return;
            }
            this.retestResultSpinner.setEnabled(true);
        } else {
            this.retestResultSpinner.setEnabled(false);
        }
    }

    /**
     * Before the field being disabled loses its enabled state, focus is moved off it to the root
     * layout. Unchecking also clears the retest values and their required flags, and the final
     * call may lock the retest spinner again if it already holds a chosen value.
     */
    private void retestCheckbox_OnClick() {
        if (this.isLoaded) {
            if (this.retestCheckBox.isChecked()) {

                if (this.levelEditText.getEditText().hasFocus()) {
                    final View activeField = getActivity().getCurrentFocus();
                    if (activeField != null) {
                        activeField.clearFocus();
                    }
                    this.iconRootLayout.requestFocus();
                }

                this.resultSpinner.setEnabled(false);
                this.levelEditText.setEnabled(false);
                this.retestResultSpinner.setEnabled(true);
                this.retestLevelEditText.setEnabled(true);
            } else {

                if (this.retestLevelEditText.getEditText().hasFocus()) {
                    final View activeField = getActivity().getCurrentFocus();
                    if (activeField != null) {
                        activeField.clearFocus();
                    }
                    this.iconRootLayout.requestFocus();
                }

                this.resultSpinner.setEnabled(true);
                this.levelEditText.setEnabled(true);
                this.retestResultSpinner.setEnabled(false);
                this.retestLevelEditText.setEnabled(false);
                this.retestResultSpinner.getSpinner().setRequired(false);
                this.retestLevelEditText.setRequired(false);
                this.retestResultSpinner.getSpinner().setSelection(0, false);
                this.retestLevelEditText.getEditText().setText("");
            }
            this.RetestResultSpinner_OnAfterChange();
        }
    }
}
