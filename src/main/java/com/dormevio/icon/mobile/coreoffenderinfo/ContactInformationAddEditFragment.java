/*
 * Shows a dialog form for adding or editing one contact record of an offender, and sends the
 * result to the server. refreshScreen asks ContactInformationClient.Load for the lookup lists and,
 * for an existing id, the stored model. It fills the spinners, copies the model into the widgets
 * with scatter, and only then attaches the country, city/state and zip listeners and sets
 * isLoaded. Save and delete call gather, which writes the widget values back into the same
 * contactInformationModel object, then set its status and post it as JSON through Save. A non-null
 * reply dismisses the dialog, and onDismiss sends "refresh" to the caller's handler unless Cancel
 * was pressed. Typing a zip code while the country id equals Storage.usaCountryId starts a server
 * lookup that fills the city/state spinner and can lock the city and state fields.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.app.Dialog;
import android.app.DialogFragment;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.ZipCodeLookUpInfo;
import com.dormevio.icon.mobile.ZipCodeSearchClient;
import com.dormevio.icon.mobile.ZipCodeSearchFragment;
import com.dormevio.icon.mobile.ZipCodeSearchLookUpDisplayContainer;
import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.CurrentOnlyReferenceKey;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.Storage;
import com.dormevio.icon.mobile.common.ValidateService;
import com.dormevio.mobile.layout.IconCheckBox;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconOffenderBox;
import com.dormevio.mobile.layout.IconPhoneBox;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Dialog fragment that also serves as the click listener for every button and checkbox wired in
 * onCreateView. onClick dispatches on the clicked view's id.
 */
public class ContactInformationAddEditFragment extends DialogFragmentBase implements View.OnClickListener
{
    /**
     * Id of the record being edited. refreshScreen and scatter treat 0 as a new record.
     * refreshScreen disables delete and hides the audit views for any value <= 0, and onCreateView
     * switches the header to the edit title only when the value is > 0.
     */
    private int contactInformationId;
    /**
     * Offender whose contact is loaded. Only the Load call uses it; Save sends the offenderCode
     * held in the model instead.
     */
    private String offenderCode;

    private IconOffenderBox contactOffenderCodeEditText;
    private IconEditText firstNameEditText;
    private IconEditText middleNameEditText;
    private IconEditText lastNameEditText;
    private IconEditText suffixEditText;
    private IconEditText socialSecurityNumberEditText;
    private IconSpinner relationshipSpinner;
    private IconSpinner otherParentSpinner;
    private IconSpinner countrySpinner;
    private IconEditText address1EditText;
    private IconEditText address2EditText;
    private IconSpinner cityStateSpinner;
    private IconEditText cityEditText;
    private IconSpinner stateSpinner;
    private IconEditText zipCodeEditText;
    private IconSpinner genderSpinner;
    private IconDateBox birthDateEditText;
    private IconEditText psiBirthDateEditText;
    private IconPhoneBox faxPhoneBox;
    private IconPhoneBox residencePhoneBox;
    private IconPhoneBox businessPhoneBox;
    private IconPhoneBox cellularPhoneBox;
    private IconPhoneBox pagerPhoneBox;
    private IconPhoneBox messagesOnlyPhoneBox;
    private IconCheckBox substituteParentCheckBox;
    private IconCheckBox emergencyContactCheckBox;
    private IconCheckBox primaryContactCheckBox;
    private IconCheckBox dependantCheckBox;
    private IconCheckBox custodyCheckBox;
    private IconCheckBox childInvestigationOccurrenceCheckBox;
    private IconCheckBox abuseIssuesCheckBox;
    private IconCheckBox accompliceCheckBox;
    private IconCheckBox visitingListCheckBox;
    private IconSpinner maritalStatusSpinner;
    private IconDateBox marriageDateEditText;
    private IconEditText pSIMarriageDateEditText;
    private IconDateBox marriageEndDateEditText;
    private IconEditText pSIMarriageEndDateEditText;
    private IconEditText marriageEndReasonEditText;
    private IconSpinner esHighestGradeCompletedSpinner;
    private IconEditText employerEditText;
    private IconEditText occupationEditText;
    private IconDateBox deceasedDateEditText;
    private IconEditText pSIDeceasedDateEditText;
    private IconEditText deceasedCauseEditText;
    private IconSpinner levelOfVerificationSpinner;
    private IconEditText commentsEditText;
    private IconEditText pSICommentsEditText;

    private IconTextView enteredByTextView;
    private IconTextView enteredDateTextView;

    private Button deleteButton;
    private ImageButton zipCodeSearchButton;

    /**
     * Static, so every instance of this fragment shares one formatter and one validator.
     */
    private static final FormatService formatService = new FormatService();
    private static final ValidateService validateService = new ValidateService();

    /**
     * Container that validate scans both to clear old field alerts and to check each field.
     */
    private ScrollView addEditSection;

    /**
     * The caller's handler, supplied by initialize. onDismiss posts the "refresh" message to it.
     */
    private Handler handler;

    /**
     * Model being edited. It is null until Load succeeds, and gather writes into this same
     * instance rather than a copy. refreshScreen uses a non-null value to decide that data is
     * already loaded and shows an alert instead of loading again.
     */
    private ContactInformationModel contactInformationModel;
    /**
     * Copied from the load result. scatter and the emergency checkbox click unbox it, so it must
     * be set before either of them runs.
     */
    private Boolean primaryEmergencyContactExists;
    private Boolean initialLoad = true;
    /**
     * First five characters of the zip last handled by zipCodeOnChange. It is empty when that zip
     * was neither 5 long nor had a dash at index 5. It lets repeated edits of the same five digits
     * skip the server lookup.
     */
    private String previousFirstFiveZipCode = "";
    /**
     * Set to true only by Cancel; save and delete set it back to false. onDismiss posts its
     * refresh message only while it is false.
     */
    private Boolean cancelled = false;
    /**
     * When true, validate reports the zip as invalid for the Storage.usaCountryId country,
     * whatever the zip's format.
     */
    private Boolean invalidZipCode = false;

    /**
     * Becomes true only at the end of a successful load. Save, delete, the city/state listener and
     * the offender and entered-by clicks check it, so they do nothing while the form is only
     * partly filled.
     */
    private boolean isLoaded = false;

    @Override
    public boolean isLoaded()
    {
        return isLoaded;
    }

    @Override
    public void setLoaded(boolean loaded)
    {
        isLoaded = loaded;
    }

    /**
     * Must be called before the fragment is shown, because onCreateView and refreshScreen read
     * contactInformationId and offenderCode. It returns this so the call can be chained after
     * construction.
     */
    public ContactInformationAddEditFragment initialize(Handler handler, String offenderCode, int contactInformationId)
    {
        this.handler= handler;
        this.offenderCode = offenderCode;
        this.contactInformationId = contactInformationId;
        return this;
    }

    public class DialogFragmentDismissHandler extends Handler
    {
        /**
         * Private constructor, so only code inside this fragment can create instances.
         */
        private DialogFragmentDismissHandler()
        {
        }

