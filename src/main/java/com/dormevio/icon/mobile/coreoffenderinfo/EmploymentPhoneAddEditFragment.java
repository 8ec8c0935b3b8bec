/*
 * Shows a dialog for adding, editing or deleting one phone number on an offender's employment
 * record. The caller passes the parent handler, ids and list position through initialize and then
 * shows the dialog. Once the view exists, refreshScreen loads the record and both dropdown lists,
 * fills the spinners, then either scatters the record or starts a blank one, and only then sets
 * isLoaded. Save and delete both gather the form into that same model, set its status and post it
 * as JSON to the one Save endpoint. Every dismissal except the cancel button tells the parent
 * handler, if one was given, to refresh.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.ValidateService;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconPhoneBox;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class EmploymentPhoneAddEditFragment extends DialogFragmentBase implements View.OnClickListener {

    private static final FormatService formatService = new FormatService();
    private static final ValidateService validateService = new ValidateService();
    /**
     * Parent screen's handler, set only through initialize; when null, dismissing the dialog sends
     * no refresh message.
     */
    private Handler handler;
    private int parentPosition;

    /**
     * Null until the load succeeds, then either the server's record or a blank one; gather writes
     * the form into this same instance.
     */
    private EmploymentPhoneModel employmentPhoneModel;
    private String offenderCode;
    /**
     * Zero means a new phone: Load is still called to get the dropdown lists, but the returned
     * record is ignored.
     */
    private int employmentPhoneId;
    /**
     * Copied into the model on every gather, so it overrides whatever key the server sent back.
     */
    private ReferenceKey employmentInformationReferenceKey;
    private IconSpinner phoneTypeSpinner;
    private IconPhoneBox phoneNumberPhoneBox;
    private IconSpinner phoneLevelOfVerificationSpinner;
    private IconEditText phoneCommentsEditText;
    private IconTextView enteredByTextView;
    private IconTextView enteredDateTextView;
    private ScrollView addEditSection;

    /**
     * Set true only by the cancel button; while true, onDismiss skips the parent refresh.
     */
    private Boolean cancelled = false;
    /**
     * Gate for save and delete, raised only after the record and both spinner lists have arrived,
     * or through setLoaded.
     */
    private boolean isLoaded = false;

    /**
     * Copies the current form into the held model rather than a new object and returns it, or
     * returns null before loading has finished. Both spinners must already hold
     * DomainReferenceModel items, since each selection is cast to that type to read its key.
     */
    private EmploymentPhoneModel gather() {

        EmploymentPhoneModel model = employmentPhoneModel;
        if (model == null)
            return null;
        // A record without a reference key has not been saved yet, so it takes its offender code
        // from the currently selected offender; saved records keep the code they were loaded with.
        if (model.referenceKey == null) {
            final SelectedOffenderInformation offenderInformation = utilityService.getSelectedOffenderInformation();
            if (offenderInformation != null)
                model.offenderCode = offenderInformation.offenderCode;
        }
        model.employmentInformationReferenceKey = employmentInformationReferenceKey;
        model.phoneTypeReferenceKey = ((DomainReferenceModel) phoneTypeSpinner.getSelectedItem()).referenceKey;
        // The number is kept both as separate parts (basic digits, extension, international flag)
        // and as one string formatted from the whole phone box, set just below.
        model.phoneNoBasic = formatService.formatPhoneNumberBasic(phoneNumberPhoneBox.getPhoneNumber());
        model.phoneNoExt = formatService.formatPhoneNumberExtension(phoneNumberPhoneBox.getPhoneNumberExtension());
        model.phoneNoInternational = phoneNumberPhoneBox.getInternationalCheckBox().isChecked();
        model.phoneNumber = formatService.formatPhoneNumber(phoneNumberPhoneBox);
        model.lovReferenceKey = ((DomainReferenceModel) phoneLevelOfVerificationSpinner.getSelectedItem()).referenceKey;
        model.comments = phoneCommentsEditText.getEditText().getText().toString();
        return model;
	}

	/**
	 * Runs from the phone type spinner's selection listener; an empty spinner or an item without a
	 * key counts as no match, so the call button stays visible.
	 */
	private void PhoneType_OnAfterChange() {
        //Show the 'call' button unless phone type 1000 is selected
		if (phoneTypeSpinner.getSelectedItem() == null || ((DomainReferenceModel) phoneTypeSpinner.getSelectedItem()).referenceKey == null || ((DomainReferenceModel) phoneTypeSpinner.getSelectedItem()).referenceKey.id != 1000)
            phoneNumberPhoneBox.getCallButton().setVisibility(View.VISIBLE);
		else
            phoneNumberPhoneBox.getCallButton().setVisibility(View.GONE);
	}
	
    /**
     * Flags the dismissal as a cancel so onDismiss does not ask the parent to refresh.
     */
    private void cancelButton_onClick(View v) {
        cancelled = true;
        dismiss();
    }

    /**
     * Asks for confirmation in a custom alert dialog; only its OK button sends the delete, which
     * is the gathered model with DELETED status posted to the same Save endpoint as an edit.
     */
    private void deleteButton_onClick(View v) {

        if (isLoaded) {
            cancelled = false;
            // Set theme to light otherwise dialog will be dark
            if (getActivity() != null)
                getActivity().setTheme(android.R.style.Theme_Holo_Light_Dialog);

            // Built between the two theme changes so it is created under the light dialog theme;
            // the dialog style is put back after show.
            final Dialog iconDialog = new Dialog(getActivity());
            iconDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            iconDialog.setContentView(R.layout.icon_custom_alertbox);
            iconDialog.setCanceledOnTouchOutside(false);

            // Add vibration
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(25);

            // Set the message
            ((TextView) iconDialog.findViewById(R.id.messageTextView)).setText(R.string.delete_confirmation);

            View iconDialogOkButton = iconDialog.findViewById(R.id.okButton);
            iconDialogOkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showProgress(true);
                    dismissKeyboard();

                    // Gather up values
                    EmploymentPhoneModel model = gather();

                    // Mark for deletion
                    model.status = ObjectStatus.DELETED.value;

                    // Load json text
                    String json = JsonService.getInstance().toJson(model);

                    // Create request body with json text
                    RequestBody body = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), json);

                    // Create the client because now we have the json
                    EmploymentPhoneClient client = getEmploymentPhoneClient(json);

                    // A non-null response dismisses the fragment, and because cancelled was reset
                    // above, onDismiss then asks the parent to refresh.
                    client.Save(model.offenderCode, body).enqueue(new ErrorHandlingCallback<EmploymentPhoneModelContainer>() {
                        @Override
                        public void success(EmploymentPhoneModelContainer container) {
                            showProgress(false);
                            if (getActivity()==null || container == null) return;

                            dismiss();
                        }
                    });
                    iconDialog.dismiss();
                }
            });

            View closeButton = iconDialog.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    iconDialog.dismiss();
                }
            });

            iconDialog.show();

            // Now set dialog theme back to dark
            if (getActivity() != null)
                getActivity().setTheme(R.style.iconDialogTheme);
        }
    }

    /**
     * Builds a new client on every call from the configured root URL and the current activity;
     * callers pass the JSON they are about to send, or null for the Load request, which has no
     * body.
     */
    private EmploymentPhoneClient getEmploymentPhoneClient(String json) {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .body(json)
                .build()
                .create(EmploymentPhoneClient.class);
    }

    /**
     * Validation runs before any progress display or network call, so a failed check leaves the
     * form open with its alert. The model is then posted with ACTIVE status, for new and existing
     * phones alike.
     */
    private void saveButton_onClick(View v) {

        if (isLoaded) {
            cancelled = false;
            if (!validate()) return;
            showProgress(true);
            dismissKeyboard();

            // Gather up values
            EmploymentPhoneModel model = gather();

            // Mark as active
            model.status = ObjectStatus.ACTIVE.value;

            // Load json text
            String json = JsonService.getInstance().toJson(model);

            // Create request body with json text
            RequestBody body = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), json);

            // Create the client because now we have the json
            EmploymentPhoneClient client = getEmploymentPhoneClient(json);

            client.Save(model.offenderCode, body).enqueue(new ErrorHandlingCallback<EmploymentPhoneModelContainer>() {

                @Override
                public void success(EmploymentPhoneModelContainer container) {
                    showProgress(false);
                    // If the activity is gone or the response is empty, the dialog is left open
                    // rather than dismissed.
                    if (getActivity() == null || container == null)
                        return;

                    dismiss();
                }
            });
        }
    }

    /**
     * Reverse of gather: writes a loaded model into the form. Spinner indexes are looked up among
     * the items already in each spinner, so the lists must be filled first, and
     * model.auditInformation must be non-null.
     */
    private void scatter(EmploymentPhoneModel model) {
        phoneTypeSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(phoneTypeSpinner, model.phoneTypeReferenceKey));
        // The phone box is set only when at least one part of the number is present, so a record
        // with none leaves the box as laid out.
        if (model.phoneNoBasic != null || model.phoneNoExt != null || model.phoneNoInternational != null) {
            phoneNumberPhoneBox.setPhoneNumber(model.phoneNoBasic, model.phoneNoInternational);
            phoneNumberPhoneBox.getExtensionEditText().setValue(model.phoneNoExt);
        }
        phoneLevelOfVerificationSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(phoneLevelOfVerificationSpinner, model.lovReferenceKey));
        phoneCommentsEditText.getEditText().setText(model.comments);
        enteredByTextView.getValueTextView().setText(model.auditInformation.enteredBy);
        if (model.auditInformation.enteredBy != null)
            FormatService.makeTextViewHyperlink(enteredByTextView);
        enteredDateTextView.getValueTextView().setText(formatService.formatDateTime(model.auditInformation.enteredDate));
    }

    /**
     * Clears earlier alerts, then checks every field in the scroll section; an empty message means
     * all passed, anything else is shown to the user and blocks the save.
     */
    private boolean validate() {

        // Clear alerts
        validateService.clearAlerts(addEditSection);

        // Check for ordinary field validation failure
        String validationMessage = ValidateService.validateFields(addEditSection);
        if (!validationMessage.equals("")) {
            showCustomAlert(getActivity(), validationMessage);
            return false;
        }

        // Return the success!
        return true;
    }

    /**
     * Must be called before the dialog is shown: onCreateView reads employmentPhoneId for the
     * header, and refreshScreen uses offenderCode and the id for the load. Returns this so the
     * call can be chained.
     */
    public EmploymentPhoneAddEditFragment initialize(Handler handler, String offenderCode, int employmentPhoneId, ReferenceKey employmentInformationReferenceKey, int parentPosition) {

        this.handler = handler;
        this.offenderCode = offenderCode;
        this.employmentPhoneId = employmentPhoneId;
        this.employmentInformationReferenceKey = employmentInformationReferenceKey;
        this.parentPosition = parentPosition;
        return this;
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Single click listener for every button and link on the form, routed by view id.
     */
    @Override
    public void onClick(View aView) {

        switch (aView.getId()) {
            case R.id.saveButton:
                saveButton_onClick(aView);
                break;

            case R.id.cancelButton:
                cancelButton_onClick(aView);
                break;

            case R.id.deleteButton:
                deleteButton_onClick(aView);
                break;

            case R.id.offenderImageButton:
                offenderImageButton_onClick(isLoaded, null);
                break;

            case R.id.enteredByTextView:
                enteredBy_onClick(employmentPhoneModel != null ? employmentPhoneModel.auditInformation.enteredBy : null, isLoaded);
                break;
        }
    }

    /**
     * Wires up the form and its header; the record itself is loaded later, from onViewCreated. If
     * no offender is selected, the screen is closed but the view is still returned.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setStyle(STYLE_NORMAL, R.style.dialogFragmentStyle);
        cancelled = false;

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.coreoffenderinfo_employmentphone_addedit, container, false);

        // Disable back buttons
        disableBackButton(view);

        // Assign onClick handler to offender picture
        view.findViewById(R.id.offenderImageButton).setOnClickListener(this);

        // Assign onClick handler to audit textviews
        view.findViewById(R.id.enteredByTextView).setOnClickListener(this);

        // Assign onClick handler to buttons
        Button deleteButton = (Button) view.findViewById(R.id.deleteButton);
        Button saveButton = (Button) view.findViewById(R.id.saveButton);
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Hang onto layout
        addEditSection = (ScrollView) view.findViewById(R.id.addEditSection);

        // Capture components
        TextView headerTextView = (TextView) view.findViewById(R.id.headerTextView);
        TextView offenderNumberHeaderTextView = (TextView) view.findViewById(R.id.offenderNumberHeaderTextView);
        TextView offenderNameHeaderTextView = (TextView) view.findViewById(R.id.offenderNameHeaderTextView);
        phoneTypeSpinner = (IconSpinner) view.findViewById(R.id.phoneTypeSpinner);
        phoneNumberPhoneBox = (IconPhoneBox) view.findViewById(R.id.phoneNumberPhoneBox);
        phoneLevelOfVerificationSpinner = (IconSpinner) view.findViewById(R.id.phoneLevelOfVerificationSpinner);
        phoneCommentsEditText = (IconEditText) view.findViewById(R.id.phoneCommentsEditText);
        enteredByTextView = (IconTextView) view.findViewById(R.id.enteredByTextView);
        enteredDateTextView = (IconTextView) view.findViewById(R.id.enteredDateTextView);
        Button doneButton = (Button) view.findViewById(R.id.saveButton);

        // Set listeners
        phoneTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> aAdapterView, View aView, int aPosition, long aId) {
                PhoneType_OnAfterChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> aAdapterView) {
            }
        });

        // Modify the screen based on whether this is an 'add' or 'edit'
        if (employmentPhoneId > 0) {
            headerTextView.setText("Employment Phones - Edit");
        } else {
            // New phone, so hide the audit info
            enteredByTextView.setVisibility(View.GONE);
            enteredDateTextView.setVisibility(View.GONE);
        }

        // Populate form title and offender information
        SelectedOffenderInformation selectedOffender = utilityService.getSelectedOffenderInformation();
        if (selectedOffender != null) {
            offenderNumberHeaderTextView.setText(Html.fromHtml("<b>" + selectedOffender.offenderCode + "</b>"));
            offenderNameHeaderTextView.setText(Html.fromHtml(selectedOffender.name));
            utilityService.toggleOffenderAlerts(selectedOffender, view);
        } else {
            // Redirect to previous screen
            closeScreen();
        }
        return view;
    }

    /**
     * Runs on every dismissal, including after a successful save or delete. Unless the cancel
     * button was used, the parent handler gets a message with obj "refresh" and arg1 set to
     * parentPosition.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (!cancelled) {
            // Send instructions to parent screen to refresh
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = "refresh";
                message.arg1 = parentPosition;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Loading starts only once the view exists, because the load callback fills the spinners and
     * form fields found in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshScreen();
    }

    /**
     * Loads at most once per dialog: with no model yet it requests the record for offenderCode and
     * employmentPhoneId, otherwise it shows an alert asking the user to reopen the screen.
     */
    @Override
    public void refreshScreen() {

        if (getActivity()!=null) {
            if (employmentPhoneModel == null) {
                EmploymentPhoneClient client = getEmploymentPhoneClient(null);
                client.Load(offenderCode, employmentPhoneId).enqueue(new ErrorHandlingCallback<EmploymentPhoneModelContainer>() {
                    @Override
                    public void success(EmploymentPhoneModelContainer container) {
                        if (getActivity()==null||container == null) return;

                        // Populate spinner with values
                        spinnerService.fillDomainReferenceSpinner(phoneTypeSpinner, container.phoneTypeList);
                        spinnerService.fillDomainReferenceSpinner(phoneLevelOfVerificationSpinner, container.lovList);

                        //If an ID was provided, assume edit
                        if (employmentPhoneId != 0) {
                            employmentPhoneModel = container.model;
                            scatter(container.model);
                        }
                        //No ID was provided, instantiate a new empty object to be used
                        else
                            employmentPhoneModel = new EmploymentPhoneModel();
                        // Set last, so save and delete cannot run before the spinners and model
                        // are in place.
                        isLoaded = true;
                    }
                });
            }
            else
                showCustomAlert(getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it.");
        }
    }

    @Override
    public void setLoaded(boolean loaded) {

        isLoaded = loaded;
    }
}
