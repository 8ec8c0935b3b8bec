/*
 * Dialog screen for adding, editing or deleting one phone number attached to an address of the
 * selected offender. The caller passes the handler, offender code, record id, address key and list
 * position through initialize before the dialog is shown. Once the view is bound, refreshScreen
 * loads the record and the phone-type and verification lists through AddressPhoneClient.Load,
 * fills both spinners, and then either scatters the loaded model into the widgets or starts a
 * blank model before marking the screen loaded. Save and delete act only after that: gather copies
 * the widgets back into the model, and the model is posted to the Save endpoint with an ACTIVE or
 * DELETED status. Unless the cancel button closed the dialog, dismissal sends a refresh message
 * with the list position to the parent handler.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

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

public class AddressPhoneAddEditFragment extends DialogFragmentBase implements View.OnClickListener {
    /**
     * Both helpers are static, so every instance of this dialog shares them.
     */
    private static FormatService formatService = new FormatService();
    private static ValidateService validateService = new ValidateService();
    /**
     * Stays null until the first load succeeds; refreshScreen relies on that null to decide
     * whether to fetch, and gather returns null while it is unset.
     */
    private AddressPhoneModel addressPhoneModel;
    private ScrollView addEditSection;
    /**
     * Record id for the Load call; onCreateView shows the edit header only when it is above zero,
     * while the load callback treats any non-zero value as an existing record.
     */
    private int addressPhoneId;
    /**
     * Position of the row in the parent list, returned unchanged in arg1 of the refresh message so
     * the parent knows which row to update.
     */
    private int parentPosition;
    /**
     * Set to true only by the cancel button, and reset by create, save and delete; onDismiss sends
     * no refresh message while it is true.
     */
    private Boolean cancelled = false;
    private Button deleteButton;
    private Button saveButton;
    private Button cancelButton;
    private IconTextView enteredByTextView;
    private IconTextView enteredDateTextView;

    private TextView headerTextView;
    private TextView offenderNumberHeaderTextView;
    private TextView offenderNameHeaderTextView;

    /**
     * Key of the owning address, written into the model on every gather so that a saved phone
     * stays linked to that address.
     */
    private ReferenceKey addressInformationReferenceKey;
    private IconSpinner phoneTypeSpinner;
    private IconPhoneBox phoneNumberPhoneBox;
    private IconSpinner phoneLevelOfVerificationSpinner;
    private IconEditText phoneCommentsEditText;
    /**
     * Used only for the Load path; Save takes its offender code from the gathered model instead.
     */
    private String offenderCode;

    private Handler handler;
    /**
     * Becomes true only in the successful load callback, and the save and delete handlers ignore
     * taps until then.
     */
    private boolean isLoaded = false;


    /**
     * Copies the widgets into the loaded model and returns that same instance, or null if nothing
     * has loaded or the fragment is detached. New records (no referenceKey yet) take their
     * offender code from the currently selected offender, while existing records keep the loaded
     * code. The casts rely on the spinners having been filled with DomainReferenceModel items in
     * refreshScreen.
     */
    private AddressPhoneModel gather() {
        if (addressPhoneModel != null && getActivity() != null) {
            if(addressPhoneModel.referenceKey == null)
            {
                SelectedOffenderInformation info = utilityService.getSelectedOffenderInformation();
                if(info  != null)
                    addressPhoneModel.offenderCode = info.offenderCode;
            }

            addressPhoneModel.addressInformationReferenceKey = addressInformationReferenceKey;
            addressPhoneModel.phoneTypeReferenceKey = ((DomainReferenceModel) phoneTypeSpinner.getSelectedItem()).referenceKey;
            addressPhoneModel.phoneNoBasic = formatService.formatPhoneNumberBasic(phoneNumberPhoneBox.getPhoneNumber());
            addressPhoneModel.phoneNoExt = formatService.formatPhoneNumberExtension(phoneNumberPhoneBox.getPhoneNumberExtension());
            addressPhoneModel.phoneNoInternational = phoneNumberPhoneBox.getInternationalCheckBox().isChecked();
            addressPhoneModel.phoneNumber = formatService.formatPhoneNumber(phoneNumberPhoneBox);
            addressPhoneModel.lovReferenceKey = ((DomainReferenceModel) phoneLevelOfVerificationSpinner.getSelectedItem()).referenceKey;
            addressPhoneModel.comments = phoneCommentsEditText.getEditText().getText().toString();

            return addressPhoneModel;
        } else {
            return null;
        }
    }


    //fired after phoneType spinner changes
    private void PhoneType_OnAfterChange()
    {
        //hide the call button for phone type 1000; the phone number is optional for phone type 1005
        if(phoneTypeSpinner.getSelectedItem() != null && (((DomainReferenceModel)phoneTypeSpinner.getSelectedItem()).referenceKey != null && ((DomainReferenceModel)phoneTypeSpinner.getSelectedItem()).referenceKey.id == 1000))
        {
            phoneNumberPhoneBox.getCallButton().setVisibility(View.GONE);
        }
        else
        {
            phoneNumberPhoneBox.getCallButton().setVisibility(View.VISIBLE);
        }

        // An empty spinner, or a selected item without a key, falls to the else branches, so the
        // number stays required and the call button stays visible.
        if(phoneTypeSpinner.getSelectedItem() != null && (((DomainReferenceModel)phoneTypeSpinner.getSelectedItem()).referenceKey != null && ((DomainReferenceModel)phoneTypeSpinner.getSelectedItem()).referenceKey.id == 1005))
            phoneNumberPhoneBox.setRequired(false);
        else
            phoneNumberPhoneBox.setRequired(true);



    }

    /**
     * Setting the flag before dismiss is what makes onDismiss skip the parent refresh.
     */
    private void cancelButton_onClick(View view) {
        cancelled = true;
        dismiss();
    }

    /**
     * Asks for confirmation in a custom dialog and, once confirmed, posts the record with a
     * DELETED status through the same Save call used for saving.
     */
    private void deleteButton_onClick(View view) {
        if (isLoaded) {
            cancelled = false;
            if(getActivity() != null)
                getActivity().setTheme(android.R.style.Theme_Holo_Light_Dialog);

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.icon_custom_alertbox);
            dialog.setCanceledOnTouchOutside(false);
            Vibrator vibrator = (Vibrator) this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // Short 25 ms vibration to accompany the confirmation prompt.
            vibrator.vibrate(25);
            TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
            messageTextView.setText("This record will be deleted from the system. Continue with delete?");

            dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress(true);
                    dismissKeyboard();

                    final AddressPhoneModel gatheredAddressPhoneModel = gather();

                    // Deletion is expressed through the status value on the same model and
                    // endpoint, not through a separate call.
                    gatheredAddressPhoneModel.status = ObjectStatus.DELETED.value;
                    String bodyData = JsonService.getInstance().toJson(gatheredAddressPhoneModel);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyData);
                    AddressPhoneClient service = getAddressPhoneClient(bodyData);
                    service.Save(gatheredAddressPhoneModel.offenderCode, body).enqueue(new ErrorHandlingCallback<AddressPhoneModelContainer>() {
                        @Override
                        public void success(final AddressPhoneModelContainer addressPhoneModelContainer) {
                            showProgress(false);
                            // Closes the screen only if it is still attached and a response body
                            // arrived; because cancelled was reset to false, onDismiss then asks
                            // the parent to refresh.
                            if (getActivity() != null && addressPhoneModelContainer != null) {
                                dismiss();
                            }
                        }
                    });

                    // The confirmation dialog closes as soon as the request is queued, without
                    // waiting for the response.
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            if(getActivity() != null)
                getActivity().setTheme(R.style.iconDialogTheme);
        }
    }

    /**
     * Builds a client against the root URL with an interceptor bound to the current activity;
     * bodyData is handed to the builder as well, and the load path passes null for it.
     */
    private AddressPhoneClient getAddressPhoneClient(final String bodyData) {
        return new ClientFactory.Builder().baseUrl(utilityService.getRootURL()).addSuccessInterceptor(new AndroidInterceptor(getActivity())).context(getActivity()).body(bodyData).build().create(AddressPhoneClient.class);
    }

    /**
     * Validation runs before anything else, so an invalid form shows its alert and sends no
     * request.
     */
    private void saveButton_onClick(final View view) {
        if (isLoaded) {
            cancelled = false;
            if (!validate()) {
                return;
            }

            showProgress(true);
            dismissKeyboard();

            final AddressPhoneModel gatheredAddressPhoneModel = gather();

            // Saving always posts an ACTIVE status, including for a record that was loaded with a
            // different status.
            gatheredAddressPhoneModel.status = ObjectStatus.ACTIVE.value;
            String bodyData = JsonService.getInstance().toJson(gatheredAddressPhoneModel);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyData);
            AddressPhoneClient service = getAddressPhoneClient(bodyData);
            service.Save(gatheredAddressPhoneModel.offenderCode, body).enqueue(new ErrorHandlingCallback<AddressPhoneModelContainer>() {
                @Override
                public void success(final AddressPhoneModelContainer addressPhoneModelContainer) {
                    showProgress(false);
                    if (getActivity() != null && addressPhoneModelContainer != null) {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Pushes a loaded model into the widgets; each spinner selection is found by matching the
     * model's reference key against the items filled just before this call.
     */
    private void scatter(final AddressPhoneModel loadedAddressPhoneModel) {
        phoneTypeSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(phoneTypeSpinner, loadedAddressPhoneModel.phoneTypeReferenceKey));

        // The phone box is touched only when at least one number part is present, so a record with
        // none leaves the box as inflated.
        if (loadedAddressPhoneModel.phoneNoBasic != null || loadedAddressPhoneModel.phoneNoExt != null || loadedAddressPhoneModel.phoneNoInternational != null) {
            phoneNumberPhoneBox.setPhoneNumber(loadedAddressPhoneModel.phoneNoBasic, loadedAddressPhoneModel.phoneNoInternational);
            phoneNumberPhoneBox.getExtensionEditText().setValue(loadedAddressPhoneModel.phoneNoExt);
        }
        phoneLevelOfVerificationSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(phoneLevelOfVerificationSpinner, loadedAddressPhoneModel.lovReferenceKey));
        phoneCommentsEditText.getEditText().setText(loadedAddressPhoneModel.comments);

        // Reads auditInformation without a null check, so a loaded model must carry audit data;
        // the entered-by name becomes a link only when present, and a click on it goes through
        // onClick.
        enteredByTextView.getValueTextView().setText(loadedAddressPhoneModel.auditInformation.enteredBy);
        if (loadedAddressPhoneModel.auditInformation.enteredBy != null) {
            FormatService.makeTextViewHyperlink(enteredByTextView);
        }
        enteredDateTextView.getValueTextView().setText(formatService.formatDateTime(loadedAddressPhoneModel.auditInformation.enteredDate));
    }

    /**
     * Clears earlier field alerts before collecting new ones; an empty message string means every
     * field passed, and any other message is shown as a single alert.
     */
    private boolean validate() {
        validateService.clearAlerts(addEditSection);
        String alert = ValidateService.validateFields(addEditSection);
        if (alert.equals("")) {
            return true;
        } else {
            showCustomAlert(this.getActivity(), alert);
            return false;
        }
    }

    /**
     * Must be called before the dialog is shown, because onCreateView and refreshScreen read these
     * values; it returns this so the call can be chained onto construction.
     */
    public AddressPhoneAddEditFragment initialize
            (
                    Handler handler,
                    String offenderCode,
                    int addressPhoneId,
                    ReferenceKey addressInformationReferenceKey,
                    int parentPosition
            ) {
        this.handler = handler;
        this.offenderCode = offenderCode;
        this.addressPhoneId = addressPhoneId;
        this.addressInformationReferenceKey = addressInformationReferenceKey;
        this.parentPosition = parentPosition;

        return this;
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.enteredByTextView:
                // Passes null as the name when the model has not loaded yet.
                enteredBy_onClick(addressPhoneModel != null ? addressPhoneModel.auditInformation.enteredBy : null, isLoaded());
                break;
            case R.id.offenderImageButton:
                offenderImageButton_onClick(isLoaded(), null);
                break;
            case R.id.saveButton:
                saveButton_onClick(view);
                break;
            case R.id.cancelButton:
                cancelButton_onClick(view);
                break;
            case R.id.deleteButton:
                deleteButton_onClick(view);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The style is set on every inflation, before the layout is inflated.
        setStyle(STYLE_NORMAL, R.style.dialogFragmentStyle);
        cancelled = false;
        View view = inflater.inflate(R.layout.coreoffenderinfo_addressphone_addedit, container, false);

        disableBackButton(view);

        view.findViewById(R.id.offenderImageButton).setOnClickListener(this);
        view.findViewById(R.id.enteredByTextView).setOnClickListener(this);
        deleteButton = (Button) view.findViewById(R.id.deleteButton);
        saveButton = (Button) view.findViewById(R.id.saveButton);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        addEditSection = (ScrollView) view.findViewById(R.id.addEditSection);

        headerTextView = (TextView) view.findViewById(R.id.headerTextView);
        offenderNumberHeaderTextView = (TextView) view.findViewById(R.id.offenderNumberHeaderTextView);
        offenderNameHeaderTextView = (TextView) view.findViewById(R.id.offenderNameHeaderTextView);

        phoneTypeSpinner = (IconSpinner) view.findViewById(R.id.phoneTypeSpinner);

        phoneTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                PhoneType_OnAfterChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        phoneNumberPhoneBox = (IconPhoneBox) view.findViewById(R.id.phoneNumberPhoneBox);
        phoneLevelOfVerificationSpinner = (IconSpinner) view.findViewById(R.id.phoneLevelOfVerificationSpinner);
        phoneCommentsEditText = (IconEditText) view.findViewById(R.id.phoneCommentsEditText);

        enteredByTextView = (IconTextView) view.findViewById(R.id.enteredByTextView);
        enteredDateTextView = (IconTextView) view.findViewById(R.id.enteredDateTextView);

        saveButton = (Button) view.findViewById(R.id.saveButton);

        // Only existing records get the edit header; new ones hide the audit fields, because there
        // is no audit data to show.
        if (addressPhoneId > 0) {
            headerTextView.setText("Address Phones - Edit");
        } else {
            enteredByTextView.setVisibility(View.GONE);
            enteredDateTextView.setVisibility(View.GONE);
        }

        // Without a selected offender the header cannot be filled, so the screen is closed
        // instead.
        SelectedOffenderInformation info = this.utilityService.getSelectedOffenderInformation();
        if (info != null) {
            offenderNumberHeaderTextView.setText(Html.fromHtml("<b>" + info.offenderCode + "</b>"));
            offenderNameHeaderTextView.setText(Html.fromHtml(info.name));
            utilityService.toggleOffenderAlerts(info, view);
        } else {
            closeScreen();
        }

        return view;
    }

    /**
     * Any dismissal that did not come from the cancel button notifies the parent, including the
     * dismissals after save and delete. For example, with parentPosition 3 the message carries obj
     * "refresh" and arg1 3.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (!cancelled) {
            if (handler != null) {
                //Fire event with action for requesting refresh on parent and position so that it can be updated
                Message backToParentMessage = handler.obtainMessage();
                backToParentMessage.obj = "refresh";
                backToParentMessage.arg1 = parentPosition;
                handler.sendMessage(backToParentMessage);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshScreen();
    }

    /**
     * Fetches data only while no model is held; a later call, once a model exists, shows an alert
     * instead of reloading.
     */
    @Override
    public void refreshScreen() {
        if (getActivity() != null) {
            if (addressPhoneModel == null) {
                showProgress(true);

                AddressPhoneClient service = getAddressPhoneClient(null); // null == purposely, does a get.
                service.Load(offenderCode, addressPhoneId).enqueue(new ErrorHandlingCallback<AddressPhoneModelContainer>() {
                    @Override
                    public void success(final AddressPhoneModelContainer addressPhoneModelContainer) {
                        showProgress(false);
                        if (getActivity() != null && addressPhoneModelContainer != null) {

                            // The spinners are filled before scatter runs, so that its index
                            // lookups can find the loaded keys.
                            spinnerService.fillDomainReferenceSpinner(phoneTypeSpinner, addressPhoneModelContainer.phoneTypeList);
                            spinnerService.fillDomainReferenceSpinner(phoneLevelOfVerificationSpinner, addressPhoneModelContainer.lovList);

                            if (addressPhoneId != 0) {
                                addressPhoneModel = addressPhoneModelContainer.model;
                                scatter(addressPhoneModelContainer.model); // LoadComplete;
                            } else
                            {
                                // A new record starts as an empty model, and gather fills it on
                                // save.
                                addressPhoneModel = new AddressPhoneModel();
                            }

                            isLoaded = true;
                        }
                    }
                });
            } else {
                showCustomAlert(this.getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it.");
            }
        }
    }

    /**
     * Lets the shared base class set the flag that gates save and delete.
     */
    @Override
    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