        @Override
        public void handleMessage(Message reply)
        {
            super.handleMessage(reply);

            if (reply != null && reply.obj != null && getActivity() != null && utilityService != null & utilityService.getSelectedOffenderInformation() != null)
            {
                String message = reply.obj.toString();

                if (message.equals("refresh"))
                {
                }
            }
        }
    }

    /**
     * Runs on every dismissal, including the dismiss calls that follow a successful save or
     * delete. The refresh message goes out unless cancelButton_onClick set cancelled before
     * dismissing.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        if (!cancelled)
        {
            if (this.handler != null)
            {
                // obtainMessage takes a message from the handler's pool. Its obj carries the plain
                // string "refresh" that the receiver compares against.
                Message send = handler.obtainMessage();
                send.obj = "refresh";
                handler.sendMessage(send);
            }
        }
    }

    /**
     * Copies every widget's current value into contactInformationModel in place and returns that
     * object. It returns null before a load has created a model. Each spinner cast assumes the
     * spinner has a selected item of the expected model type, which the filled lists from
     * refreshScreen provide.
     */
    private ContactInformationModel gather()
    {
        ContactInformationModel editContactPersonDataObject = this.contactInformationModel;

        if (editContactPersonDataObject == null)
        {
            return null;
        }

        // A model without a referenceKey has never been saved, so it takes the code of the
        // currently selected offender. A loaded record keeps the offenderCode it arrived with.
        if (editContactPersonDataObject.referenceKey == null)
        {
            SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
            if (selectedOffenderInformation != null)
            {
                editContactPersonDataObject.offenderCode = selectedOffenderInformation.offenderCode;
            }
        }

        editContactPersonDataObject.contactOffenderCode = this.contactOffenderCodeEditText.getOffenderBox().getText().toString();
        editContactPersonDataObject.firstName = firstNameEditText.getEditText().getText().toString();
        editContactPersonDataObject.middleName = middleNameEditText.getEditText().getText().toString();
        editContactPersonDataObject.lastName = lastNameEditText.getEditText().getText().toString();
        editContactPersonDataObject.suffix = suffixEditText.getEditText().getText().toString();
        editContactPersonDataObject.socialSecurityNumber = socialSecurityNumberEditText.getEditText().getText().toString();
        editContactPersonDataObject.relationshipReferenceKey = ((DomainReferenceModel) relationshipSpinner.getSelectedItem()).referenceKey;
        editContactPersonDataObject.otherParentReferenceKey = ((DomainReferenceModel) otherParentSpinner.getSelectedItem()).referenceKey;

        editContactPersonDataObject.countryReferenceKey = ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey;
        editContactPersonDataObject.address1 = address1EditText.getEditText().getText().toString();
        editContactPersonDataObject.address2 = address2EditText.getEditText().getText().toString();
        editContactPersonDataObject.city = cityEditText.getEditText().getText().toString();
        editContactPersonDataObject.stateReferenceKey = ((DomainReferenceModel) stateSpinner.getSelectedItem()).referenceKey;
        editContactPersonDataObject.zipCode = zipCodeEditText.getEditText().getText().toString();

        editContactPersonDataObject.sex = ((DomainValueStringAndDescriptionModel) genderSpinner.getSelectedItem()).value;
        // Date boxes pass through formatService.formatDate before storage. The matching psi text
        // fields, by contrast, are copied as typed.
        editContactPersonDataObject.birthDate = formatService.formatDate(birthDateEditText.getDateEditText().getText().toString());
        editContactPersonDataObject.psiBirthDate = psiBirthDateEditText.getEditText().getText().toString();

        // Each phone box gives four values: the formatted basic number, the formatted extension,
        // the international flag, and a combined number that formatPhoneNumber builds from the
        // whole box. The same pattern repeats for all six boxes.
        editContactPersonDataObject.faxNoBasic = formatService.formatPhoneNumberBasic(faxPhoneBox.getPhoneNumber());
        editContactPersonDataObject.faxNoExt = formatService.formatPhoneNumberExtension(faxPhoneBox.getPhoneNumberExtension());
        editContactPersonDataObject.faxNoInternational = faxPhoneBox.getInternationalCheckBox().isChecked();
        editContactPersonDataObject.faxNumber = formatService.formatPhoneNumber(faxPhoneBox);

        editContactPersonDataObject.residencePhoneNoBasic = formatService.formatPhoneNumberBasic(residencePhoneBox.getPhoneNumber());
        editContactPersonDataObject.residencePhoneNoExt = formatService.formatPhoneNumberExtension(residencePhoneBox.getPhoneNumberExtension());
        editContactPersonDataObject.residencePhoneNoInternational = residencePhoneBox.getInternationalCheckBox().isChecked();
        editContactPersonDataObject.residencePhoneNumber = formatService.formatPhoneNumber(residencePhoneBox);

        editContactPersonDataObject.businessPhoneNoBasic = formatService.formatPhoneNumberBasic(businessPhoneBox.getPhoneNumber());
        editContactPersonDataObject.businessPhoneNoExt = formatService.formatPhoneNumberExtension(businessPhoneBox.getPhoneNumberExtension());
        editContactPersonDataObject.businessPhoneNoInternational = businessPhoneBox.getInternationalCheckBox().isChecked();
        editContactPersonDataObject.businessPhoneNumber = formatService.formatPhoneNumber(businessPhoneBox);

        editContactPersonDataObject.cellularPhoneNoBasic = formatService.formatPhoneNumberBasic(cellularPhoneBox.getPhoneNumber());
        editContactPersonDataObject.cellularPhoneNoExt = formatService.formatPhoneNumberExtension(cellularPhoneBox.getPhoneNumberExtension());
        editContactPersonDataObject.cellularPhoneNoInternational = cellularPhoneBox.getInternationalCheckBox().isChecked();
        editContactPersonDataObject.cellularPhoneNumber = formatService.formatPhoneNumber(cellularPhoneBox);

        editContactPersonDataObject.pagerNoBasic = formatService.formatPhoneNumberBasic(pagerPhoneBox.getPhoneNumber());
        editContactPersonDataObject.pagerNoExt = formatService.formatPhoneNumberExtension(pagerPhoneBox.getPhoneNumberExtension());
        editContactPersonDataObject.pagerNoInternational = pagerPhoneBox.getInternationalCheckBox().isChecked();
        editContactPersonDataObject.pagerNumber = formatService.formatPhoneNumber(pagerPhoneBox);

        editContactPersonDataObject.messagesOnlyPhoneNoBasic = formatService.formatPhoneNumberBasic(messagesOnlyPhoneBox.getPhoneNumber());
        editContactPersonDataObject.messagesOnlyPhoneNoExt = formatService.formatPhoneNumberExtension(messagesOnlyPhoneBox.getPhoneNumberExtension());
        editContactPersonDataObject.messagesOnlyPhoneNoInternational = messagesOnlyPhoneBox.getInternationalCheckBox().isChecked();
        editContactPersonDataObject.messagesOnlyPhoneNumber = formatService.formatPhoneNumber(messagesOnlyPhoneBox);

        editContactPersonDataObject.substituteParent = substituteParentCheckBox.isChecked();
        editContactPersonDataObject.emergencyContact = emergencyContactCheckBox.isChecked();
        // The model's primaryEmergencyContact flag comes from primaryContactCheckBox. Its enabled
        // state is managed by scatter and by the emergency checkbox click in onClick.
        editContactPersonDataObject.primaryEmergencyContact = primaryContactCheckBox.isChecked();
        editContactPersonDataObject.dependant = dependantCheckBox.isChecked();
        editContactPersonDataObject.custody = custodyCheckBox.isChecked();
        editContactPersonDataObject.childInvestigationOccurence = childInvestigationOccurrenceCheckBox.isChecked();
        editContactPersonDataObject.abuseIssues = abuseIssuesCheckBox.isChecked();
        editContactPersonDataObject.accomplice = accompliceCheckBox.isChecked();
        editContactPersonDataObject.visitingList = visitingListCheckBox.isChecked();

        editContactPersonDataObject.maritalStatusReferenceKey = ((DomainReferenceModel)maritalStatusSpinner.getSelectedItem()).referenceKey;
        editContactPersonDataObject.marriageDate = formatService.formatDate(marriageDateEditText.getDateEditText().getText().toString());
        editContactPersonDataObject.psiMarriageDate = pSIMarriageDateEditText.getEditText().getText().toString();
        editContactPersonDataObject.marriageEndDate = formatService.formatDate(marriageEndDateEditText.getDateEditText().getText().toString());
        editContactPersonDataObject.psiMarriageEndDate = pSIMarriageEndDateEditText.getEditText().getText().toString();
        editContactPersonDataObject.marriageEndReason = marriageEndReasonEditText.getEditText().getText().toString();

        editContactPersonDataObject.esHighestGradeCompletedReferenceKey = ((DomainReferenceModel)esHighestGradeCompletedSpinner.getSelectedItem()).referenceKey;

        editContactPersonDataObject.employer = employerEditText.getEditText().getText().toString();
        editContactPersonDataObject.occupation = occupationEditText.getEditText().getText().toString();
        editContactPersonDataObject.deceasedDate = formatService.formatDate(deceasedDateEditText.getDateEditText().getText().toString());
        editContactPersonDataObject.psiDeceasedDate = pSIDeceasedDateEditText.getEditText().getText().toString();
        editContactPersonDataObject.deceasedCause = deceasedCauseEditText.getEditText().getText().toString();

        editContactPersonDataObject.lovReferenceKey = ((DomainReferenceModel) levelOfVerificationSpinner.getSelectedItem()).referenceKey;

        editContactPersonDataObject.comments = commentsEditText.getEditText().getText().toString();
        editContactPersonDataObject.psiComment = pSICommentsEditText.getEditText().getText().toString();

        return editContactPersonDataObject;
    }

