/*
 * Drives a dialog for adding, editing or deleting one offender address record. Once the view
 * exists, refreshScreen loads the record and its dropdown lists from the server. It fills the
 * spinners, then either copies the loaded model into the widgets or sets defaults, attaches
 * listeners and marks the screen loaded. Changes to country, state, city/state and zip code
 * cascade through Country_OnAfterChange, State_OnAfterChange, CityState_OnAfterChange and
 * zipCodeOnChange, which switch fields between visible, enabled and required and may call a zip
 * lookup service. Save and delete copy the widgets back into the shared addressInformationModel
 * and post it as JSON; onDismiss then sends the caller's Handler a "refresh" message unless the
 * user cancelled. initialize must run before the dialog is shown so the offender code and record
 * id are set.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.icon.mobile.OffenderInformationFragment;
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
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A single onClick dispatches every button, checkbox and link click by view id, and each branch
 * calls a private handler method.
 */
public class AddressInformationAddEditFragment extends DialogFragmentBase implements View.OnClickListener {
    /**
     * Shared static formatter that converts currency and dates in both directions, between widget
     * text and model values.
     */
    private static FormatService formatService = new FormatService();
    private static ValidateService validateService = new ValidateService();
    private ScrollView addEditSection;
    private IconEditText address1EditText;
    private IconEditText address2EditText;
    /**
     * Record id passed to initialize. Zero takes the add path in refreshScreen, a value above zero
     * switches the header to edit, and zero or below disables delete and hides the audit fields.
     */
    private int addressInformationId;
    /**
     * Null until the load callback succeeds. After that, gather writes into this same object, and
     * refreshScreen refuses to load again while it is set.
     */
    private AddressInformationModel addressInformationModel;
    private LinearLayout addressSection;
    private IconEditText cityEditText;
    private IconSpinner cityStateSpinner;
    private IconEditText commentsEditText;
    private IconSpinner countrySpinner;
    private IconSpinner countySpinner;
    private IconEditText pSICommentsEditText;
    private Button deleteButton;
    private IconTextView enteredByTextView;
    private IconTextView enteredDateTextView;
    private IconCheckBox forwardingAddressCheckBox;
    private TextView forwardingAddressExistsTextView;
    private Handler handler;
    private IconCheckBox homelessCheckBox;
    private IconSpinner levelOfVerificationSpinner;
    private IconEditText monthlyCostEditText;
    private String offenderCode;
    private IconSpinner propertyTypeSpinner;
    private IconSpinner stateSpinner;
    private ImageButton zipCodeSearchButton;
    private IconEditText zipCodeEditText;
    /**
     * Five-digit prefix recorded by the last zipCodeOnChange call, or "" when none was recognized;
     * a different prefix is what triggers a new lookup.
     */
    private String previousFirstFiveZipCode = "";
    /**
     * Set true only by the cancel button; onDismiss checks it to skip the refresh message, and
     * save and delete reset it to false.
     */
    private Boolean cancelled = false;
    /**
     * When true, validate adds an invalid zip message for a USA address; a lookup that returns
     * exactly two entries clears it.
     */
    private Boolean inValidZipCode = false;
    /**
     * Full zip text seen by the last zipCodeOnChange call, so repeated calls with unchanged text
     * do not start another lookup.
     */
    private String zipOnChange = "";
    /**
     * Becomes true only at the end of a successful load callback; save and delete show an alert
     * instead of acting until then.
     */
    private boolean isLoaded = false;
    /**
     * The first onItemSelected call from the country spinner after its listener is attached is
     * skipped, so the values just loaded are not reset by the cascade.
     */
    private boolean initialCountryLoad = true;
    /**
     * Same guard for the city/state spinner: its first selection callback after the listener is
     * attached is ignored.
     */
    private boolean initialCountyLoad = true;
    private IconEditText psiResidencyStartDateEditText;
    private IconEditText psiResidencyEndDateEditText;
    private IconDateBox residencyStartDateEditText;
    private IconDateBox residencyEndDateEditText;

