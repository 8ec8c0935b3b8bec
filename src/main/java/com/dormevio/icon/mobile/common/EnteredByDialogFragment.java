/*
 * Shows a dialog of staff contact details for a user name. Call initialize(userName) first,
 * because onViewCreated triggers refreshScreen, which sends that name with the selected offender's
 * code in an asynchronous SearchByUserName request. The success callback fills name, email, work
 * units, business phones and fax numbers, substituting "--" for missing data, then sets isLoaded.
 * Each dialable business phone becomes its own TextView whose id is the entry's referenceKey id,
 * and the shared click listener matches that id back to the list before dialing through
 * utilityService.
 */
package com.dormevio.icon.mobile.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.maintenance.StaffInformationClient;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import java.util.List;

public class EnteredByDialogFragment extends DialogFragmentBase implements View.OnClickListener {

    /**
     * Static, so one instance serves every dialog; it only styles dialable phone TextViews as
     * hyperlinks.
     */
    private static FormatService formatService = new FormatService();
    private TextView nameTextView;
    private TextView workUnitTextView;
    private TextView businessPhoneNumberTextView;
    private TextView faxNumberTextView;
    private TextView emailTextView;
    private LinearLayout enteredByBusinessPhoneNumberLinearLayout;
    private String userName;
    /**
     * Stays false until the success callback has filled every field, and the phone click listener
     * ignores clicks until then.
     */
    private boolean isLoaded = false;

    private void cancelButton_onClick(View v) {
        dismiss();
    }

    /**
     * Builds a new client on every call from the root URL held by utilityService, with an
     * interceptor bound to the current activity, so the fragment must be attached when this runs.
     */
    private StaffInformationClient getStaffInformationClient() {
        return new ClientFactory.Builder().baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .context(getActivity())
                .build().create(StaffInformationClient.class);
    }