    /**
     * Returns true only when neither the field checks nor the zip check produced a message.
     * Otherwise it shows every message together in one alert and returns false. Alerts from an
     * earlier attempt are cleared first, so fields the user has since fixed no longer stay
     * flagged.
     */
    private boolean validate()
    {
        validateService.clearAlerts(addEditSection);

        String message = "";

        // An empty result means every field in the section passed. Any text returned is kept, and
        // the zip message is appended after it.
        message = ValidateService.validateFields(addEditSection);

        // For country id 1153 check the ZIP code format
        DomainReferenceModel model = (DomainReferenceModel)this.countrySpinner.getSelectedItem();

        if (model != null)
        {
            CurrentOnlyReferenceKey referenceKey = model.referenceKey;

            // The zip format is checked only when the selected country's id equals
            // Storage.usaCountryId; for any other country, any zip text passes.
            if (referenceKey != null && referenceKey.id.intValue() == Storage.usaCountryId)
            {
                String zipCode = zipCodeEditText.getEditText().getText().toString();

                if (invalidZipCode || !ValidateService.validZipCode(zipCodeEditText))
                {
                    // For example, a zip of "1234" appends "\nZip code 1234 is invalid." to
                    // whatever the field checks already returned.
                    message += "\nZip code " + zipCode + " is invalid.";
                }
            }
        }

        if (!message.equals(""))
        {
            showCustomAlert(getActivity(), message);
            return false;
        }

        return true;
    }

    /**
     * Runs zipCodeOnChange on every text change. This single instance is removed and re-added
     * around code that clears the zip, so that clearing does not trigger a lookup. refreshScreen
     * removes it before adding it so it is never registered twice.
     */
    private final TextWatcher zipCodeTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            zipCodeOnChange();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    /**
     * Full zip text from the last zipCodeOnChange call that reached its lookup stage. A repeat
     * call with unchanged text, as from Country_OnAfterChange, skips the lookup decision entirely.
     */
    private String zipOnChange = "";

    /**
     * Acts only when the zip is non-empty and the country id equals Storage.usaCountryId. It first
     * decides whether city and state stay editable. Then, if the text differs from zipOnChange, it
     * takes the first five characters when the zip is 5 long or has a dash at index 5. It requests
     * a lookup only when those five differ from previousFirstFiveZipCode.
     */
    private void zipCodeOnChange()
    {
        String firstFiveZipCode = "";

        Boolean lookUpZipCode = false;

        String zipCode = zipCodeEditText.getEditText().getText().toString();

        // Both fields are enabled up front. The branch below disables them again for a complete
        // zip, and for other countries or an empty zip they stay enabled.
        stateSpinner.setEnabled(true);
        cityEditText.setEnabled(true);

        // -1 stands for no selected country, so the equals test against Storage.usaCountryId
        // fails.
        Integer countryId = -1;

        if (countrySpinner.getSelectedItem() != null)
        {
            CurrentOnlyReferenceKey country = ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey;
            if (country != null)
            {
                countryId = country.id;
            }
        }

        if (!zipCode.equals("") && countryId.equals(Storage.usaCountryId))
        {
            // A complete zip is 5 characters, or 10 for zip+4, e.g. "12345" or "12345-6789". Any
            // other length while typing clears the city/state choice, the city text and the state,
            // unless it extends the five last looked up ("12345-"). Otherwise city and state lock.
            if (zipCode.length() != 5 && zipCode.length() != 10
                    && (zipCode.indexOf('-', 0) != 5 || !zipCode.substring(0, 5).equals(previousFirstFiveZipCode)))
            {
                // The city/state spinner goes back to the entry with id 0, and the state goes back
                // to its id-0 entry without an animation.
                cityStateSpinner.setSelection(spinnerService.getZipCodeLookUpInfoSpinnerIndex(cityStateSpinner, 0));

                cityEditText.getEditText().setText("");

                stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, 0), false);
            }
            else
            {
                cityEditText.setEnabled(false);
                stateSpinner.setEnabled(false);
            }

