/*
 * Dialog that searches staff by last name, or by the staff id saved in user preferences, and shows
 * the matching staff in a spinner along with the selected entry's title. The caller must call
 * initialize first, passing a Handler and the list to add to. Confirming with OK appends the
 * chosen staff to that list as a new active entry, unless its reference id is already there. When
 * the dialog closes after OK, a "refreshStaffList" message is posted to the handler. The isLoaded
 * flag stays false until the first search answer arrives, and until then the title label and the
 * OK button do nothing.
 */
package com.dormevio.icon.mobile.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.maintenance.StaffInformationClient;
import com.dormevio.icon.mobile.maintenance.StaffInformationParametersSupportModel;
import com.dormevio.icon.mobile.securitystandards.SecurityStandardsToxinStaffPlus;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;
import com.google.common.base.Strings;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class StaffSearchFragment extends DialogFragmentBase implements View.OnClickListener {
    private Handler handler;

    private IconEditText staffLastNameEditText;
    private TextView staffTitleTextEdit;
    private IconSpinner staffSpinner;
    private ImageButton staffSearchButton;
    private List<SecurityStandardsToxinStaffPlus> staffInformationList;
    /**
     * Set to true by OK and to false by Cancel; onDismiss reads it to decide whether to notify the
     * handler.
     */
    private Boolean refreshStaffList = false;
    /**
     * Becomes true once the first search response has filled the spinner; SetTitle and
     * okButton_onClick are gated on it.
     */
    private boolean isLoaded = false;

    /**
     * The list is changed in place by okButton_onClick, so the caller sees new entries without a
     * callback. It must be non-null before OK confirms a selection, because it is sized and
     * appended to. Returns this so it can be chained after construction.
     */
    public StaffSearchFragment initialize(Handler handler, List<SecurityStandardsToxinStaffPlus> staffInformationList) {
        this.handler = handler;
        this.staffInformationList = staffInformationList;
        return this;
    }

    /**
     * Clears and hides the label first, and shows it again only when the selected entry has a
     * non-empty name: with its plusDescription if present, otherwise with the no-title string. A
     * null selection or a blank-named entry leaves the label hidden.
     */
    private void SetTitle(TextView textView, IconSpinner iconSpinner) {

        if (isLoaded) {
            if (staffSpinner == null) {
                return;
            }

            DomainReferencePlusModel staffInformation = (DomainReferencePlusModel) iconSpinner.getSelectedItem();
            textView.setText("");
            textView.setVisibility(View.INVISIBLE);

            if (staffInformation == null || Strings.isNullOrEmpty(staffInformation.name)) {
                return;
            }
            if (!Strings.isNullOrEmpty(staffInformation.plusDescription)) {
                textView.setText(staffInformation.plusDescription);
            } else {
                textView.setText(R.string.no_title_entered);
            }
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks exactly one search key. With preference id 42 and an empty field,
     * defaultStaffInformationId is 42. With the text "Sm", staffInformation is "Sm". With no
     * usable id and no text, it returns before sending any request. The parameters are sent as a
     * JSON body, and the same JSON is also given to the client builder.
     */
    private void loadStaffInformation() {
        StaffInformationParametersSupportModel parameters = new StaffInformationParametersSupportModel();
        Integer defaultStaffId = utilityService.getUserPreferences().staffInformationId;
        String staffLastNameEntered = staffLastNameEditText.getEditText().getText().toString();
        if ((defaultStaffId != null && defaultStaffId > 0) && Strings.isNullOrEmpty(staffLastNameEntered)) {
            parameters.defaultStaffInformationId = utilityService.getUserPreferences().staffInformationId;
        } else if (!Strings.isNullOrEmpty(staffLastNameEntered)) {
            parameters.staffInformation = staffLastNameEditText.getEditText().getText().toString();
        } else {
            return;
        }
        showProgress(true);
        final String json = JsonService.getInstance().toJson(parameters);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        getStaffInformationClient(json).EnumerateDomainReferencePlusByLikeLastNm(body).enqueue(new ErrorHandlingCallback<List<DomainReferencePlusModel>>() {
            @Override
            public void success(List<DomainReferencePlusModel> staffInformationList) {
                StaffSearchFragment.this.showProgress(false);
                // A null activity means the fragment has been detached, so the views are not
                // touched.
                if (getActivity() == null || staffInformationList == null) {
                    return;
                }
                spinnerService.fillDomainReferencePlusSpinner(staffSpinner, staffInformationList);

                // When the filled list has exactly two entries, index 1 is selected automatically
                // so the user doesn't have to pick it.
                if (staffInformationList != null && staffInformationList.size() == 2) {
                    staffSpinner.setSelection(1);
                    SetTitle(staffTitleTextEdit, staffSpinner);
                }

                SetTitle(staffTitleTextEdit, staffSpinner);
                // From here on, selection changes update the title and OK is accepted.
                isLoaded = true;
            }
        });
    }

    /**
     * Ignored until the first load. On a blank or missing selection it alerts "Staff is required."
     * and keeps the dialog open.
     */
    private void okButton_onClick() {
        if (isLoaded()) {
            refreshStaffList = true;
            final DomainReferencePlusModel selectedStaffInformation = (DomainReferencePlusModel) staffSpinner.getSelectedItem();
            SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
            if (staffSpinner.getSelectedItem() != null && !Strings.isNullOrEmpty(((DomainReferencePlusModel) staffSpinner.getSelectedItem()).name)) {
                Boolean staffAlreadyInList = false;
                int size = staffInformationList.size();
                for (int i = 0; i < size; i++) {
                    // Compares with intValue because == on two Integer objects compares
                    // references, not values.
                    if (staffInformationList.get(i).staffInformationReferenceKey.id.intValue() == selectedStaffInformation.referenceKey.id.intValue()) {
                        showCustomAlert(getActivity(), "This staff has already been added or marked as deleted. Please Choose a different staff or undelete that staff.");
                        staffAlreadyInList = true;
                    }
                }

                // A duplicate keeps the dialog open. Otherwise the dialog closes, and the entry is
                // added only if an offender is currently selected.
                if (!staffAlreadyInList) {
                    if (selectedOffenderInformation != null) {
                        staffInformationList.add(new SecurityStandardsToxinStaffPlus(null, null, null, selectedOffenderInformation.offenderCode, selectedStaffInformation.referenceKey, ObjectStatus.ACTIVE, "Active", selectedStaffInformation.name));
                    }
                    dismiss();
                }
            } else {
                showCustomAlert(getActivity(), "Staff is required.");
            }
            isLoaded = true;
        }
    }

    private void cancelButton_onClick() {
        refreshStaffList = false;
        dismiss();
    }

    /**
     * Builds a new client on every call, bound to the current activity and the root URL from
     * UtilityService.
     */
    private StaffInformationClient getStaffInformationClient(String json) {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .body(json)
                .context(getActivity())
                .build()
                .create(StaffInformationClient.class);
    }

    private void staffSearchButton_onClick() {
        staffTitleTextEdit.setText("");
        // At least one character is required before a search is sent.
        if (staffLastNameEditText.getEditText().getText().length() >= 1) {
            loadStaffInformation();
        } else {
            showCustomAlert(getActivity(), "Please enter at least the first character of the staff member's last name.");
        }
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getActivity() != null) {
            getActivity().setTheme(R.style.DialogAppTheme);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.searchButton:
                staffSearchButton_onClick();
                break;
            case R.id.okButton:
                okButton_onClick();
                break;
            case R.id.cancelButton:
                cancelButton_onClick();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Keeps the soft keyboard open so the last-name field can be typed into at once, and
        // disables dismissal by touching outside, so that only OK or Cancel closes the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_staff_search, container, false);

        this.staffLastNameEditText = (IconEditText) view.findViewById(R.id.staffLastNameEditText);
        staffLastNameEditText.getSearchButton().setOnClickListener(this);
        view.findViewById(R.id.okButton).setOnClickListener(this);
        view.findViewById(R.id.cancelButton).setOnClickListener(this);
        staffSpinner = (IconSpinner) view.findViewById(R.id.Staff);
        staffSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Remembers the adapter whose first selection event has already been seen.
            private Adapter initializedAdapter = null;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The first selection event for each new adapter is only recorded and ignored;
                // later events update the title.
                if (initializedAdapter != parent.getAdapter()) {
                    initializedAdapter = parent.getAdapter();
                    return;
                }

                SetTitle(staffTitleTextEdit, staffSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
                SetTitle(staffTitleTextEdit, staffSpinner);
            }
        });
        staffSearchButton = staffLastNameEditText.getSearchButton();
        staffTitleTextEdit = (TextView) view.findViewById(R.id.staffTitleEditText);


        // Starts a search on open when the preferences hold a staff id other than -1. An id of 0
        // passes this check, but loadStaffInformation then returns without a request because 0 is
        // not greater than 0.
        if (utilityService.getUserPreferences() != null && utilityService.getUserPreferences().staffInformationId != null && !utilityService.getUserPreferences().staffInformationId.equals(-1)) {
            loadStaffInformation();
        }


        return view;
    }

    @Override
    public void onDismiss(DialogInterface unused) {
        super.onDismiss(unused);
        // Only an OK press leaves refreshStaffList true; Cancel clears it, so no message is sent
        // in that case.
        if (refreshStaffList && handler != null) {
            Message newMessage = handler.obtainMessage();
            newMessage.obj = "refreshStaffList";
            handler.sendMessage(newMessage);
        }
        if (getActivity() != null) {
            getActivity().setTheme(R.style.iconDialogTheme);
        }
    }

    @Override
    public void refreshScreen() {
        if (getActivity() != null) {
            loadStaffInformation();
        }
    }

    @Override
    public void setLoaded(boolean finished) {
        isLoaded = finished;
    }
}