    /**
     * Returns one listener per phone TextView, all closing over the same list; the clicked view's
     * id is matched against each entry's referenceKey id, which refreshScreen set as the TextView
     * id.
     */
    private View.OnClickListener phoneNumber_OnClick(final List<StaffPhoneDisplayModel> list, final TextView phoneNumberTextView) {
        return new View.OnClickListener() {
            public void onClick(final View view) {
                // Clicks before loading finishes, or with no list, do nothing.
                if (isLoaded && list != null) {
                    int length = list.size();
                    int curId = view.getId();
                    for (int i = 0; i < length; i++) {
                        if (curId == list.get(i).referenceKey.id) {
                            String phoneNoBasic = list.get(i).phoneNoBasic;
                            String phoneNumber;
                            // A blank number, or one under 10 characters after trimming, is
                            // rejected; separators count, so "555-1234" (8 chars) fails and
                            // "5551234567" passes. A null international flag counts as domestic,
                            // and only an explicit true blocks the call.
                            if (phoneNoBasic.equalsIgnoreCase("") || list.get(i).phoneNoBasic.trim().length() < 10) {
                                    Toast.makeText(getActivity(), "Invalid Phone Number", Toast.LENGTH_LONG).show();
                            } else if (list.get(i).phoneNoInternational != null && list.get(i).phoneNoInternational){
                                Toast.makeText(getActivity(), "Cannot call International Number", Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Example: basic " 5551234567 " with extension "12" gives
                                // "tel:5551234567,12"; with no extension it is "tel:5551234567".
                                phoneNumber = "tel:"
                                        + list.get(i).phoneNoBasic.trim()
                                        + (list.get(i).phoneNoExt != null ? "," + list.get(i).phoneNoExt : "");
                                utilityService.callPhoneNumber(getActivity(), getContext(), phoneNumber, getFragmentManager());
                            }
                            // Stops at the first matching id, so if two entries share an id only
                            // the first is used.
                            break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns the hosting activity, which is null once the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Fluent setter; returns this so it can be chained before the dialog is shown.
     */
    public EnteredByDialogFragment initialize(String userName) {
        this.userName = userName;
        return this;
    }

    @Override
    public boolean isLoaded() {
        return this.isLoaded;
    }

    /**
     * onAttach runs before onCreateView, so this Holo theme is in place first and later replaced
     * by iconDialogTheme.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getActivity() != null) {
            getActivity().setTheme(android.R.style.Theme_Holo_Light_Dialog);
        }
    }

    /**
     * Only the cancel button is routed here; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.cancelButton)
            cancelButton_onClick(v);
    }

    /**
     * The title feature is requested here, before DialogFragment sets the dialog's content view,
     * because requestFeature must precede setting content.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        // Keeps the soft keyboard hidden when the dialog opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // Disable dismiss on touch outside
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views looked up below are the targets the asynchronous success callback writes into,
        // so they must exist before refreshScreen runs.
        View view = inflater.inflate(R.layout.common_enteredby, container, false);
        disableBackButton(view);
        view.findViewById(R.id.cancelButton).setOnClickListener(this);
        nameTextView = (TextView) view.findViewById(R.id.enteredByNameTextView);
        workUnitTextView = (TextView) view.findViewById(R.id.enteredByWorkUnitTextView);
        businessPhoneNumberTextView = (TextView) view.findViewById(R.id.enteredByBusinessPhoneNumberTextView);
        enteredByBusinessPhoneNumberLinearLayout = (LinearLayout) view.findViewById(R.id.enteredByBusinessPhoneNumberLinearLayout);
        faxNumberTextView = (TextView) view.findViewById(R.id.enteredByFaxNumberTextView);
        emailTextView = (TextView) view.findViewById(R.id.enteredByEmailTextView);

        if (getActivity() != null) {
            getActivity().setTheme(R.style.iconDialogTheme);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view exists, so the callback never writes to unbound
        // TextViews.
        refreshScreen();
    }

    @Override
    public void refreshScreen() {
        // Skipped entirely when detached, since the client, theme and alerts all need the
        // activity.
        if (getActivity() != null) {
            dismissKeyboard();
            SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
            // The request needs the offender code; without a selected offender no request is sent
            // and an alert is shown.
            if (selectedOffenderInformation != null) {
                // The callback runs later on response, by which time the fragment may be detached,
                // hence the activity check inside.
                getStaffInformationClient().SearchByUserName(selectedOffenderInformation.offenderCode, userName).enqueue(new ErrorHandlingCallback<StaffInformationModelContainer>() {
                    @Override
                    public void success(StaffInformationModelContainer container) {
                        // A null container leaves every field unchanged and isLoaded false.
                        if (getActivity() != null && container != null) {

                            dismissKeyboard();

                            // Missing values show "--" as a placeholder.
                            if (container.fullName != null) {
                                nameTextView.setText(container.fullName);
                            } else {
                                nameTextView.setText("--");
                            }
                            if (container.email != null) {
                                emailTextView.setText(container.email);
                            } else {
                                emailTextView.setText("--");
                            }
                            List<StaffWorkUnitDisplayModel> enteredByWorkUnitList = container.workUnitList;
                            if (enteredByWorkUnitList != null) {
                                int count = enteredByWorkUnitList.size();
                                StringBuilder workUnitInfo = new StringBuilder();
                                for (int i = 0; i < count; i++) {
                                    String regionName = container.workUnitList.get(i).regionName;
                                    String workUnitName = container.workUnitList.get(i).workUnitName;

                                    // Units are joined as "region - unit" with a blank line
                                    // between, e.g. ("North","A"),("South","B") gives "North -
                                    // A\n\nSouth - B"; StringBuilder appends a null name as the
                                    // text null.
                                    workUnitInfo.append(regionName).append(" - ").append(workUnitName);
                                    if (i != count - 1) {
                                        workUnitInfo.append("\n\n");
                                    }
                                }
                                // An empty list shows "--" rather than an empty string.
                                if (count != 0) {
                                    workUnitTextView.setText(workUnitInfo.toString());
                                } else {
                                    workUnitTextView.setText("--");
                                }
                            } else {
                                workUnitTextView.setText("--");
                            }
                            List<StaffPhoneDisplayModel> enteredByBusinessPhoneList = container.businessPhoneList;
                            // Each phone becomes its own TextView added to the layout, so the
                            // count of views matches the list size.
                            if (enteredByBusinessPhoneList != null) {
                                int length = enteredByBusinessPhoneList.size();
                                for (int i = 0; i < length; i++) {
                                    new LinearLayout(getActivity());
                                    LinearLayout.LayoutParams tv2VlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // Margins are in pixels: 2 on each side, none above or below.
                                    tv2VlParams.setMargins(2, 0, 2, 0);
                                    TextView[] numbers = new TextView[length];
                                    numbers[i] = new TextView(getActivity());
                                    numbers[i].setText(enteredByBusinessPhoneList.get(i).phoneNumber);
                                    numbers[i].setLayoutParams(tv2VlParams);
                                    // The id ties this view to its list entry, so the click
                                    // listener can find the number again.
                                    numbers[i].setId(enteredByBusinessPhoneList.get(i).referenceKey.id);
                                    numbers[i].setTextAppearance(getActivity(), R.style.iconValue);

                                    // International numbers and fax-type entries ("f:") stay plain
                                    // text with no listener; all others are styled as links that
                                    // dial on click.
                                    if (enteredByBusinessPhoneList.get(i).phoneNoInternational != null && enteredByBusinessPhoneList.get(i).phoneNoInternational) {
                                        //don't format it as a hyperlink.
                                    } else if(enteredByBusinessPhoneList.get(i).phoneTypeAbbreviation.equalsIgnoreCase("f:")) {
                                        //do nothing.
                                    } else {
                                        formatService.makeTextViewHyperlink(numbers[i]);
                                        numbers[i].setOnClickListener(phoneNumber_OnClick(enteredByBusinessPhoneList, numbers[i]));
                                    }
                                    enteredByBusinessPhoneNumberLinearLayout.addView(numbers[i]);
                                }
                                // With an empty list, the label shows "--" and the empty layout is
                                // hidden.
                                if (length == 0) {
                                    businessPhoneNumberTextView.setText("--");
                                    enteredByBusinessPhoneNumberLinearLayout.setVisibility(View.GONE);
                                }
                            } else {
                                businessPhoneNumberTextView.setText("--");
                                enteredByBusinessPhoneNumberLinearLayout.setVisibility(View.GONE);
                            }
                            List<StaffPhoneDisplayModel> enteredByFaxNumberList = container.faxNumberList;
                            if (enteredByFaxNumberList != null) {
                                int count = enteredByFaxNumberList.size();
                                StringBuilder faxNumbers = new StringBuilder();
                                for (int i = 0; i < count; i++) {
                                    // Fax numbers are joined by single newlines, e.g. two numbers
                                    // give "A\nB" with no trailing newline.
                                    faxNumbers.append(container.faxNumberList.get(i).phoneNumber);
                                    if (i != count - 1) {
                                        faxNumbers.append("\n");
                                    }
                                }
                                if (count != 0) {
                                    faxNumberTextView.setText(faxNumbers.toString());
                                } else {
                                    faxNumberTextView.setText("--");
                                }
                            } else {
                                faxNumberTextView.setText("--");
                            }
                            // Set last, so phone clicks become active only once every field is
                            // populated.
                            isLoaded = true;
                        }
                    }
                });
            } else {
                // Shown instead of a request when no offender is selected.
                this.showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
            }

        }
    }

    /**
     * Lets the base class or callers reset the loaded flag, which also turns phone clicks off
     * again.
     */
    @Override
    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