            // Example of typing "12345" then "-": at "12345" the prefix differs from "", so a
            // lookup starts and previousFirstFiveZipCode becomes "12345". At "12345-" the dash
            // sits at index 5 and the prefix matches, so the fields lock and no new lookup starts.
            if (!zipOnChange.equals(zipCode))
            {
                if (zipCode.length() == 5)
                {
                    firstFiveZipCode = zipCode.substring(0, 5);
                    //If the 5-digit zip code is unchanged, ignore lookup
                    if (!firstFiveZipCode.equals(previousFirstFiveZipCode))
                    {
                        lookUpZipCode = true;
                    }
                }
                else
                {
                    //Must be zip+4 (5 digits, dash, four digits)
                    if (zipCode.indexOf('-', 0) == 5)
                    {
                        firstFiveZipCode = zipCode.substring(0, 5);
                        //If the 5-digit zip code is unchanged, ignore lookup
                        if (!firstFiveZipCode.equals(previousFirstFiveZipCode))
                        {
                            lookUpZipCode = true;
                        }
                    }
                }
            }

            // The request runs asynchronously, so typing can go on and may start further lookups.
            // Each reply that arrives refills the city/state spinner.
            if (lookUpZipCode)
            {
                ZipCodeSearchClient client = getZipCodeSearchClient();

                showProgress(true);

                client.FindZipCodeInfo(zipCode).enqueue(new ErrorHandlingCallback<ZipCodeSearchLookUpDisplayContainer>()
                    {
                        @Override
                        public void success(ZipCodeSearchLookUpDisplayContainer result)
                        {
                            showProgress(false);
                            dismissKeyboard();

                            if (result != null && result.zipCodeSearchList != null)
                            {
                                spinnerService.fillZipCodeLookUpInfo(cityStateSpinner, result.zipCodeSearchList);

                                // With exactly two entries, the entry at index 1 is selected and
                                // the spinner, city and state are all locked. Any other size
                                // re-enables the spinner, clears the city and resets the state so
                                // the user must choose.
                                if (result.zipCodeSearchList.size() == 2)
                                {
                                    cityStateSpinner.setSelection(spinnerService.getZipCodeLookUpInfoSpinnerIndex(cityStateSpinner, result.zipCodeSearchList.get(1).zipId));

                                    cityStateSpinner.setEnabled(false);

                                    cityEditText.setEnabled(false);

                                    stateSpinner.setEnabled(false);
                                }
                                else
                                {
                                    cityStateSpinner.setEnabled(true);
                                    cityEditText.getEditText().setText("");

                                    stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, 0));
                                }
                            }
                        }
                    });
            }
            else
            {
                // No lookup was made. If the five-character prefix changed, including to empty,
                // city/state, city and state are cleared. Example: deleting back from "12345" to
                // "1234" gives an empty prefix, which clears them and resets
                // previousFirstFiveZipCode, so retyping "12345" looks it up again.
                if (!previousFirstFiveZipCode.equals(firstFiveZipCode))
                {
                    cityStateSpinner.setSelection(spinnerService.getZipCodeLookUpInfoSpinnerIndex(cityStateSpinner, 0));

                    cityEditText.getEditText().setText("");

                    stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, 0), false);
                }
            }

            // Stored even when empty, so the next complete zip always counts as changed and is
            // looked up.
            previousFirstFiveZipCode = firstFiveZipCode;

            // Stored only on this branch, so zip edits while another country is selected leave the
            // last handled text unchanged.
            zipOnChange = zipCode;
        }
    }

    /**
     * Copies the chosen city/state entry into the city text and the state spinner, and locks both
     * fields. An entry without a zipId clears the city and puts the state back at position 0. The
     * spinner listener calls it only after isLoaded is true.
     */
    private void CityState_OnAfterChange()
    {
        cityEditText.setEnabled(false);
        stateSpinner.setEnabled(false);

        Object selectedItem = this.cityStateSpinner.getSelectedItem();

        ZipCodeLookUpInfo zipCodeLookUpInfo = ((ZipCodeLookUpInfo) selectedItem);

        if (zipCodeLookUpInfo != null && zipCodeLookUpInfo.zipId != null)
        {
            cityEditText.getEditText().setText(zipCodeLookUpInfo.cityName);

            stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, zipCodeLookUpInfo.stateId));
        }
        else
        {
            cityEditText.getEditText().setText("");

            // This selects position 0 directly, whereas the other clears look up the index of the
            // entry with id 0.
            stateSpinner.setSelection(0);
        }
    }

    /**
     * Handles three cases. A country with an id enables the address fields and shows either the
     * city/state spinner (for Storage.usaCountryId) or the free city text. A country entry without
     * a referenceKey clears and disables every address field. A referenceKey with a null id
     * matches neither branch and changes nothing.
     */
    private void Country_OnAfterChange()
    {
        if (countrySpinner.getSelectedItem() != null && ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey != null && ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey.id != null)
        {
            address1EditText.setEnabled(true);
            address2EditText.setEnabled(true);
            cityEditText.setEnabled(true);
            stateSpinner.setEnabled(true);
            zipCodeEditText.setEnabled(true);
            zipCodeSearchButton.setEnabled(true);

            if (((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey.id == Storage.usaCountryId)
            {
                cityStateSpinner.setVisibility(View.VISIBLE);

                cityEditText.setVisibility(View.GONE);

                stateSpinner.setVisibility(View.GONE);

                //Search by zip code if it has any value
                zipCodeOnChange();
            }
            else
            {
                // For other countries only the free city text stays visible. Both spinners are
                // reset to position 0 so no stale city/state or state choice is saved.
                cityStateSpinner.setVisibility(View.GONE);

                stateSpinner.setVisibility(View.GONE);

                cityEditText.setVisibility(View.VISIBLE);

                cityStateSpinner.setSelection(0, false);

                stateSpinner.setSelection(0, false);
            }
        }
        else if (((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey == null)
        {
            // The watcher is detached while the zip is emptied, so clearing it does not run
            // zipCodeOnChange, and is attached again right after.
            zipCodeEditText.getEditText().removeTextChangedListener(zipCodeTextWatcher);

            address1EditText.getEditText().setText("");
            address2EditText.getEditText().setText("");

            cityEditText.getEditText().setText("");

            stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, 0), false);

            zipCodeEditText.getEditText().setText("");

            zipCodeEditText.getEditText().addTextChangedListener(zipCodeTextWatcher);

            address1EditText.setEnabled(false);
            address2EditText.setEnabled(false);
            cityEditText.setEnabled(false);
            stateSpinner.setEnabled(false);
            zipCodeEditText.setEnabled(false);
            zipCodeSearchButton.setEnabled(false);
        }
    }

    /**
     * cancelled is set before dismiss, so onDismiss sees it and skips the refresh message to the
     * caller.
     */
    private void cancelButton_onClick(View v)
    {
        cancelled = true;
        dismiss();
    }

    /**
     * Asks for confirmation in a custom dialog. On OK it sends the gathered model with status
     * DELETED through the same Save call that saving uses, and dismisses this fragment when a
     * non-null result comes back. No validation runs first, so field values are sent as they
     * stand.
     */
    private void deleteButton_onClick(View v)
    {
        if (isLoaded)
        {
            this.cancelled = false;

            if (getActivity() != null)
            {
                // The activity theme is switched before the Dialog is built from the activity
                // context, and switched to iconDialogTheme once the dialog is shown.
                getActivity().setTheme(android.R.style.Theme_Holo_Light_Dialog);
            }

            final Dialog iconDialog = new Dialog(getActivity());
            iconDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            iconDialog.setContentView(R.layout.icon_custom_alertbox);
            iconDialog.setCanceledOnTouchOutside(false);

            Vibrator vv = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // A short 25 millisecond vibration accompanies the confirmation prompt.
            vv.vibrate(25);

            TextView messageTextView = (TextView) iconDialog.findViewById(R.id.messageTextView);
            String message = "This record will be deleted from the system. Continue with delete?";
            messageTextView.setText(message);

            View button = iconDialog.findViewById(R.id.okButton);
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The form is gathered at the moment OK is pressed, so edits made while the
                    // prompt was open are included.
                    ContactInformationModel modelIn = gather();

                    if (modelIn != null)
                    {
                        modelIn.status = ObjectStatus.DELETED.value;
                        String json = JsonService.getInstance().toJson(modelIn);

                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

                        ContactInformationClient client = getContactInformationClient(json);

                        showProgress(true);

                        client.Save(modelIn.offenderCode, body).enqueue(new ErrorHandlingCallback<ContactInformationModelContainer>()
                        {
                            @Override
                            public void success(ContactInformationModelContainer result)
                            {
                                showProgress(false);

                                if (getActivity() != null && result != null)
                                {
                                    dismiss();
                                }
                            }
                        });
                    }

                    //Dismiss alert once user presses okay
                    iconDialog.dismiss();
                }
            });

            View closeButton = iconDialog.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    iconDialog.dismiss();
                }
            });

            iconDialog.show();

            if (getActivity() != null)
            {
                getActivity().setTheme(R.style.iconDialogTheme);
            }
        }
    }

    /**
     * Validation must pass before gather runs. On failure the dialog stays open with the alert
     * showing and nothing is sent.
     */
    private void saveButton_onClick(View v)
    {
        if (isLoaded)
        {
            this.cancelled = false;

            if (!validate())
            {
                return;
            }

            ContactInformationModel modelIn = gather();

            if (modelIn != null)
            {
                // Status ACTIVE marks a save; the delete path sends the same model type with
                // status DELETED.
                modelIn.status = ObjectStatus.ACTIVE.value;
                String json = JsonService.getInstance().toJson(modelIn);

                // The JSON is sent as the request body and is also handed to the client factory
                // through getContactInformationClient.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

                ContactInformationClient client = getContactInformationClient(json);

                showProgress(true);

                client.Save(modelIn.offenderCode, body).enqueue(new ErrorHandlingCallback<ContactInformationModelContainer>()
                {
                    @Override
                    public void success(ContactInformationModelContainer result)
                    {
                        showProgress(false);

                        // Dismisses only on a non-null result while the activity is still
                        // attached. Otherwise the form stays open with its values, and isLoaded
                        // remains true, so Save can be pressed again.
                        if (getActivity() != null && result != null)
                        {
                            dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * Copies a loaded model into the widgets. refreshScreen calls it for an existing record after
     * the spinners are filled, because each selection looks up an index inside those lists. The
     * country, city/state and zip listeners are attached only after this returns.
     */
    private void scatter(ContactInformationModel model)
    {
        contactOffenderCodeEditText.getOffenderBox().setText(model.contactOffenderCode);
        firstNameEditText.getEditText().setText(model.firstName);
        middleNameEditText.getEditText().setText(model.middleName);
        lastNameEditText.getEditText().setText(model.lastName);
        suffixEditText.getEditText().setText(model.suffix);
        socialSecurityNumberEditText.getEditText().setText(model.socialSecurityNumber);
        relationshipSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(relationshipSpinner, model.relationshipReferenceKey));
        otherParentSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(otherParentSpinner, model.otherParentReferenceKey));

        if (contactInformationId == 0)
        {
            countrySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(countrySpinner, Storage.usaCountryId), false);
        }
        else
        {
            // For a loaded record Country_OnAfterChange is called directly, because the country
            // listener is not attached yet. It runs before the model's zip is written below, so
            // its zipCodeOnChange call sees the zip field as it was before and starts no lookup
            // for this record.
            countrySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(countrySpinner, model.countryReferenceKey), false);

            Country_OnAfterChange();
        }

        if (contactInformationId == 0)
        {
            stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, Storage.iowaStateId), false);
        }
        else
        {
            stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, model.stateReferenceKey), false);
        }

        // For a saved city, the city/state entry matching that city and state id is selected. A
        // record saved with the blank state entry comes back without a stateReferenceKey.
        String city = model.city;
        if (city != null && model.stateReferenceKey != null)
        {
            Integer stateId = model.stateReferenceKey.id;
            if (stateId != null && stateId != null)
            {
                cityStateSpinner.setSelection(spinnerService.getZipCodeLookUpInfoSpinnerIndex(cityStateSpinner, city, stateId));
            }
        }

        address1EditText.getEditText().setText(model.address1);
        address2EditText.getEditText().setText(model.address2);
        // The city text is written after the city/state selection. Since the city/state listener
        // is not attached yet, the text comes from the model rather than from the selected entry.
        cityEditText.getEditText().setText(model.city);
        zipCodeEditText.getEditText().setText(model.zipCode);
        genderSpinner.setSelection(spinnerService.getDomainValueStringAndDescriptionSpinnerIndex(genderSpinner, model.sex));
        birthDateEditText.getDateEditText().setText(formatService.formatDate(model.birthDate));
        psiBirthDateEditText.getEditText().setText(model.psiBirthDate);

        faxPhoneBox.setPhoneNumber(model.faxNoBasic, model.faxNoInternational);
        faxPhoneBox.getExtensionEditText().setValue(model.faxNoExt);

        residencePhoneBox.setPhoneNumber(model.residencePhoneNoBasic, model.residencePhoneNoInternational);
        residencePhoneBox.getExtensionEditText().setValue(model.residencePhoneNoExt);

        businessPhoneBox.setPhoneNumber(model.businessPhoneNoBasic, model.businessPhoneNoInternational);
        businessPhoneBox.getExtensionEditText().setValue(model.businessPhoneNoExt);

        cellularPhoneBox.setPhoneNumber(model.cellularPhoneNoBasic, model.cellularPhoneNoInternational);
        cellularPhoneBox.getExtensionEditText().setValue(model.cellularPhoneNoExt);

        pagerPhoneBox.setPhoneNumber(model.pagerNoBasic, model.pagerNoInternational);
        pagerPhoneBox.getExtensionEditText().setValue(model.pagerNoExt);

        messagesOnlyPhoneBox.setPhoneNumber(model.messagesOnlyPhoneNoBasic, model.messagesOnlyPhoneNoInternational);
        messagesOnlyPhoneBox.getExtensionEditText().setValue(model.messagesOnlyPhoneNoExt);

        // Boolean.TRUE.equals treats a null flag from the server as unchecked.
        substituteParentCheckBox.setChecked(Boolean.TRUE.equals(model.substituteParent));
        emergencyContactCheckBox.setChecked(Boolean.TRUE.equals(model.emergencyContact));
        primaryContactCheckBox.setChecked(Boolean.TRUE.equals(model.primaryEmergencyContact));

        // When some primary emergency contact exists, the box is editable only if this record is
        // that primary; otherwise it is disabled with the "(already exists)" caption. When none
        // exists, the box is editable only while the emergency box is checked.
        if (primaryEmergencyContactExists)
        {
            if (model.primaryEmergencyContact == null || !model.primaryEmergencyContact)
            {
                primaryContactCheckBox.setEnabled(false);

                primaryContactCheckBox.setLabelCaption("Primary Emgcy Contact (already exists)");
            }
            else
            {
                primaryContactCheckBox.setEnabled(true);
                primaryContactCheckBox.setLabelCaption("Primary Emgcy Contact");
            }
        }
        else
        {
            if(!emergencyContactCheckBox.isChecked())
            {
                primaryContactCheckBox.setEnabled(false);
            }
            else
            {
                primaryContactCheckBox.setEnabled(true);
            }

            primaryContactCheckBox.setLabelCaption("Primary Emgcy Contact");
        }
        dependantCheckBox.setChecked(Boolean.TRUE.equals(model.dependant));
        custodyCheckBox.setChecked(Boolean.TRUE.equals(model.custody));
        childInvestigationOccurrenceCheckBox.setChecked(Boolean.TRUE.equals(model.childInvestigationOccurence));
        abuseIssuesCheckBox.setChecked(Boolean.TRUE.equals(model.abuseIssues));
        accompliceCheckBox.setChecked(Boolean.TRUE.equals(model.accomplice));
        visitingListCheckBox.setChecked(Boolean.TRUE.equals(model.visitingList));
        maritalStatusSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(maritalStatusSpinner, model.maritalStatusReferenceKey));
        marriageDateEditText.getDateEditText().setText(formatService.formatDate(model.marriageDate));
        pSIMarriageDateEditText.getEditText().setText(model.psiMarriageDate);
        marriageEndDateEditText.getDateEditText().setText(formatService.formatDate(model.marriageEndDate));
        pSIMarriageEndDateEditText.getEditText().setText(model.psiMarriageEndDate);
        marriageEndReasonEditText.getEditText().setText(model.marriageEndReason);
        esHighestGradeCompletedSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(esHighestGradeCompletedSpinner, model.esHighestGradeCompletedReferenceKey));
        employerEditText.getEditText().setText(model.employer);
        occupationEditText.getEditText().setText(model.occupation);
        deceasedDateEditText.getDateEditText().setText(formatService.formatDate(model.deceasedDate));
        pSIDeceasedDateEditText.getEditText().setText(model.psiDeceasedDate);
        deceasedCauseEditText.getEditText().setText(model.deceasedCause);
        levelOfVerificationSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(levelOfVerificationSpinner, model.lovReferenceKey));
        commentsEditText.getEditText().setText(model.comments);
        pSICommentsEditText.getEditText().setText(model.psiComment);

        // The enteredBy value is styled as a hyperlink only when present. A click on it reaches
        // enteredBy_onClick through onClick.
        AuditInformationModel auditInformationModel = model.auditInformation;
        if (auditInformationModel != null)
        {
            enteredByTextView.setValue(auditInformationModel.enteredBy);
            if (model.auditInformation.enteredBy != null)
            {
                FormatService.makeTextViewHyperlink(this.enteredByTextView);
            }
            enteredDateTextView.setValue(formatService.formatDateTime(model.auditInformation.enteredDate));
        }
    }

    // Manage the zip code search pop up box - need to link to the correct zip code search screen parameters (text fields).
    private void zipCodeSearchButton_onClick(final IconEditText zipCodeEditText, final IconEditText cityEditText, final IconSpinner stateSpinner)
    {
        // Any dialog already tagged zipCodeSearch is removed in the same transaction, so only one
        // search dialog is shown at a time. Adding the transaction to the back stack lets the back
        // key undo it.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment prior = fragmentManager.findFragmentByTag("zipCodeSearch");

        if (prior != null)
        {
            fragmentTransaction.remove(prior);
        }

        fragmentTransaction.addToBackStack(null);

        // Create and show the dialog.
        final ZipCodeSearchFragment newFragment = new ZipCodeSearchFragment();

        // The search fragment is given the zip, city and state widgets themselves, not their
        // current values.
        newFragment.initialize(zipCodeEditText, cityEditText, stateSpinner).show(fragmentTransaction, "zipCodeSearch");
    }

    /**
     * Builds a new client for each request against the root URL, with the JSON body passed to the
     * factory (null for Load). Both the interceptor and the context use getActivity(), so this
     * must run while the fragment is attached.
     */
    private ContactInformationClient getContactInformationClient(String json)
    {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .body(json)
                .build().create(ContactInformationClient.class);
    }

    /**
     * Same construction as the contact client, without a body, for the zip lookup in
     * zipCodeOnChange.
     */
    private ZipCodeSearchClient getZipCodeSearchClient()
    {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .build().create(ZipCodeSearchClient.class);
    }

    /**
     * Inflates the layout, binds every widget and wires the click listeners. Filling the form
     * waits for onViewCreated, which calls refreshScreen. cancelled is reset here so a newly
     * created view starts out not cancelled. Without a selected offender the screen is closed
     * instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogFragmentStyle);

        cancelled = false;

        View v = inflater.inflate(R.layout.coreoffenderinfo_contactinformation_addedit, container, false);

        disableBackButton(v);

        // These listeners are attached before the field references are bound. The handlers read
        // the fields only when a click happens, by which time binding is complete.
        v.findViewById(R.id.emergencyContactCheckBox).setOnClickListener(this);
        v.findViewById(R.id.offenderImageButton).setOnClickListener(this);
        v.findViewById(R.id.enteredByTextView).setOnClickListener(this);

        RelativeLayout rootSection = (RelativeLayout) v.findViewById(R.id.rootSection);
        contactOffenderCodeEditText = (IconOffenderBox)v.findViewById(R.id.contactOffenderCodeEditText);
        firstNameEditText = (IconEditText)v.findViewById(R.id.firstNameEditText);
        middleNameEditText = (IconEditText)v.findViewById(R.id.middleNameEditText);
        lastNameEditText = (IconEditText)v.findViewById(R.id.lastNameEditText);
        suffixEditText = (IconEditText)v.findViewById(R.id.suffixEditText);
        socialSecurityNumberEditText = (IconEditText)v.findViewById(R.id.socialSecurityNumberEditText);
        relationshipSpinner = (IconSpinner)v.findViewById(R.id.relationshipSpinner);
        otherParentSpinner = (IconSpinner)v.findViewById(R.id.otherParentSpinner);
        countrySpinner = (IconSpinner) v.findViewById(R.id.countrySpinner);
        address1EditText = (IconEditText)v.findViewById(R.id.address1EditText);
        address2EditText = (IconEditText)v.findViewById(R.id.address2EditText);
        cityStateSpinner = (IconSpinner) v.findViewById(R.id.cityStateSpinner);
        cityEditText = (IconEditText)v.findViewById(R.id.cityEditText);
        stateSpinner = (IconSpinner) v.findViewById(R.id.stateSpinner);
        zipCodeEditText = (IconEditText)v.findViewById(R.id.zipCodeEditText);
        genderSpinner = (IconSpinner)v.findViewById(R.id.genderSpinner);
        birthDateEditText = (IconDateBox)v.findViewById(R.id.birthDateEditText);
        psiBirthDateEditText = (IconEditText)v.findViewById(R.id.psiBirthDateEditText);
        faxPhoneBox = (IconPhoneBox)v.findViewById(R.id.faxPhoneBox);
        residencePhoneBox = (IconPhoneBox)v.findViewById(R.id.residencePhoneBox);
        businessPhoneBox = (IconPhoneBox)v.findViewById(R.id.businessPhoneBox);
        cellularPhoneBox = (IconPhoneBox)v.findViewById(R.id.cellularPhoneBox);
        pagerPhoneBox = (IconPhoneBox)v.findViewById(R.id.pagerPhoneBox);
        messagesOnlyPhoneBox = (IconPhoneBox)v.findViewById(R.id.messagesOnlyPhoneBox);
        substituteParentCheckBox = (IconCheckBox)v.findViewById(R.id.substituteParentCheckBox);
        emergencyContactCheckBox = (IconCheckBox)v.findViewById(R.id.emergencyContactCheckBox);
        primaryContactCheckBox = (IconCheckBox)v.findViewById(R.id.primaryContactCheckBox);
        dependantCheckBox = (IconCheckBox)v.findViewById(R.id.dependantCheckBox);
        custodyCheckBox = (IconCheckBox)v.findViewById(R.id.custodyCheckBox);
        childInvestigationOccurrenceCheckBox = (IconCheckBox)v.findViewById(R.id.childInvestigationOccurrenceCheckBox);
        abuseIssuesCheckBox = (IconCheckBox)v.findViewById(R.id.abuseIssuesCheckBox);
        accompliceCheckBox = (IconCheckBox)v.findViewById(R.id.accompliceCheckBox);
        visitingListCheckBox = (IconCheckBox)v.findViewById(R.id.visitingListCheckBox);
        maritalStatusSpinner = (IconSpinner)v.findViewById(R.id.maritalStatusSpinner);
        marriageDateEditText = (IconDateBox)v.findViewById(R.id.marriageDateEditText);
        pSIMarriageDateEditText = (IconEditText)v.findViewById(R.id.pSIMarriageDateEditText);
        marriageEndDateEditText = (IconDateBox)v.findViewById(R.id.marriageEndDateEditText);
        pSIMarriageEndDateEditText = (IconEditText)v.findViewById(R.id.pSIMarriageEndDateEditText);
        marriageEndReasonEditText = (IconEditText)v.findViewById(R.id.marriageEndReasonEditText);
        esHighestGradeCompletedSpinner = (IconSpinner)v.findViewById(R.id.esHighestGradeCompletedSpinner);
        employerEditText = (IconEditText)v.findViewById(R.id.employerEditText);
        occupationEditText = (IconEditText)v.findViewById(R.id.occupationEditText);
        deceasedDateEditText = (IconDateBox)v.findViewById(R.id.deceasedDateEditText);
        pSIDeceasedDateEditText = (IconEditText)v.findViewById(R.id.pSIDeceasedDateEditText);
        deceasedCauseEditText = (IconEditText)v.findViewById(R.id.deceasedCauseEditText);
        levelOfVerificationSpinner = (IconSpinner)v.findViewById(R.id.levelOfVerificationSpinner);
        commentsEditText = (IconEditText)v.findViewById(R.id.commentsEditText);
        pSICommentsEditText = (IconEditText)v.findViewById(R.id.pSICommentsEditText);

        enteredByTextView = (IconTextView)v.findViewById(R.id.enteredByTextView);
        enteredDateTextView = (IconTextView)v.findViewById(R.id.enteredDateTextView);

        TextView mainHeaderTextView = ((TextView)v.findViewById(R.id.headerTextView));
        this.addEditSection = (ScrollView)v.findViewById(R.id.addEditSection);
        this.deleteButton = (Button)v.findViewById(R.id.deleteButton);
        Button saveButton = (Button)v.findViewById(R.id.saveButton);
        Button cancelButton = (Button)v.findViewById(R.id.cancelButton);
        // The search button belongs to the zip field widget, and onClick recognises it by
        // R.id.searchButton.
        this.zipCodeSearchButton = zipCodeEditText.getSearchButton();

        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        zipCodeSearchButton.setOnClickListener(this);

        TextView offenderNumberHeaderTextView = ((TextView)v.findViewById(R.id.offenderNumberHeaderTextView));
        TextView offenderNameHeaderTextView = ((TextView)v.findViewById(R.id.offenderNameHeaderTextView));

        // Only edits change the header text; a new record keeps the title set in the layout.
        if (contactInformationId > 0) {
            mainHeaderTextView.setText("Contacts - Edit");
        }

        SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();

        if (selectedOffenderInformation != null) {
            // The offender code is wrapped in bold tags and rendered with Html.fromHtml. The name
            // is also passed through fromHtml, so any markup in it is rendered rather than shown
            // as text.
            offenderNumberHeaderTextView.setText(Html.fromHtml("<b>" + selectedOffenderInformation.offenderCode + "</b>"));
            offenderNameHeaderTextView.setText(Html.fromHtml(selectedOffenderInformation.name));
            utilityService.toggleOffenderAlerts(selectedOffenderInformation, v);
        } else {closeScreen(); }

        return v;
    }

    /**
     * The load starts only after the view exists, because the load callback writes into widgets
     * that onCreateView bound.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState); // must be before anything else in here.
        refreshScreen();
    }

    /**
     * Loads data only once. When contactInformationModel is already set, it shows an alert instead
     * of requesting again. The code after the enqueue runs at once, before the reply arrives.
     */
    @Override
    public void refreshScreen()
    {
        if (getActivity() != null)
        {
            if (contactInformationModel == null)
            {
                ContactInformationClient client = getContactInformationClient(null);

                showProgress(true);

                client.Load(offenderCode, contactInformationId).enqueue(new ErrorHandlingCallback<ContactInformationModelContainer>()
                {
                    @Override
                    public void success(ContactInformationModelContainer result)
                    {
                        showProgress(false);

                        if (getActivity() != null && result != null)
                        {
                            // The primary box starts disabled in both branches, with only the
                            // caption differing. scatter for a loaded record, or a later click on
                            // the emergency box, can enable it.
                            primaryEmergencyContactExists = result.primaryEmergencyContactExists;

                            if (primaryEmergencyContactExists)
                            {
                                primaryContactCheckBox.setEnabled(false);
                                primaryContactCheckBox.setLabelCaption("Primary Emgcy Contact (already exists)");
                            }
                            else
                            {
                                primaryContactCheckBox.setEnabled(false);
                                primaryContactCheckBox.setLabelCaption("Primary Emgcy Contact");
                            }

                            // The lists are filled before scatter and before the default
                            // selections, since both select by looking up ids within these lists.
                            spinnerService.fillDomainReferenceSpinner(relationshipSpinner, result.relationships);
                            spinnerService.fillDomainReferenceSpinner(otherParentSpinner, result.otherParents);
                            spinnerService.fillDomainReferenceSpinner(stateSpinner, result.states);
                            spinnerService.fillDomainReferenceSpinner(countrySpinner, result.countryList);
                            spinnerService.fillDomainValueStringAndDescriptionSpinner(genderSpinner, result.genderList, false);
                            spinnerService.fillDomainReferenceSpinner(maritalStatusSpinner, result.maritalStatusList);
                            spinnerService.fillDomainReferenceSpinner(levelOfVerificationSpinner, result.lovList);
                            spinnerService.fillDomainReferenceSpinner(esHighestGradeCompletedSpinner, result.esHighestGradeCompletedList);
                            spinnerService.fillZipCodeLookUpInfo(cityStateSpinner, result.zipCodeSearchList);

                            // A two-entry list from the load is treated like a lookup with one
                            // match, and the city/state spinner is locked.
                            if (result.zipCodeSearchList != null && result.zipCodeSearchList.size() == 2)
                            {
                                cityStateSpinner.setEnabled(false);
                            }

                            if ((contactInformationId != 0))
                            {
                                contactInformationModel = result.model;

                                scatter(result.model);
                            }
                            else
                            {
                                // Clear out the model and create one for the user
                                contactInformationModel = new ContactInformationModel();

                                countrySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(countrySpinner, Storage.usaCountryId), false);

                                stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, Storage.iowaStateId), false);
                            }

                            // Attached only after the initial selections are made, so a user
                            // change of country later runs Country_OnAfterChange.
                            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                            {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                {
                                    Country_OnAfterChange();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent)
                                {
                                }
                            });

                            cityStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                            {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                {
                                    // Guarded by isLoaded(), so CityState_OnAfterChange runs only
                                    // after the load has completed and the form is filled.
                                    if (isLoaded())
                                    {
                                        CityState_OnAfterChange();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent)
                                {
                                }
                            });

                            // Removing the watcher before adding it keeps it registered exactly
                            // once. That holds even if Country_OnAfterChange already attached it
                            // during scatter, or if this callback runs more than once.
                            zipCodeEditText.getEditText().removeTextChangedListener(zipCodeTextWatcher);
                            zipCodeEditText.getEditText().addTextChangedListener(zipCodeTextWatcher);

                            // Lock city and state when a complete zip code is already present for country 1153
                            String zip = zipCodeEditText.getEditText().getText().toString();
                            // For example, a loaded zip of "12345-6789" (length 10) with the
                            // Storage.usaCountryId country locks city and state. A partial zip
                            // leaves them editable. Unlike zipCodeOnChange, this check does not
                            // treat "12345-" as complete.
                            Integer countryId = -1;

                            if (zip.length() == 5 || zip.length() == 10)
                            {
                                if (countrySpinner.getSelectedItem() != null)
                                {
                                    CurrentOnlyReferenceKey country = ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey;
                                    if (country != null)
                                    {
                                        countryId = country.id;
                                    }
                                }

                                if (!zipCodeEditText.getEditText().getText().toString().equals("") && countryId.equals(Storage.usaCountryId))
                                {
                                    stateSpinner.setEnabled(false);
                                    cityEditText.setEnabled(false);
                                }
                            }

                            // For a loaded country other than Storage.usaCountryId, the state
                            // spinner is hidden and reset to position 0, matching what
                            // Country_OnAfterChange does for such countries.
                            if (countrySpinner.getSelectedItem() != null && ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey != null && ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey.id != null && ((DomainReferenceModel) countrySpinner.getSelectedItem()).referenceKey.id != Storage.usaCountryId)
                            {
                                stateSpinner.setVisibility(View.GONE);
                                stateSpinner.setSelection(0, false);
                            }

                            // Set last, so save, delete and the city/state listener become active
                            // only once every list, selection and listener is in place.
                            isLoaded = true;
                            initialLoad = false;

                            //Set focus to first field
                            contactOffenderCodeEditText.requestFocus();
                        }
                    }
                });

                // This runs as soon as the request is queued, so a new record has delete disabled
                // and the audit fields hidden before the reply arrives.
                if (contactInformationId <= 0)
                {
                    deleteButton.setEnabled(false);
                    enteredByTextView.setVisibility(View.GONE);
                    enteredDateTextView.setVisibility(View.GONE);
                }
            }
            else
            {
                // Reached when refreshScreen is called again after the model was already loaded.
                showCustomAlert(getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it.");
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cancelButton:
            {
                cancelButton_onClick(v);
                break;
            }
            case R.id.emergencyContactCheckBox:
            {
                // Unchecking the emergency box, or any click while primaryEmergencyContactExists
                // is true, disables and unchecks the primary box. Only checking the emergency box
                // when no primary exists enables it, with the plain caption.
                if(!emergencyContactCheckBox.isChecked() || primaryEmergencyContactExists)
                {
                    primaryContactCheckBox.setEnabled(false);
                    primaryContactCheckBox.setChecked(false);
                }
                else
                {
                    if(emergencyContactCheckBox.isChecked())
                    {
                        primaryContactCheckBox.setEnabled(true);
                    }
                    else
                    {
                        primaryContactCheckBox.setEnabled(false);
                        primaryContactCheckBox.setChecked(false);
                    }
                    primaryContactCheckBox.setLabelCaption("Primary Emgcy Contact");
                }
                break;
            }
            case R.id.offenderImageButton:
            {
                // The base class handler receives isLoaded, so it knows whether the form has
                // finished loading.
                offenderImageButton_onClick(isLoaded, null);
                break;
            }
            case R.id.enteredByTextView:
            {
                // Skipped for a new record, whose model has no audit information.
                if (contactInformationModel != null && contactInformationModel.auditInformation != null)
                {
                    enteredBy_onClick(contactInformationModel.auditInformation.enteredBy, isLoaded);
                }
                break;
            }
            case R.id.saveButton:
            {
                saveButton_onClick(v);
                break;
            }
            case R.id.deleteButton:
            {
                deleteButton_onClick(v);
                break;
            }
            // The zip search button is passed the zip, city and state widgets that the search
            // dialog is linked to.
            case R.id.searchButton:
            {
                zipCodeSearchButton_onClick(this.zipCodeEditText, this.cityEditText, this.stateSpinner);
                break;
            }
        }
    }
}