    /**
     * Returns null before the load finishes; otherwise it returns the shared model itself, not a
     * copy, so any later change to the result also changes addressInformationModel. Each spinner
     * cast expects a selected DomainReferenceModel item.
     */
    private AddressInformationModel gather() {
        if (addressInformationModel == null) {
            return null;
        }

        // A model with no referenceKey is a new record, so it takes the offender code of the
        // session's selected offender; loaded records keep their own code.
        if (addressInformationModel.referenceKey == null) {
            SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
            if (selectedOffenderInformation != null) {
                addressInformationModel.offenderCode = selectedOffenderInformation.offenderCode;
            }
        }
        addressInformationModel.homeless = homelessCheckBox.isChecked();
        addressInformationModel.forwardingAddress = forwardingAddressCheckBox.isChecked();
        addressInformationModel.address1 = address1EditText.getEditText().getText().toString();
        addressInformationModel.address2 = address2EditText.getEditText().getText().toString();
        addressInformationModel.city = cityEditText.getEditText().getText().toString();
        addressInformationModel.stateReferenceKey = ((DomainReferenceModel) stateSpinner.getSelectedItem()).referenceKey;
        addressInformationModel.zipCode = zipCodeEditText.getEditText().getText().toString();
        addressInformationModel.countryReferenceKey = ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey;
        addressInformationModel.countyReferenceKey = ((DomainReferenceModel) countySpinner.getSelectedItem()).referenceKey;
        addressInformationModel.propertyTypeReferenceKey = ((DomainReferenceModel) propertyTypeSpinner.getSelectedItem()).referenceKey;
        // Monthly cost and the two residency dates pass through formatService, while the PSI date
        // fields are stored as the raw text typed.
        addressInformationModel.monthlyCost = formatService.formatCurrency(monthlyCostEditText.getEditText().getText().toString());
        addressInformationModel.residencyStartDate = formatService.formatDate(residencyStartDateEditText.getDate());
        addressInformationModel.psiResidencyStartDate = psiResidencyStartDateEditText.getEditText().getText().toString();
        addressInformationModel.residencyEndDate = formatService.formatDate(residencyEndDateEditText.getDate());
        addressInformationModel.psiResidencyEndDate = psiResidencyEndDateEditText.getEditText().getText().toString();
        addressInformationModel.lovReferenceKey = ((DomainReferenceModel) levelOfVerificationSpinner.getSelectedItem()).referenceKey;
        addressInformationModel.comments = commentsEditText.getEditText().getText().toString();
        addressInformationModel.psiComment = pSICommentsEditText.getEditText().getText().toString();
        return addressInformationModel;
    }

    /**
     * Clears earlier alerts and collects messages from the field checks inside addEditSection. For
     * a USA address it appends a zip message; any text at all blocks the save and is shown in one
     * alert.
     */
    private boolean validate() {
        validateService.clearAlerts(addEditSection);
        String text = ValidateService.validateFields(addEditSection);

        //check that the zip code is valid
        if (countrySpinner.getSelectedItem() != null
                && ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey != null
                && ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey.id == Storage.usaCountryId) {
            // For a USA address the zip is rejected if a lookup flagged it or if
            // ValidateService.validZipCode fails on the widget; either way the same message is
            // added.
            String zipcode = zipCodeEditText.getEditText().getText().toString();
            if (inValidZipCode) {
                text = text + "\nZip code " + zipcode + " is invalid.";
            }
            else if (!ValidateService.validZipCode(zipCodeEditText)) {
                text = text + "\nZip code " + zipcode + " is invalid.";
            }
        }
        // An empty string means every check passed.
        if (!text.equals("")) {
            showCustomAlert(getActivity(), text);
            return false;
        }
        return true;
    }

    /**
     * Runs on every zip text change through the watcher and is also called directly from
     * Country_OnAfterChange. It acts only on a non-empty zip when the country is
     * Storage.usaCountryId. Trace: entering "50312" after "" gives firstFiveZipCode "50312", which
     * differs from the previous prefix, so a lookup starts. Typing "-" next gives "50312-": the
     * hyphen sits at index 5 and the prefix is unchanged, so nothing is cleared and no lookup
     * runs.
     */
    private void zipCodeOnChange() {
        Boolean lookupNeeded = false;
        String zipCode = zipCodeEditText.getEditText().getText().toString();

        // City and state are re-enabled first; only a complete 5- or 10-character zip locks them
        // again below.
        this.stateSpinner.setEnabled(true);
        cityEditText.setEnabled(true);

        //country check
        Integer countryReferenceKey = -1;

        if (countrySpinner.getSelectedItem() != null && (((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey != null)) {
            countryReferenceKey = ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey.id;

        }
        if (!zipCode.equals("") && (countryReferenceKey.equals(Storage.usaCountryId))) {
            // A complete zip such as "50312" or "50312-1234" locks city and state, because their
            // values come from the lookup.
            if (zipCode.length() == 5 || zipCode.length() == 10) {
                cityEditText.setEnabled(false);
                this.stateSpinner.setEnabled(false);
            }
            else if (zipCode.indexOf('-', 0) != 5 || !zipCode.substring(0, 5).equals(previousFirstFiveZipCode)) {
                this.cityStateSpinner.setSelection(spinnerService.getZipCodeLookUpInfoSpinnerIndex(this.cityStateSpinner, 0));
                this.cityEditText.getEditText().setText("");
                this.stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, 0));
                State_OnAfterChange();
            }
            // Stays "" unless a five-digit prefix is recognized. "" is stored as the previous
            // prefix, so coming back to the same five digits later runs the lookup again.
            String firstFiveZipCode = "";
            // Skipped when the text equals the last value processed, which avoids duplicate
            // lookups from repeated callbacks.
            if (!zipOnChange.equals(zipCode)) {
                if (zipCode.length() == 5) {
                    firstFiveZipCode = zipCode.substring(0, 5);
                    if (!firstFiveZipCode.equals(previousFirstFiveZipCode)) {
                        lookupNeeded = true;
                    }
                }
                else {
                    if (zipCode.indexOf('-', 0) == 5) {
                        firstFiveZipCode = zipCode.substring(0, 5);
                        if (!firstFiveZipCode.equals(previousFirstFiveZipCode)) {
                            lookupNeeded = true;
                        }
                    }
                }
            }
            // The lookup is asynchronous and its callback refills cityStateSpinner. A list of
            // exactly two entries selects the second entry by zipId, locks the city/state spinner,
            // city and state, and clears inValidZipCode. Any other count leaves the spinner open
            // for the user to choose and blanks city and state.
            if (lookupNeeded) {

                showProgress(true);

                getZipCodeSearchClient().FindZipCodeInfo(zipCode).enqueue(new ErrorHandlingCallback<ZipCodeSearchLookUpDisplayContainer>() {
                    @Override
                    public void success(ZipCodeSearchLookUpDisplayContainer container) {
                        showProgress(false);
                        dismissKeyboard();
                        if (container != null && container.zipCodeSearchList != null) {
                            spinnerService.fillZipCodeLookUpInfo(cityStateSpinner, container.zipCodeSearchList);
                            if (container.zipCodeSearchList.size() == 2) {
                                cityStateSpinner.setSelection(spinnerService.getZipCodeLookUpInfoSpinnerIndex(cityStateSpinner, container.zipCodeSearchList.get(1).zipId));
                                cityStateSpinner.setEnabled(false);
                                cityEditText.setEnabled(false);
                                stateSpinner.setEnabled(false);
                                inValidZipCode = false;
                            }
                            else {
                                cityStateSpinner.setEnabled(true);
                                cityEditText.getEditText().setText("");
                                stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, 0));
                            }
                        }
                    }

                });
            }
            else {
                // No lookup was needed, but the prefix changed (for example from "50312" to ""),
                // so the values tied to the old prefix are cleared.
                if (!previousFirstFiveZipCode.equals(firstFiveZipCode)) {
                    this.cityEditText.getEditText().setText("");
                    this.cityStateSpinner.setSelection(spinnerService.getZipCodeLookUpInfoSpinnerIndex(cityStateSpinner, 0));
                    this.stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, 0));
                    State_OnAfterChange();
                }
            }
            // Both are recorded after every non-empty USA change, so the next call compares
            // against this one.
            previousFirstFiveZipCode = firstFiveZipCode;
            zipOnChange = zipCode;

        }

    }

    /**
     * Called when the user picks a city/state entry. It copies the entry's city name and state,
     * then refreshes counties through State_OnAfterChange. An entry with no zipId clears the city
     * and moves the state to position 0. City and state are locked in both cases.
     */
    private void CityState_OnAfterChange() {
        this.cityEditText.setEnabled(false);
        this.stateSpinner.setEnabled(false);
        ZipCodeLookUpInfo zipCodeLookUpInfo = (ZipCodeLookUpInfo) this.cityStateSpinner.getSelectedItem();
        if (zipCodeLookUpInfo != null && zipCodeLookUpInfo.zipId != null) {
            this.cityEditText.getEditText().setText(zipCodeLookUpInfo.cityName);
            this.stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.stateSpinner, zipCodeLookUpInfo.stateId));
            State_OnAfterChange();
        }
        else {
            this.cityEditText.getEditText().setText("");
            this.stateSpinner.setSelection(0);
        }
    }


    /**
     * A country with an id enables the address fields. For USA it shows the city/state spinner,
     * hides the free-text city and the state spinner, resets the county, shows the county only
     * when a state is chosen, and reruns the zip logic. Any other country shows the free-text
     * city, hides both spinners and resets the state. A country whose reference key is null clears
     * and disables the address fields.
     */
    private void Country_OnAfterChange() {
        // Never changes from false, so in the null-key branch it disables every address field.
        boolean flag = false;
        if ((countrySpinner.getSelectedItem() != null && ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey != null && ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey.id != null)) {
            this.address1EditText.setEnabled(true);
            this.address2EditText.setEnabled(true);
            this.cityEditText.setEnabled(true);
            this.stateSpinner.setEnabled(true);
            this.zipCodeEditText.setEnabled(true);
            this.zipCodeSearchButton.setEnabled(true);
            if (((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey.id == Storage.usaCountryId) {
                this.cityStateSpinner.setVisibility(View.VISIBLE);
                this.cityEditText.setVisibility(View.GONE);
                stateSpinner.setVisibility(View.GONE);
                this.countySpinner.setSelection(0);
                if (stateSpinner.getSelectedItem() != null && ((DomainReferenceModel) stateSpinner.getSelectedItem()).referenceKey != null && ((DomainReferenceModel) stateSpinner.getSelectedItem()).referenceKey.id != null) {
                    countySpinner.setVisibility(View.VISIBLE);
                    countySpinner.setRequired(true);
                }
                else {
                    countySpinner.setVisibility(View.GONE);
                    countySpinner.setRequired(false);
                }
                zipCodeOnChange();
            }
            else {
                this.cityStateSpinner.setVisibility(View.GONE);
                this.stateSpinner.setVisibility(View.GONE);
                this.cityEditText.setVisibility(View.VISIBLE);
                this.stateSpinner.setSelection(0);
                State_OnAfterChange();
            }
        }
        else {
            if (((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey == null) {
                // The watcher is removed while the zip is blanked, so the setText("") does not
                // rerun zipCodeOnChange in the middle of the reset; it is attached again right
                // after.
                zipCodeEditText.getEditText().removeTextChangedListener(zipCodeTextWatcher);
                this.address1EditText.getEditText().setText("");
                this.address2EditText.getEditText().setText("");
                this.cityEditText.getEditText().setText("");
                this.stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.stateSpinner, 0));
                State_OnAfterChange();
                this.zipCodeEditText.getEditText().setText("");
                zipCodeEditText.getEditText().addTextChangedListener(zipCodeTextWatcher);

                this.address1EditText.setEnabled(flag);
                this.address2EditText.setEnabled(flag);
                this.cityEditText.setEnabled(flag);
                this.stateSpinner.setEnabled(flag);
                this.zipCodeEditText.setEnabled(flag);
                this.zipCodeSearchButton.setEnabled(flag);
            }
        }
    }

    /**
     * Shows the county spinner and makes it required only when the country is Storage.usaCountryId
     * and the state is Storage.iowaStateId. Counties are refilled from the selected city/state
     * entry only if it has a zipId; otherwise the spinner keeps its current items. Every other
     * case resets the county to position 0, hides it and clears its required flag, so validate
     * does not demand it.
     */
    private void State_OnAfterChange() {
        if (this.countrySpinner.getSelectedItem() != null && ((DomainReferenceModel) this.countrySpinner.getSelectedItem()).referenceKey != null && ((DomainReferenceModel) this.countrySpinner.getSelectedItem()).referenceKey.id != null && ((DomainReferenceModel) this.countrySpinner.getSelectedItem()).referenceKey.id == Storage.usaCountryId) {
            DomainReferenceModel domainReferenceModel = (DomainReferenceModel) stateSpinner.getSelectedItem();

            if (domainReferenceModel != null && domainReferenceModel.referenceKey != null && domainReferenceModel.referenceKey.id != null && domainReferenceModel.referenceKey.id == Storage.iowaStateId) {
                ZipCodeLookUpInfo zipCodeLookUpInfo = (ZipCodeLookUpInfo) cityStateSpinner.getSelectedItem();
                if (zipCodeLookUpInfo != null && zipCodeLookUpInfo.zipId != null) {
                    spinnerService.fillDomainReferenceSpinner(this.countySpinner, zipCodeLookUpInfo.counties);
                }
                countySpinner.setVisibility(View.VISIBLE);
                countySpinner.setRequired(true);
            }
            else {
                this.countySpinner.setSelection(0);
                countySpinner.setVisibility(View.GONE);
                countySpinner.setRequired(false);
            }
        }
        else {
            this.countySpinner.setSelection(0);
            countySpinner.setVisibility(View.GONE);
            countySpinner.setRequired(false);
        }
    }

    /**
     * Marks the dialog cancelled so onDismiss sends no refresh message to the caller.
     */
    private void cancelButton_onClick(View v) {
        cancelled = true;
        dismiss();
    }

    /**
     * Before the data has loaded it only shows an alert. Once loaded, it opens a confirmation
     * dialog whose OK button gathers the current values, sets the status to DELETED and posts them
     * through the same Save endpoint used for saving.
     */
    private void deleteButton_onClick(View v) {
        final Dialog iconDialog;
        if (isLoaded) {
            cancelled = false;
            // The activity theme is switched to a Holo light dialog while the confirmation is
            // built and is set back to iconDialogTheme after it is shown.
            if (getActivity() != null) {
                getActivity().setTheme(android.R.style.Theme_Holo_Light_Dialog);
            }
            iconDialog = new Dialog(getActivity());
            iconDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            iconDialog.setContentView(R.layout.icon_custom_alertbox);
            iconDialog.setCanceledOnTouchOutside(false);

            // A 25 ms vibration signals that the confirmation has appeared.
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(25);

            ((TextView) iconDialog.findViewById(R.id.messageTextView)).setText(R.string.delete_confirmation);
            iconDialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AddressInformationModel model = gather();
                    model.status = ObjectStatus.DELETED.value;

                    showProgress(true);

                    String json = JsonService.getInstance().toJson(model);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

                    // The JSON goes both to the client builder as its tag and in the request body.
                    getAddressInformationClient(json).Save(model.offenderCode, body).enqueue(new ErrorHandlingCallback<AddressInformationModelContainer>() {
                        @Override
                        public void success(AddressInformationModelContainer container) {
                            showProgress(false);
                            if (getActivity() != null && container != null) {
                                dismiss();
                            }
                        }
                    });
                    // The confirmation closes as soon as the request is queued; the fragment
                    // itself closes only when a non-null response arrives while the activity is
                    // still attached.
                    iconDialog.dismiss();
                }
            });
            iconDialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconDialog.dismiss();
                }
            });
            iconDialog.show();
            if (getActivity() != null) {
                getActivity().setTheme(R.style.iconDialogTheme);
            }
        }
        else {
            showCustomAlert(getActivity(), "The data on this screen has not loaded.  Please reopen the screen.");
        }
    }

    /**
     * Builds a new Retrofit-style client on each call, using the root URL and an
     * AndroidInterceptor; the tag goes to the builder's body() and is null for Load.
     */
    private AddressInformationClient getAddressInformationClient(String tag) {
        return new ClientFactory.Builder().baseUrl(utilityService.getRootURL()).addSuccessInterceptor(new AndroidInterceptor(getActivity())).context(getActivity()).body(tag).build().create(AddressInformationClient.class);
    }

    /**
     * Builds a zip lookup client the same way but passes no body tag.
     */
    private ZipCodeSearchClient getZipCodeSearchClient() {
        return new ClientFactory.Builder().baseUrl(utilityService.getRootURL()).addSuccessInterceptor(new AndroidInterceptor(getActivity())).context(getActivity()).build().create(ZipCodeSearchClient.class);
    }

    /**
     * When checked, it hides the address section, clears the required flags so validate ignores
     * the hidden fields, and writes the homeless string into address1. When unchecked, it shows
     * the section again, makes address1, city and country required, resets the country to USA and
     * reruns the cascade. It clears address1 only if it reads "Homeless" in any case, so a real
     * address is kept.
     */
    private void homelessCheck_onClick() {
        if (homelessCheckBox.isChecked()) {
            addressSection.setVisibility(View.GONE);
            address1EditText.setRequired(false);
            zipCodeEditText.setRequired(false);
            cityEditText.setRequired(false);
            stateSpinner.setRequired(false);
            countySpinner.setRequired(false);
            countrySpinner.setRequired(false);
            address1EditText.getEditText().setText(R.string.homeless);
        }
        else {
            addressSection.setVisibility(View.VISIBLE);
            address1EditText.setRequired(true);
            cityEditText.setRequired(true);
            countrySpinner.setRequired(true);
            countrySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(countrySpinner, Storage.usaCountryId));
            Country_OnAfterChange();
            // Only the placeholder text is removed; any other address already typed stays.
            if (address1EditText.getEditText().getText().toString().equalsIgnoreCase("Homeless")) {
                address1EditText.getEditText().setText("");
            }
        }

    }

    /**
     * Requires a loaded screen and a passing validate. The status is set to ACTIVE before posting,
     * and the dialog closes only when the server returns a container while the activity is
     * attached.
     */
    private void saveButton_onClick(View v) {
        if (isLoaded) {
            cancelled = false;
            if (!validate()) {
                return;
            }
            AddressInformationModel model = gather();
            model.status = ObjectStatus.ACTIVE.value;
            // A homeless record overrides the gathered values: address1 becomes "Homeless",
            // forwarding is turned off and the other address fields are nulled, so no hidden
            // address is sent. Because gather returns the shared model, these assignments also
            // change addressInformationModel.
            if (model.homeless) {
                model.address1 = "Homeless";
                model.forwardingAddress = false;
                model.address2 = null;
                model.city = null;
                model.stateReferenceKey = null;
                model.zipCode = null;
                model.countyReferenceKey = null;
                model.countryReferenceKey = null;
                model.propertyTypeReferenceKey = null;
                model.monthlyCost = null;
            }
            showProgress(true);
            String json = JsonService.getInstance().toJson(model);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            getAddressInformationClient(json).Save(model.offenderCode, body).enqueue(new ErrorHandlingCallback<AddressInformationModelContainer>() {
                @Override
                public void success(AddressInformationModelContainer container) {
                    showProgress(false);

                    if (getActivity() != null && container != null) {
                        dismiss();
                    }
                }
            });
        }
        else {
            showCustomAlert(getActivity(), "The data on this screen has not loaded.  Please reopen the screen.");
        }
    }

    /**
     * Order matters here. The country is set first so the cascade fixes which fields are visible,
     * then the state so the county list is refreshed, and the text fields come after. During the
     * first load the zip watcher is not yet attached, and the zip is still empty when
     * Country_OnAfterChange runs, so no lookup starts.
     */
    private void scatter(AddressInformationModel model) {
        this.forwardingAddressCheckBox.setChecked(Boolean.TRUE.equals(model.forwardingAddress));
        this.homelessCheckBox.setChecked(Boolean.TRUE.equals(model.homeless));
        // Setting the checkbox in code does not fire its click listener, so the homeless handler
        // is called directly to hide the address section.
        if (this.homelessCheckBox.isChecked()) {
            homelessCheck_onClick();
        }
        this.countrySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.countrySpinner, model.countryReferenceKey));
        Country_OnAfterChange();
        this.stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.stateSpinner, model.stateReferenceKey));
        State_OnAfterChange();

        this.address1EditText.getEditText().setText(model.address1);
        this.address2EditText.getEditText().setText(model.address2);
        this.cityEditText.getEditText().setText(model.city);
        this.zipCodeEditText.getEditText().setText(model.zipCode);
        // Selects the city/state entry that matches both the stored city name and the state id,
        // out of the entries the load filled in.
        if (model.city != null && model.stateReferenceKey != null) {
            Integer stateReferenceKey = model.stateReferenceKey.id;
            if (stateReferenceKey != null && stateReferenceKey != null) {
                cityStateSpinner.setSelection(spinnerService.getZipCodeLookUpInfoSpinnerIndex(cityStateSpinner, model.city, stateReferenceKey));
            }
        }
        this.countySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.countySpinner, model.countyReferenceKey));
        this.propertyTypeSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.propertyTypeSpinner, model.propertyTypeReferenceKey));
        this.monthlyCostEditText.getEditText().setText(formatService.formatCurrency(model.monthlyCost));

        // Dates are written into the date boxes' inner text fields as formatted strings.
        this.residencyStartDateEditText.getDateEditText().setText(formatService.formatDate(model.residencyStartDate));
        this.residencyEndDateEditText.getDateEditText().setText(formatService.formatDate(model.residencyEndDate));
        
        this.psiResidencyStartDateEditText.getEditText().setText(model.psiResidencyStartDate);
        this.psiResidencyEndDateEditText.getEditText().setText(model.psiResidencyEndDate);
        
        this.levelOfVerificationSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(this.levelOfVerificationSpinner, model.lovReferenceKey));
        this.commentsEditText.getEditText().setText(model.comments);
        this.pSICommentsEditText.getEditText().setText(model.psiComment);
        // Audit data exists only on saved records. A non-null enteredBy is styled as a hyperlink,
        // and taps on it reach onClick.
        if (model.auditInformation != null) {
            this.enteredByTextView.getValueTextView().setText(model.auditInformation.enteredBy);
            if (model.auditInformation.enteredBy != null) {
                FormatService.makeTextViewHyperlink(this.enteredByTextView);
            }

            this.enteredDateTextView.getValueTextView().setText(formatService.formatDateTime(model.auditInformation.enteredDate));
        }
    }

    /**
     * Removes any existing "zipCodeSearch" fragment, adds the transaction to the back stack and
     * shows a new search dialog. The dialog receives the zip, city and state widgets so it can
     * write its result straight into them.
     */
    private void zipCodeSearchButton_onClick(IconEditText zipCodeEditText, IconEditText cityEditText, IconSpinner stateReferenceSpinner) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag("zipCodeSearch");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.addToBackStack(null);
        ZipCodeSearchFragment df = new ZipCodeSearchFragment();

        df.initialize(zipCodeEditText, cityEditText, stateReferenceSpinner).show(transaction, "zipCodeSearch");
    }

    /**
     * Must be called before the dialog is shown. It returns this so it can be chained into show.
     * With a null handler, onDismiss sends no refresh.
     */
    public AddressInformationAddEditFragment initialize(Handler uiHandler, String offenderCode, int addressInformationId) {
        this.handler = uiHandler;
        this.offenderCode = offenderCode;
        this.addressInformationId = addressInformationId;
        return this;
    }

    @Override
    public boolean isLoaded() {
        return this.isLoaded;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                cancelButton_onClick(v);
                break;
            case R.id.deleteButton:
                deleteButton_onClick(v);
                break;
            case R.id.enteredByTextView:
                // Passes a null name when no record or audit info is loaded, and passes the loaded
                // flag along.
                enteredBy_onClick(addressInformationModel != null && addressInformationModel.auditInformation != null ? addressInformationModel.auditInformation.enteredBy : null, isLoaded);
                break;
            case R.id.homelessCheckBox:
                homelessCheck_onClick();
                break;
            case R.id.offenderImageButton:
                // Opens the offender information dialog only when a selected offender exists in
                // the session.
                SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
                if (selectedOffenderInformation != null) {
                    showDialog("offenderInformation", new OffenderInformationFragment().initialize(selectedOffenderInformation.offenderCode, null));
                }
                break;
            case R.id.saveButton:
                saveButton_onClick(v);
                break;
            case R.id.searchButton:
                zipCodeSearchButton_onClick(zipCodeEditText, cityEditText, stateSpinner);
                break;
        }
    }

    /**
     * Inflates the layout, binds every widget field, and registers this fragment as the click
     * listener. The header changes to edit mode only when the id is above zero. With no selected
     * offender in the session, the screen closes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.dialogFragmentStyle);

        cancelled = false;
        View v = inflater.inflate(R.layout.coreoffenderinfo_addressinformation_addedit, container, true);
        disableBackButton(v);

        v.findViewById(R.id.enteredByTextView).setOnClickListener(this);
        v.findViewById(R.id.homelessCheckBox).setOnClickListener(this);
        v.findViewById(R.id.offenderImageButton).setOnClickListener(this);

        deleteButton = (Button) v.findViewById(R.id.deleteButton);
        Button saveButton = (Button) v.findViewById(R.id.saveButton);
        Button cancelButton = (Button) v.findViewById(R.id.cancelButton);
        homelessCheckBox = (IconCheckBox) v.findViewById(R.id.homelessCheckBox);
        addressSection = (LinearLayout) v.findViewById(R.id.addressSection);
        forwardingAddressExistsTextView = (TextView) v.findViewById(R.id.forwardingAddressExistsTextView);
        forwardingAddressCheckBox = (IconCheckBox) v.findViewById(R.id.forwardingAddressCheckBox);
        countrySpinner = (IconSpinner) v.findViewById(R.id.countrySpinner);
        address1EditText = (IconEditText) v.findViewById(R.id.address1EditText);

        address2EditText = (IconEditText) v.findViewById(R.id.address2EditText);
        cityStateSpinner = (IconSpinner) v.findViewById(R.id.cityStateSpinner);
        cityEditText = (IconEditText) v.findViewById(R.id.cityEditText);
        stateSpinner = (IconSpinner) v.findViewById(R.id.stateSpinner);
        zipCodeEditText = (IconEditText) v.findViewById(R.id.zipCodeEditText);
        // The search button belongs to the zip widget. Its clicks go through onClick, where the
        // searchButton case sends them to the zip search.
        zipCodeSearchButton = zipCodeEditText.getSearchButton();
        countySpinner = (IconSpinner) v.findViewById(R.id.countySpinner);
        propertyTypeSpinner = (IconSpinner) v.findViewById(R.id.propertyTypeSpinner);
        monthlyCostEditText = (IconEditText) v.findViewById(R.id.monthlyCostEditText);
        residencyStartDateEditText = (IconDateBox) v.findViewById(R.id.residencyStartDateEditText);
        psiResidencyStartDateEditText = (IconEditText) v.findViewById(R.id.psiResidencyStartDateEditText);
        residencyEndDateEditText = (IconDateBox) v.findViewById(R.id.residencyEndDateEditText);
        psiResidencyEndDateEditText = (IconEditText) v.findViewById(R.id.psiResidencyEndDateEditText);
        levelOfVerificationSpinner = (IconSpinner) v.findViewById(R.id.levelOfVerificationSpinner);
        commentsEditText = (IconEditText) v.findViewById(R.id.commentsEditText);
        pSICommentsEditText = (IconEditText) v.findViewById(R.id.pSICommentsEditText);
        enteredByTextView = (IconTextView) v.findViewById(R.id.enteredByTextView);
        enteredDateTextView = (IconTextView) v.findViewById(R.id.enteredDateTextView);
        TextView headerTextView = (TextView) v.findViewById(R.id.headerTextView);
        addEditSection = (ScrollView) v.findViewById(R.id.addEditSection);
        TextView offenderNumberHeaderTextView = (TextView) v.findViewById(R.id.offenderNumberHeaderTextView);
        TextView offenderNameHeaderTextView = (TextView) v.findViewById(R.id.offenderNameHeaderTextView);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        zipCodeSearchButton.setOnClickListener(this);


        homelessCheckBox.requestFocus();
        if (addressInformationId > 0) {
            headerTextView.setText("Address Info - Edit");
        }
        SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
        if (selectedOffenderInformation != null) {
            // The offender code is wrapped in bold HTML, and the name is also parsed as HTML.
            offenderNumberHeaderTextView.setText(Html.fromHtml("<b>" + selectedOffenderInformation.offenderCode + "</b>"));
            offenderNameHeaderTextView.setText(Html.fromHtml(selectedOffenderInformation.name));
            utilityService.toggleOffenderAlerts(selectedOffenderInformation, v);
        }
        else {
            closeScreen();
        }

        return v;
    }

    /**
     * Any dismissal that is not a cancel posts a "refresh" message: a successful save, a
     * successful delete, or a load that returned no container.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!cancelled && this.handler != null) {
            Message message = handler.obtainMessage();
            message.obj = "refresh";
            handler.sendMessage(message);
        }
    }

    /**
     * Loading starts only after the view exists, because the callback writes into the bound
     * widgets.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshScreen();
    }

    /**
     * Loads only while the model is null; a second call after a successful load just shows an
     * alert. On success it fills all the lists, applies the record or the defaults, attaches
     * listeners and the zip watcher, then sets isLoaded.
     */
    @Override
    public void refreshScreen() {
        if (getActivity() != null) {
            if (addressInformationModel == null) {
                showProgress(true);
                getAddressInformationClient(null).Load(this.offenderCode, this.addressInformationId).enqueue(new ErrorHandlingCallback<AddressInformationModelContainer>() {
                    @Override
                    public void success(AddressInformationModelContainer container) {
                        showProgress(false);
                        if (getActivity() != null) {
                            if (container == null) {
                                // A null container closes the dialog. Since cancelled is false,
                                // the caller still gets a refresh message.
                                dismiss();
                                return;
                            }
                            // All spinners are filled before any selection is made, because the
                            // index helpers search the spinner contents.
                            spinnerService.fillDomainReferenceSpinner(stateSpinner, container.states);

                            spinnerService.fillDomainReferenceSpinner(countrySpinner, container.countryList);
                            spinnerService.fillDomainReferenceSpinner(countySpinner, container.countyList);

                            spinnerService.fillDomainReferenceSpinner(propertyTypeSpinner, container.propertyList);
                            spinnerService.fillDomainReferenceSpinner(levelOfVerificationSpinner, container.lovList);
                            spinnerService.fillZipCodeLookUpInfo(cityStateSpinner, container.zipCodeSearchList);
                            List<ZipCodeLookUpInfo> zipCodeLookUpInfoList = container.zipCodeSearchList;
                            // A two-entry list locks the city/state spinner, matching the lookup
                            // path in zipCodeOnChange.
                            if (zipCodeLookUpInfoList != null && zipCodeLookUpInfoList.size() == 2) {
                                cityStateSpinner.setEnabled(false);
                            }
                            // A forwarding address on some other record disables this checkbox and
                            // shows the notice; one belonging to this record leaves the box
                            // editable.
                            if (container.forwardingAddress != null && addressInformationId != container.forwardingAddress.addressId) {
                                forwardingAddressCheckBox.setEnabled(false);
                                forwardingAddressExistsTextView.setVisibility(View.VISIBLE);
                            }
                            else {
                                forwardingAddressCheckBox.setEnabled(true);
                                forwardingAddressExistsTextView.setVisibility(View.GONE);
                            }
                            // A new record gets a fresh model with the country defaulted to
                            // Storage.usaCountryId and the state to Storage.iowaStateId, each
                            // followed by its cascade.
                            if (addressInformationId != 0) {
                                addressInformationModel = container.model;
                                scatter(container.model);
                            }
                            else {
                                addressInformationModel = new AddressInformationModel();
                                countrySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(countrySpinner, Storage.usaCountryId));
                                Country_OnAfterChange();
                                stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, Storage.iowaStateId));
                                State_OnAfterChange();
                            }
                            // Listeners are attached after the initial values are set. The state
                            // handler has no first-call guard, so its extra callback just reruns
                            // State_OnAfterChange.
                            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    State_OnAfterChange();
                                }

                                @Override
                                public void onNothingSelected(AdapterView parent) {
                                }

                            });
                            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                    if (!initialCountryLoad) {
                                        Country_OnAfterChange();
                                    }
                                    initialCountryLoad = false;
                                }

                                @Override
                                public void onNothingSelected(AdapterView parent) {
                                }

                            });
                            cityStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                    if (!initialCountyLoad) {
                                        CityState_OnAfterChange();
                                    }
                                    initialCountyLoad = false;
                                }

                                @Override
                                public void onNothingSelected(AdapterView parent) {
                                }

                            });
                            // The watcher is added last, so the zip text set by scatter does not
                            // start a lookup during loading.
                            zipCodeEditText.getEditText().addTextChangedListener(zipCodeTextWatcher);
                            Integer countryReferenceKey = -1;
                            // A loaded zip of 5 or 10 characters in the USA locks city and state,
                            // matching what zipCodeOnChange does for a complete zip.
                            if (zipCodeEditText.getEditText().getText().toString().length() == 5 || zipCodeEditText.getEditText().getText().toString().length() == 10) {

                                if (countrySpinner.getSelectedItem() != null && (((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey != null)) {
                                    countryReferenceKey = ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey.id;
                                }
                                if (!zipCodeEditText.getEditText().getText().toString().equals("") && (countryReferenceKey.equals(Storage.usaCountryId))) {
                                    stateSpinner.setEnabled(false);
                                    cityEditText.setEnabled(false);
                                }
                            }

                            // For a country other than USA, the state is reset, the county is
                            // hidden through the cascade, and the state spinner is hidden.
                            if ((countrySpinner.getSelectedItem() != null && ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey != null && ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey.id != null && ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey.id != Storage.usaCountryId)) {
                                stateSpinner.setSelection(0);
                                State_OnAfterChange();
                                stateSpinner.setVisibility(View.GONE);
                            }
                            // Reached only on a successful response with an attached activity, so
                            // a failed load keeps save and delete blocked.
                            isLoaded = true;
                        }
                    }
                });
                // Runs right after the request is queued, before any response, so a new record
                // starts with delete disabled and no audit fields.
                if (addressInformationId <= 0) {
                    this.deleteButton.setEnabled(false);
                    this.enteredByTextView.setVisibility(View.GONE);
                    this.enteredDateTextView.setVisibility(View.GONE);
                }
            }
            else {
                showCustomAlert(getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it.");
            }
        }
    }

    /**
     * Lets shared base-class code override the loaded flag that save and delete check.
     */
    @Override
    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Every text change, including setText from code, runs zipCodeOnChange; that is why
     * Country_OnAfterChange detaches it while it clears the zip.
     */
    private TextWatcher zipCodeTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            zipCodeOnChange();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
