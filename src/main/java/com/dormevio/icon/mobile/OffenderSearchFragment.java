/*
 * Shows a dialog for finding an offender by offender details, address or phone number, and hands
 * the chosen offender back to the caller. onCreateView binds the widgets and wires the spinner
 * listeners, and onViewCreated then calls loadSupport, which fetches the lookup lists that fill
 * the region, facility, work unit, case manager and state spinners. The search button runs
 * validate and then search, which posts the criteria for the selected option and shows the results
 * in a list whose adapter matches that option. Tapping a row does one of two things: if initialize
 * got a non-null code, the fragment records the row's offender code; otherwise it loads the
 * offender and stores it through utilityService. onDismiss then passes the code to the caller's
 * Handler unless the close button was used. Two checkboxes switch between the criteria pane and
 * the results pane, and each one unchecks the other.
 */
package com.dormevio.icon.mobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.icon.mobile.common.CurrentOnlyReferenceKey;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.DomainReferencePlusModel;
import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.OffenderTextBoxClient;
import com.dormevio.icon.mobile.common.OffenderTextBoxModel;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.Storage;
import com.dormevio.icon.mobile.common.ValidateService;
import com.dormevio.icon.mobile.coreoffenderinfo.OffenderInformationDisplayForOffenderSearch;
import com.dormevio.icon.mobile.coreoffenderinfo.OffenderInformationDisplayForOffenderSearchAdapter;
import com.dormevio.icon.mobile.coreoffenderinfo.OffenderInformationDisplayForOffenderSearchAdapterAddress;
import com.dormevio.icon.mobile.coreoffenderinfo.OffenderInformationDisplayForOffenderSearchAdapterPhone;
import com.dormevio.icon.mobile.coreoffenderinfo.OffenderSearchParametersModel;
import com.dormevio.icon.mobile.maintenance.FacilityClient;
import com.dormevio.icon.mobile.maintenance.FacilityParametersSupportModel;
import com.dormevio.icon.mobile.maintenance.StaffInformationClient;
import com.dormevio.icon.mobile.maintenance.StaffInformationParametersSupportModel;
import com.dormevio.icon.mobile.maintenance.WorkUnitClient;
import com.dormevio.icon.mobile.maintenance.WorkUnitParametersSupportModel;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconOffenderBox;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The fragment listens for its own clicks. onClick handles the buttons and checkboxes, and
 * onItemClick handles taps on rows in the results list.
 */
public class OffenderSearchFragment extends DialogFragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView existingItemsListView;
    /**
     * Receives the offender code as Message.obj in onDismiss. When it is null, no message is sent.
     */
    private Handler theHandler;
    private String offenderCode = "";
    private TextView searchResultsMessage;
    private IconSpinner searchTypeSpinner, searchOptionsSpinner, correctionTypeSpinner,
            stateSpinner, housingRegionSpinner, housingFacilitySpinner,
            workUnitRegionSpinner, workUnitSpinner, caseManagerSpinner;
    private IconDateBox birthStartDateEditText, birthEndDateEditText;
    private IconEditText correctionValueEditText, phoneEditText,
            firstNameEditText, middleNameEditText, lastNameEditText,
            addressEditText, cityEditText, zipCodeEditText, socialSecurityNumberEditText,
            caseManagerLastNameEditText;
    private IconTextView caseManagerTitleTextEdit;
    private CheckBox hideSearchCriteriaCheckBox, hideSearchResultCheckBox, openAddressCheckBox, openPhoneCheckBox;
    private ScrollView addEditSection;
    private View existingItemsSection;
    private IconOffenderBox offenderNumberEditText;

    /**
     * This value also selects the mode. When non-null, a tapped row overwrites it and onDismiss
     * returns it. When null, a tapped row is loaded from the server and stored through
     * utilityService instead.
     */
    private String offenderCodeText;
    /**
     * searchOptionList feeds the option spinner. The type spinner gets offenderSearchTypeList or
     * correctionsSearchTypeList depending on the option. correctionTypeList feeds
     * correctionTypeSpinner. All four lists are filled in onCreateView.
     */
    private List<DomainValueStringAndDescriptionModel> searchOptionList = new ArrayList<>(),
            offenderSearchTypeList = new ArrayList<>(), correctionsSearchTypeList = new ArrayList<>(), correctionTypeList = new ArrayList<>();
    /**
     * Both services are static, so every instance of this dialog shares them.
     */
    private static FormatService formatService = new FormatService();
    private static ValidateService validateService = new ValidateService();
    private LinearLayout offenderSection, offenderNonNameSection, correctionsSection, addressSection, phoneSection;
    /**
     * Only the close button sets this flag, and onCreateView resets it. When true, onDismiss sends
     * no message.
     */
    private Boolean cancelled = false;
    /**
     * Becomes true once loadSupport has filled the spinners. A search response changes the list
     * and the pane checkboxes only while this is true.
     */
    private boolean isLoaded = false;

    public OffenderSearchFragment() {
    }

    /**
     * Call this before showing the dialog. It returns this so it can be chained onto the
     * constructor, e.g. new OffenderSearchFragment().initialize(handler, code). Passing null as
     * offenderCodeText selects the load-and-store behavior in onItemClick.
     */
    public OffenderSearchFragment initialize(Handler theHandler, String offenderCodeText) {
        this.offenderCodeText = offenderCodeText;
        this.theHandler = theHandler;
        return this;
    }

    /**
     * Maps clicked view ids to their handlers; other ids are ignored. R.id.searchButton is the
     * button inside the case manager last-name box (wired below), so it runs the staff lookup.
     * R.id.searchFormButton runs the offender search itself.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchButton:
                caseManagerSearchButton_onClick(v);
                break;
            case R.id.clearFormButton:
                clearButton_onClick(v);
                break;
            case R.id.closeButton:
                cancelButton_onClick(v);
                break;
            case R.id.searchFormButton:
                searchButton_onClick(v);
                break;
            case R.id.hideSearchCriteria:
                hideSearchCriteria_onClick();
                break;
            case R.id.hideSearchResult:
                hideSearchResult_onClick();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resetting the flag here means a reused instance does not keep a cancel from an earlier
        // showing.
        cancelled = false;
        View view = inflater.inflate(R.layout.offendersearch, container, false);
        disableBackButton(view);

        addEditSection = (ScrollView) view.findViewById(R.id.addEditSection);
        offenderSection = (LinearLayout) view.findViewById(R.id.offenderSection);
        offenderNonNameSection = (LinearLayout) view.findViewById(R.id.offenderNonNameSection);
        correctionsSection = (LinearLayout) view.findViewById(R.id.correctionsSection);
        addressSection = (LinearLayout) view.findViewById(R.id.addressSection);
        phoneSection =  (LinearLayout) view.findViewById(R.id.phoneSection);
        offenderNumberEditText = (IconOffenderBox)view.findViewById(R.id.offenderNumberEditText);
        searchOptionsSpinner = (IconSpinner) view.findViewById(R.id.searchOptionsSpinner);
        // After the first event from a given adapter, each user change rebuilds the search type
        // list (keeping its position) and then shows the sections for the new option.
        searchOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The first selection event after an adapter is set only initializes the dependent list
            Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Setting a new adapter on a spinner fires a selection event. Comparing adapter
                // identity tells that event apart from a real user choice.
                if(initializedAdapter!=parent.getAdapter()){
                    initializedAdapter=parent.getAdapter();
                    // With setDefault true, ToggleSearchTypeList selects position 1 of the
                    // refilled type spinner. That is "Begins With" for Offender, because the blank
                    // entry sits at position 0.
                    ToggleSearchTypeList(true);
                    return;
                }
                // The type list is rebuilt before the sections are toggled, so searchTypeSpinner
                // has its new adapter before its visibility is set.
                ToggleSearchTypeList(false);
                ToggleCorrectionsSection();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        searchTypeSpinner = (IconSpinner) view.findViewById(R.id.searchTypeSpinner);
        // The event caused by ToggleSearchTypeList installing a new adapter is skipped here.
        // Refilling the list therefore does not move focus or open the keyboard; only later user
        // changes run ToggleNonNameSection.
        searchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(initializedAdapter!=parent.getAdapter()){
                    initializedAdapter=parent.getAdapter();
                    return;
                }
                ToggleNonNameSection();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        correctionTypeSpinner = (IconSpinner) view.findViewById(R.id.correctionTypeSpinner);
        correctionValueEditText = (IconEditText) view.findViewById(R.id.correctionValueEditText);
        firstNameEditText = (IconEditText) view.findViewById(R.id.firstNameEditText);
        middleNameEditText = (IconEditText) view.findViewById(R.id.middleNameEditText);
        lastNameEditText = (IconEditText) view.findViewById(R.id.lastNameEditText);

        socialSecurityNumberEditText = (IconEditText) view.findViewById(R.id.socialSecurityNumberEditText);

        birthStartDateEditText = (IconDateBox) view.findViewById(R.id.startDateEditText);
        birthEndDateEditText = (IconDateBox) view.findViewById(R.id.endDateEditText);
        housingRegionSpinner = (IconSpinner) view.findViewById(R.id.housingRegionSpinner);

        addressEditText = (IconEditText) view.findViewById(R.id.addressEditText);
        cityEditText = (IconEditText) view.findViewById(R.id.cityEditText);
        zipCodeEditText = (IconEditText) view.findViewById(R.id.zipCodeEditText);
        stateSpinner = (IconSpinner) view.findViewById(R.id.stateSpinner);

        phoneEditText = (IconEditText) view.findViewById(R.id.phoneEditText);
        // Once the initial adapter event is skipped, each region change requests that region's
        // facilities and replaces the contents of housingFacilitySpinner. Because loadSupport
        // fills this spinner through a new adapter, its first event is ignored and loading regions
        // alone sends no facility request.
        housingRegionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The request model is created before the guard. regionId keeps its default when
                // nothing, or an item without a reference key, is selected.
                FacilityParametersSupportModel requestModel = new FacilityParametersSupportModel();
                if (initializedAdapter != parent.getAdapter()) {
                    initializedAdapter = parent.getAdapter();
                    return;
                }
                DomainReferenceModel selItem = (DomainReferenceModel) housingRegionSpinner.getSelectedItem();
                if (selItem != null) {
                    CurrentOnlyReferenceKey selItemRk = selItem.referenceKey;
                    if (selItemRk != null) {
                        requestModel.regionId = selItemRk.id;
                    }
                }
                // The progress indicator is turned off in success; any other outcome is left to
                // ErrorHandlingCallback.
                showProgress(true);
                String responseString = JsonService.getInstance().toJson(requestModel);
                RequestBody requestBody =
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), responseString);
                // The same JSON text goes to the client factory through Builder.body and to the
                // call as an okhttp RequestBody.
                getFacilityClient(responseString).EnumerateDomainReferenceByRegionId(requestBody)
                        .enqueue(new ErrorHandlingCallback<List<DomainReferenceModel>>() {
                    @Override
                    public void success(List<DomainReferenceModel> response) {
                        showProgress(false);
                        // A null activity means the fragment was detached while the request was in
                        // flight, so it returns before touching any views.
                        if (getActivity() == null || response == null) {
                            return;
                        }
                        // Replacing the facility adapter makes the facility spinner's selection
                        // start from the new list. The region choice itself is not changed.
                        spinnerService.fillDomainReferenceSpinner(housingFacilitySpinner, response);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        housingFacilitySpinner = (IconSpinner) view.findViewById(R.id.housingFacilitySpinner);
        workUnitRegionSpinner = (IconSpinner) view.findViewById(R.id.workUnitRegionSpinner);
        // Same pattern as the housing region listener: after the first adapter event, each work
        // unit region change fetches that region's work units and refills workUnitSpinner.
        workUnitRegionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            Adapter initializedAdapter = null;
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // regionId stays at its default when no item or key is selected, e.g. the blank
                // row, and the request is still sent.
                WorkUnitParametersSupportModel requestModel = new WorkUnitParametersSupportModel();
                if (initializedAdapter != parent.getAdapter()) {
                    initializedAdapter = parent.getAdapter();
                    return;
                }
                DomainReferenceModel selItem = (DomainReferenceModel) workUnitRegionSpinner.getSelectedItem();
                if (selItem != null) {
                    CurrentOnlyReferenceKey selItemRk = selItem.referenceKey;
                    if (selItemRk != null) {
                        requestModel.regionId = selItemRk.id;
                    }
                }
                showProgress(true);
                String responseString = JsonService.getInstance().toJson(requestModel);
                RequestBody requestBody =
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), responseString);
                getWorkUnitClient(responseString).EnumerateDomainReferenceByRegionId(requestBody)
                        .enqueue(new ErrorHandlingCallback<List<DomainReferenceModel>>() {
                    @Override
                    public void success(List<DomainReferenceModel> response) {
                        showProgress(false);
                        if (getActivity() == null || response == null) {
                            return;
                        }
                        spinnerService.fillDomainReferenceSpinner(workUnitSpinner, response);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        workUnitSpinner = (IconSpinner) view.findViewById(R.id.workUnitSpinner);
        caseManagerLastNameEditText = (IconEditText) view.findViewById(R.id.caseManagerLastNameEditText);
        caseManagerSpinner = (IconSpinner) view.findViewById(R.id.caseManagerSpinner);
        // Keeps the case manager title label in step with the selected staff member. An empty
        // selection also clears and hides the label.
        caseManagerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            Adapter initializedAdapter = null;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (initializedAdapter != parent.getAdapter()) {
                    initializedAdapter = parent.getAdapter();
                    return;
                }
                // caseManagerTitleTextEdit is assigned further down in onCreateView, but listener
                // events arrive after onCreateView returns, so the field is set by then.
                SetTitle(caseManagerTitleTextEdit, caseManagerSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                SetTitle(caseManagerTitleTextEdit, caseManagerSpinner);
            }
        });
        caseManagerTitleTextEdit = (IconTextView) view.findViewById(R.id.caseManagerTitleEditText);
        hideSearchCriteriaCheckBox = (CheckBox)view.findViewById(R.id.hideSearchCriteria);
        hideSearchResultCheckBox = (CheckBox)view.findViewById(R.id.hideSearchResult);
        searchResultsMessage = (TextView) view.findViewById(R.id.searchResultsMessage);
        existingItemsListView = (ListView) view.findViewById(R.id.existingItemsListView);
        existingItemsSection = view.findViewById(R.id.existingItemsSection);
        existingItemsListView.setOnItemClickListener(this);

        // The case manager box's embedded search button shares this fragment's click listener and
        // is routed through its R.id.searchButton id.
        caseManagerLastNameEditText.getSearchButton().setOnClickListener(this);
        view.findViewById(R.id.searchFormButton).setOnClickListener(this);
        view.findViewById(R.id.clearFormButton).setOnClickListener(this);
        view.findViewById(R.id.closeButton).setOnClickListener(this);
        ((CheckBox) view.findViewById(R.id.hideSearchCriteria)).setOnClickListener(this);
        ((CheckBox) view.findViewById(R.id.hideSearchResult)).setOnClickListener(this);
        // Runs once with an empty spinner, so the title label starts blank and INVISIBLE.
        SetTitle(caseManagerTitleTextEdit, caseManagerSpinner);
        // The value strings, e.g. "Address", are what ToggleCorrectionsSection, validate and
        // search compare against; the descriptions are what the spinner shows.
        searchOptionList.add(new DomainValueStringAndDescriptionModel("Offender", "Offender Information"));
        searchOptionList.add(new DomainValueStringAndDescriptionModel("Address", "Address Information"));
        searchOptionList.add(new DomainValueStringAndDescriptionModel("Phone", "Phone Number Information"));
        openAddressCheckBox = (CheckBox)view.findViewById(R.id.openAddressCheckBox);
        openPhoneCheckBox = (CheckBox)view.findViewById(R.id.openPhoneCheckBox);
        spinnerService.fillDomainValueStringAndDescriptionSpinner(searchOptionsSpinner, searchOptionList, false);
        // The search option starts on Offender (position 1, after the blank the fill adds). The
        // listener's first event then runs ToggleSearchTypeList(true), which fills the type list.
        searchOptionsSpinner.setSelection(1);
        // The offender type list includes "Soundex", which ToggleNonNameSection and validate treat
        // specially. The corrections type list has only the first two types.
        offenderSearchTypeList.add(new DomainValueStringAndDescriptionModel("Begins With", "Begins With"));
        offenderSearchTypeList.add(new DomainValueStringAndDescriptionModel("Full", "Full"));
        offenderSearchTypeList.add(new DomainValueStringAndDescriptionModel("Soundex", "Soundex"));
        correctionsSearchTypeList.add(new DomainValueStringAndDescriptionModel("Begins With", "Begins With"));
        correctionsSearchTypeList.add(new DomainValueStringAndDescriptionModel("Full", "Full"));
        correctionTypeList.add(new DomainValueStringAndDescriptionModel("DCI", "DCI"));
        correctionTypeList.add(new DomainValueStringAndDescriptionModel("FBI", "FBI"));
        correctionTypeList.add(new DomainValueStringAndDescriptionModel("INS", "INS"));
        // correctionTypeSpinner is filled once here; the third argument false is the same one used
        // for every string-and-description fill in this fragment.
        spinnerService.fillDomainValueStringAndDescriptionSpinner(correctionTypeSpinner, correctionTypeList, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadSupport runs after the view exists, so the spinners it fills are already bound to
        // their fields.
        loadSupport();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row object's offenderCode is what gets handed back or loaded.
        final OffenderInformationDisplayForOffenderSearch itemAtPosition = (OffenderInformationDisplayForOffenderSearch) parent.getItemAtPosition(position);
        if (itemAtPosition != null) {
            // Caller-supplied mode: only the code is replaced here, and onDismiss delivers it to
            // the Handler.
            if (offenderCodeText != null) {
                offenderCodeText = itemAtPosition.offenderCode;
            } else {
                // No body string is passed to the factory for this load, and the offender code
                // goes in as a call argument.
                OffenderTextBoxClient client = getOffenderTextBoxClient(null);
                showProgress(true);
                client.loadOffender(itemAtPosition.offenderCode, false, false).enqueue(new ErrorHandlingCallback<OffenderTextBoxModel>() {
                                 @Override
                                 public void success(OffenderTextBoxModel offender) {
                                     showProgress(false);
                                     // The offender is stored only when allowed is exactly Boolean
                                     // true. A null model, a null flag or false returns without
                                     // storing anything and without any alert.
                                     if (offender == null || offender.allowed == null || !offender.allowed.equals(true)) {
                                         return;
                                     }
                                     SelectedOffenderInformation selectedOffenderInformation = new SelectedOffenderInformation();
                                     selectedOffenderInformation.offenderCode = offender.offenderCode;
                                     selectedOffenderInformation.name = offender.offenderName;
                                     selectedOffenderInformation.safetyAlert = offender.safetyAlert;
                                     selectedOffenderInformation.medicalAlert = offender.medicalAlert;
                                     // The offender code, name and both alert values are handed to
                                     // utilityService as the selected offender.
                                     utilityService.setSelectedOffenderInformation(selectedOffenderInformation);
                                     offenderCode = "";
                                 }
                             }
                );
            }

            // dismiss runs right after the load is queued, without waiting for it. In the
            // load-and-store mode the success callback therefore runs after the dialog has closed.
            dismiss();
        } else {
            // A null row keeps the dialog open and tells the user how to leave with the current
            // offender.
            showCustomAlert(getActivity(), "Please select an offender. If you would like to return to the current offender, you may click cancel.");
        }
    }

    /**
     * The parameters shadow the fields of the same names. The method first clears and hides the
     * title, and shows it again only when a named item is selected. The shown text is
     * plusDescription, or the no_title_entered string when that is null or empty; e.g. a staff
     * item with plusDescription "" shows the placeholder.
     */
    private void SetTitle(IconTextView caseManagerTitleTextEdit, IconSpinner caseManagerSpinner) {
        if (caseManagerSpinner == null)
            return;
        DomainReferencePlusModel item = (DomainReferencePlusModel) caseManagerSpinner.getSelectedItem();
        caseManagerTitleTextEdit.getValueTextView().setText("");
        caseManagerTitleTextEdit.setVisibility(View.INVISIBLE);
        if (item == null || item.name == "")
            return;
        if (item.plusDescription == null || item.plusDescription.equals(""))
            caseManagerTitleTextEdit.getValueTextView().setText(R.string.no_title_entered);
        else
            caseManagerTitleTextEdit.getValueTextView().setText(item.plusDescription);
        caseManagerTitleTextEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the criteria sections for the selected option. Offender and Corrections drop through
     * to the shared tail, which hides the address and phone sections and shows the type spinner.
     * Address and Phone each show only their own section, hide the type spinner and return early.
     * An unknown value or a null selection leaves every section as it was; e.g. choosing "Phone"
     * leaves phoneSection as the only visible section.
     */
    private void ToggleCorrectionsSection() {
        DomainValueStringAndDescriptionModel selectedItem = (DomainValueStringAndDescriptionModel) this.searchOptionsSpinner.getSelectedItem();
        if (selectedItem == null) {
            return;
        }
        if (selectedItem.value.equalsIgnoreCase("Offender")) {
            offenderSection.setVisibility(View.VISIBLE);
            correctionsSection.setVisibility(View.GONE);
        }else if (selectedItem.value.equalsIgnoreCase("Corrections")) {
            offenderSection.setVisibility(View.GONE);
            correctionsSection.setVisibility(View.VISIBLE);
        }else if (selectedItem.value.equalsIgnoreCase("Address")) {
            offenderSection.setVisibility(View.GONE);
            correctionsSection.setVisibility(View.GONE);
            addressSection.setVisibility(View.VISIBLE);
            phoneSection.setVisibility(View.GONE);
            searchTypeSpinner.setVisibility(View.GONE);
            return;
        }else if (selectedItem.value.equalsIgnoreCase("Phone")) {
            offenderSection.setVisibility(View.GONE);
            correctionsSection.setVisibility(View.GONE);
            addressSection.setVisibility(View.GONE);
            phoneSection.setVisibility(View.VISIBLE);
            searchTypeSpinner.setVisibility(View.GONE);
            return;
        }else {
            return;
        }
        addressSection.setVisibility(View.GONE);
        phoneSection.setVisibility(View.GONE);
        searchTypeSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Soundex searches hide the non-name fields and the offender number box and focus the first
     * name. Every other type shows them again and focuses the offender number box. The keyboard is
     * opened in both cases.
     */
    private void ToggleNonNameSection() {
        DomainValueStringAndDescriptionModel selectedItem = (DomainValueStringAndDescriptionModel) this.searchTypeSpinner.getSelectedItem();
        if (selectedItem == null) {
            return;
        }
        View viewToFocus;
        if (selectedItem.value.equalsIgnoreCase("Soundex")) {
            offenderNonNameSection.setVisibility(View.GONE);
            offenderNumberEditText.setVisibility(View.GONE);
            viewToFocus = firstNameEditText;
        } else {
            offenderNonNameSection.setVisibility(View.VISIBLE);
            offenderNumberEditText.setVisibility(View.VISIBLE);
            viewToFocus = offenderNumberEditText;
        }
        viewToFocus.requestFocus();
        showKeyboard();
    }

    /**
     * Rebuilds the type spinner's list for the current option and restores a position. The old
     * position is read before the refill because a new adapter resets the selection. For example,
     * with Offender selected, setDefault false and "Full" at position 2, the list is rebuilt and
     * position 2 is selected again. For any other option, such as Address or Phone, it returns
     * without touching the spinner.
     */
    private void ToggleSearchTypeList(Boolean setDefault) {
        List<DomainValueStringAndDescriptionModel> items;
        DomainValueStringAndDescriptionModel selectedItem = (DomainValueStringAndDescriptionModel) this.searchOptionsSpinner.getSelectedItem();
        String searchOptionValue;
        if (selectedItem != null) {
            searchOptionValue = selectedItem.value;
        }
        else{
            searchOptionValue = "";
        }
        Integer selectedIndex = this.searchTypeSpinner.getSelectedItemPosition();
        Integer index;
        if (searchOptionValue.equals("Offender")) {
            items = offenderSearchTypeList;
            // The adapter is cleared first and then replaced, so the type listener sees a new
            // adapter and ignores the event that follows.
            this.searchTypeSpinner.setAdapter(null);
            spinnerService.fillDomainValueStringAndDescriptionSpinner(searchTypeSpinner, items, false);
            index = (setDefault ? 1 : selectedIndex);
        } else if (searchOptionValue.equals("Corrections")) {
            items = correctionsSearchTypeList;
            this.searchTypeSpinner.setAdapter(null);
            spinnerService.fillDomainValueStringAndDescriptionSpinner(searchTypeSpinner, items, false);
            index = (searchOptionValue.equals(2) ? 0 : selectedIndex);
        } else {
            return;
        }
        // setSelection after the refill restores the position in the new list.
        searchTypeSpinner.setSelection(index.intValue());
    }

    /**
     * Sends the typed last-name text to the staff lookup and refills caseManagerSpinner with the
     * matches.
     */
    private void loadStaffInformation() {
        dismissKeyboard();
        StaffInformationParametersSupportModel requestModel = new StaffInformationParametersSupportModel();
        requestModel.staffInformation = caseManagerLastNameEditText.getEditText().getText().toString();
        showProgress(true);
        String responseString = JsonService.getInstance().toJson(requestModel);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), responseString);
        getStaffInformationClient(responseString).EnumerateDomainReferencePlusByLikeLastNm(requestBody)
                .enqueue(new ErrorHandlingCallback<List<DomainReferencePlusModel>>() {
            public void success(List<DomainReferencePlusModel> response) {
                showProgress(false);
                if (getActivity() == null || response == null) {
                    return;
                }
                spinnerService.fillDomainReferencePlusSpinner(caseManagerSpinner, response);
                // When the response holds exactly two entries, position 1 is selected
                // automatically.
                if (response.size() == 2) {
                    caseManagerSpinner.setSelection(1);
                }
                // SetTitle is called directly because the case manager listener ignores the first
                // event from the adapter installed just above.
                SetTitle(caseManagerTitleTextEdit, caseManagerSpinner);
            }
        });
    }

    /**
     * The flag is set before dismiss so that onDismiss skips the Handler message.
     */
    private void cancelButton_onClick(View view) {
        cancelled = true;
        dismiss();
    }

    /**
     * Needs at least one character in the last-name box before querying staff; an empty box gets
     * an alert instead.
     */
    private void caseManagerSearchButton_onClick(View v) {
        if (caseManagerLastNameEditText.getEditText().getText().length() >= 1) {
            loadStaffInformation();
            return;
        }
        showCustomAlert(getActivity(), "Please enter at least the first character of the staff member's last name.");
    }

    /**
     * Resets every criteria field, clears the results list and message, and returns the panes to
     * criteria shown and results hidden.
     */
    private void clearButton_onClick(View v) {
        showResults(false);
        offenderNumberEditText.getOffenderBox().setText("");
        firstNameEditText.getEditText().setText("");
        middleNameEditText.getEditText().setText("");
        lastNameEditText.getEditText().setText("");
        socialSecurityNumberEditText.getEditText().setText("");
        birthStartDateEditText.getDateEditText().setText("");
        birthEndDateEditText.getDateEditText().setText("");
        housingRegionSpinner.setSelection(0);
        housingFacilitySpinner.setSelection(0);
        workUnitRegionSpinner.setSelection(0);
        workUnitSpinner.setSelection(0);
        caseManagerLastNameEditText.getEditText().setText("");
        caseManagerTitleTextEdit.getValueTextView().setText("");
        correctionTypeSpinner.setSelection(0);
        correctionValueEditText.getEditText().setText("");
        caseManagerSpinner.setSelection(0);
        // setChecked does not fire the checkbox OnClickListener, so each pane handler is called
        // directly. With criteria-hide unchecked the criteria pane fades in; with results-hide
        // checked the results pane fades out if it is not already gone.
        hideSearchCriteriaCheckBox.setChecked(false);
        hideSearchCriteria_onClick();
        hideSearchResultCheckBox.setChecked(true);
        hideSearchResult_onClick();

        addressEditText.getEditText().setText("");
        cityEditText.getEditText().setText("");
        // The state goes back to the Storage.iowaStateId entry, the same default loadSupport sets.
        stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, Storage.iowaStateId));
        zipCodeEditText.getEditText().setText("");
        phoneEditText.getEditText().setText("");

        // Both "open" checkboxes are reset to checked, so search sends openAddress or openPhone as
        // "check" until the user unchecks them.
        openAddressCheckBox.setChecked(true);
        openPhoneCheckBox.setChecked(true);
        existingItemsListView.setAdapter(null);
        searchResultsMessage.setText(R.string.no_record_found);
    }

    /**
     * Each getter builds a fresh client per call, using the base URL from utilityService, an
     * AndroidInterceptor tied to the current activity, and the given body string. null is passed
     * where no body string is given.
     */
    private FacilityClient getFacilityClient(String requestBody) {
        return new ClientFactory.Builder().baseUrl(utilityService.getRootURL()).
                addSuccessInterceptor(new AndroidInterceptor(getActivity())).body(requestBody).context(getActivity()).build().create(FacilityClient.class);
    }

    private OffenderSearchClient getOffenderSearchClient(String requestBody) {
        return new ClientFactory.Builder().baseUrl(utilityService.getRootURL()).
                addSuccessInterceptor(new AndroidInterceptor(getActivity())).body(requestBody).context(getActivity()).build().create(OffenderSearchClient.class);
    }

    private OffenderTextBoxClient getOffenderTextBoxClient(String requestBody) {
        return new ClientFactory.Builder().baseUrl(utilityService.getRootURL()).
                addSuccessInterceptor(new AndroidInterceptor(getActivity())).body(requestBody).context(getActivity()).build().create(OffenderTextBoxClient.class);
    }

    private StaffInformationClient getStaffInformationClient(String requestBody) {
        return new ClientFactory.Builder().baseUrl(utilityService.getRootURL()).
                addSuccessInterceptor(new AndroidInterceptor(getActivity())).body(requestBody).context(getActivity()).build().create(StaffInformationClient.class);
    }

    private WorkUnitClient getWorkUnitClient(String requestBody) {
        return new ClientFactory.Builder().baseUrl(utilityService.getRootURL()).
                addSuccessInterceptor(new AndroidInterceptor(getActivity())).body(requestBody).context(getActivity()).build().create(WorkUnitClient.class);
    }

    /**
     * Checking criteria-hide first unchecks results-hide through performClick. That click toggles
     * the box and fires onClick, so hideSearchResult_onClick shows the results pane. The criteria
     * pane then fades out, but only if it is not already GONE. Unchecking criteria-hide fades the
     * criteria back in. Together the two handlers keep at most one hide box checked.
     */
    private void hideSearchCriteria_onClick() {
        if (hideSearchCriteriaCheckBox != null) {
            if (hideSearchCriteriaCheckBox.isChecked()) {
                if (hideSearchResultCheckBox.isChecked()) {
                    hideSearchResultCheckBox.performClick();
                }
                if (addEditSection != null && addEditSection.getVisibility() != View.GONE) {
                    showFullScreenCriteria(false);
                }
            } else {
                showFullScreenCriteria(true);
            }
        }
    }

    /**
     * Mirror of hideSearchCriteria_onClick. Checking results-hide unchecks criteria-hide through
     * performClick, which brings the criteria pane back, and then fades out the results pane if it
     * is showing. Unchecking results-hide shows the results pane.
     */
    private void hideSearchResult_onClick() {
        if (hideSearchResultCheckBox != null) {
            if (hideSearchResultCheckBox.isChecked()) {
                if (hideSearchCriteriaCheckBox.isChecked()) {
                    hideSearchCriteriaCheckBox.performClick();
                }
                if (existingItemsSection != null && existingItemsSection.getVisibility() != View.GONE) {
                    showResults(false);
                }
            } else {
                showResults(true);
            }
        }
    }

    /**
     * Fetches the lookup lists and fills six spinners, then selects the Storage.iowaStateId state.
     * isLoaded is set only after all of that succeeds while attached. A null response or a
     * detached fragment leaves isLoaded unchanged. refreshScreen calls this again to reload the
     * lists.
     */
    private void loadSupport() {
        showProgress(true);
        OffenderSearchClient client = getOffenderSearchClient(null);
        client.loadSupport().enqueue(new ErrorHandlingCallback<OffenderSearchSupportModel>() {
                         @Override
                         public void success(OffenderSearchSupportModel values) {
                             showProgress(false);
                             if (getActivity() == null || values == null) {
                                 return;
                             }
                             // Each fill installs a new adapter, so the region listeners treat the
                             // resulting selection event as their first and send no extra
                             // requests.
                             spinnerService.fillDomainReferenceSpinner(housingRegionSpinner, values.regions);
                             spinnerService.fillDomainReferenceSpinner(housingFacilitySpinner, values.facilities);
                             spinnerService.fillDomainReferenceSpinner(workUnitRegionSpinner, values.workUnitRegions);
                             spinnerService.fillDomainReferenceSpinner(workUnitSpinner, values.workUnits);
                             spinnerService.fillDomainReferencePlusSpinner(caseManagerSpinner, values.caseManagerStaff);
                             spinnerService.fillDomainReferenceSpinner(stateSpinner, values.states);
                             stateSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(stateSpinner, Storage.iowaStateId));
                             isLoaded = true;
                         }
                     }
        );
    }

    /**
     * Validates first and stops on failure. Otherwise it builds OffenderSearchParametersModel from
     * the fields of the selected option, posts it, and shows the results. The option and type
     * values are sent as strings, with "" standing in for a null selection.
     */
    private void search() {
        dismissKeyboard();
        if (!validate()) {
            return;
        }
        OffenderSearchParametersModel requestModel = new OffenderSearchParametersModel();
        // Stays "" when no correction type is selected, and is sent as correctionType in that
        // case.
        String str4 = "";
        requestModel.offenderCode = offenderNumberEditText.getOffenderBox().getText().toString();
        DomainValueStringAndDescriptionModel searchOptionSelItem = (DomainValueStringAndDescriptionModel) searchOptionsSpinner.getSelectedItem();
        String searchOptionSelItemValue;
        if (searchOptionSelItem != null) {
            searchOptionSelItemValue = searchOptionSelItem.value;
        } else {
            searchOptionSelItemValue = "";
        }
        DomainValueStringAndDescriptionModel searchTypeSelItem = (DomainValueStringAndDescriptionModel) this.searchTypeSpinner.getSelectedItem();
        String searchTypeSelItemValue;
        if (searchTypeSelItem != null) {
            searchTypeSelItemValue = searchTypeSelItem.value;
        } else {
            searchTypeSelItemValue = "";
        }
        requestModel.searchOption = searchOptionSelItemValue;
        requestModel.searchType = searchTypeSelItemValue;
        DomainValueStringAndDescriptionModel correctionTypeSelItem;

        // In a switch on a String, the position of default does not matter. "Address" and "Phone"
        // get their own cases, and every other value, including "Offender" and "", collects the
        // offender, corrections, birth date and spinner criteria.
        switch (searchOptionSelItemValue) {
            default:
                correctionTypeSelItem = (DomainValueStringAndDescriptionModel) this.correctionTypeSpinner.getSelectedItem();
                if (correctionTypeSelItem != null) {
                    str4 = correctionTypeSelItem.value;
                }
                requestModel.correctionType = str4;
                requestModel.correctionValue = correctionValueEditText.getEditText().getText().toString();
                requestModel.firstName = firstNameEditText.getEditText().getText().toString();
                requestModel.middleName = middleNameEditText.getEditText().getText().toString();
                requestModel.lastName = lastNameEditText.getEditText().getText().toString();
                requestModel.socialSecurityNumber = socialSecurityNumberEditText.getEditText().getText().toString();

                // When only one birth date is filled, its text is copied into the other box before
                // formatting, giving a one-day range. The boxes on screen change as well.
                if (!birthEndDateEditText.getDateEditText().getText().toString().equals("") && birthStartDateEditText.getDateEditText().getText().toString().equals("")) {
                    birthStartDateEditText.getDateEditText().setText(birthEndDateEditText.getDateEditText().getText().toString());
                }

                // Formatting happens after the copy, so both ends of the range come from the
                // filled value.
                requestModel.birthDateStart = formatService.formatDate(birthStartDateEditText.getDateEditText().getText().toString());
                if (!birthStartDateEditText.getDateEditText().getText().toString().equals("") && birthEndDateEditText.getDateEditText().getText().toString().equals("")) {
                    birthEndDateEditText.getDateEditText().setText(birthStartDateEditText.getDateEditText().getText().toString());
                }

                requestModel.birthDateEnd = formatService.formatDate(birthEndDateEditText.getDateEditText().getText().toString());
                requestModel.regionReferenceKey = formatService.formatReferenceKey(housingRegionSpinner);
                requestModel.facilityReferenceKey = formatService.formatReferenceKey(housingFacilitySpinner);
                requestModel.workUnitRegionReferenceKey = formatService.formatReferenceKey(workUnitRegionSpinner);
                requestModel.workUnitReferenceKey = formatService.formatReferenceKey(workUnitSpinner);
                requestModel.caseManagerReferenceKey = formatService.formatReferenceKeyPlus(caseManagerSpinner);
                break;
            case "Address":
                requestModel.address = addressEditText.getEditText().getText().toString();
                requestModel.city = cityEditText.getEditText().getText().toString();
                // The state id is read from the selected item. For Address searches, validate has
                // already required a state position other than 0 or -1.
                requestModel.state = ((DomainReferenceModel) stateSpinner.getSelectedItem()).referenceKey.id;
                requestModel.zipCode = zipCodeEditText.getEditText().getText().toString();
                if (openAddressCheckBox.isChecked()) {
                    // openAddress is "check" when the box is checked and otherwise left unset;
                    // openPhone below follows the same rule.
                    requestModel.openAddress = "check";
                    break;
                } else {
                    break;
                }
            case "Phone":
                requestModel.phone = phoneEditText.getEditText().getText().toString();
                if (openPhoneCheckBox.isChecked()) {
                    requestModel.openPhone = "check";
                    break;
                } else {
                    break;
                }
        }
        // The progress indicator is turned off in success, after the response arrives.
        showProgress(true);
        String responseString = JsonService.getInstance().toJson(requestModel);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), responseString);
        getOffenderSearchClient(responseString).search(requestBody)
                .enqueue(new ErrorHandlingCallback<List<OffenderInformationDisplayForOffenderSearch>>() {
            @Override
            public void success(List<OffenderInformationDisplayForOffenderSearch> searchResults) {
                ArrayAdapter listViewAdapter;
                showProgress(false);
                if (getActivity() == null) {
                    return;
                }
                // A null result is treated as the over-1000 case. The message is set, the criteria
                // pane is hidden, the results pane is shown, and the list keeps whatever adapter
                // it had.
                if (searchResults == null) {
                    searchResultsMessage.setText("The search returned over 1000 records.  Please enter additional criteria.");
                    hideSearchResultCheckBox.setChecked(false);
                    hideSearchCriteriaCheckBox.setChecked(true);
                    hideSearchCriteria_onClick();
                    showResults(true);
                    return;
                }
                // While isLoaded is false, the message, list and checkboxes are left alone, and
                // only the results pane is shown.
                if (isLoaded) {
                    // Zero results and more than 1000 results both clear the list and fade the
                    // results pane out at this step.
                    if (searchResults.size() == 0) {
                        searchResultsMessage.setText("No records found for criteria entered.");
                        showResults(false);
                        existingItemsListView.setAdapter(null);
                    } else if (searchResults.size() > 1000) {
                        searchResultsMessage.setText("The search returned over 1000 records.  Please enter additional criteria.");
                        showResults(false);
                        existingItemsListView.setAdapter(null);
                    } else if (searchResults.size() == 1) {
                        searchResultsMessage.setText("The search returned 1 record.");
                    } else {
                        // Two or more results give a count message, e.g. 3 results give "The
                        // search returned 3 records." followed by the italics note.
                        searchResultsMessage.setText("The search returned " + searchResults.size() + " records.  Alias name, SSN, and DOB info is displayed in italics.");
                    }
                    // The adapter is chosen from the option selected when the response arrives,
                    // not when the request was sent, and it uses the row layout that matches that
                    // option.
                    if (searchResults.size() >= 1 && searchResults.size() <= 1000) {
                        DomainValueStringAndDescriptionModel selectedItem = (DomainValueStringAndDescriptionModel) searchOptionsSpinner.getSelectedItem();
                        if (selectedItem.value.equalsIgnoreCase("Address")) {
                            listViewAdapter = new OffenderInformationDisplayForOffenderSearchAdapterAddress(getActivity(), R.layout.offendersearch_list_item_address, searchResults);
                        } else if (selectedItem.value.equalsIgnoreCase("Phone")) {
                            listViewAdapter = new OffenderInformationDisplayForOffenderSearchAdapterPhone(getActivity(), R.layout.offendersearch_list_item_phone, searchResults);
                        } else {
                            listViewAdapter = new OffenderInformationDisplayForOffenderSearchAdapter(getActivity(), R.layout.offendersearch_list_item, searchResults);
                        }
                        existingItemsListView.setAdapter(listViewAdapter);
                    }
                    // setChecked does not fire listeners, so hideSearchCriteria_onClick is called
                    // directly. Because results-hide is already unchecked, it only fades the
                    // criteria pane out.
                    hideSearchResultCheckBox.setChecked(false);
                    hideSearchCriteriaCheckBox.setChecked(true);
                    hideSearchCriteria_onClick();
                }
                // Runs for every non-null response while attached, after the branches above, so
                // the results pane is shown with its message last.
                showResults(true);
            }
        });
        // The keyboard is dismissed again after the request is queued, as well as at the start.
        dismissKeyboard();
    }

    private void searchButton_onClick(View v) {
        search();
    }

    /**
     * Fades the criteria pane over the system short animation time. The pane is made VISIBLE
     * before the fade so that fading in can be seen. At the end of the fade it becomes GONE when
     * hiding and stays VISIBLE when showing.
     */
    private void showFullScreenCriteria(boolean isVisible) {
        if (addEditSection == null) {
            return;
        }
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        addEditSection.setVisibility(View.VISIBLE);
        addEditSection.animate().setDuration((long) shortAnimTime).alpha(isVisible ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                addEditSection.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Same fade as showFullScreenCriteria, applied to the results section: VISIBLE first, alpha to
     * 1 or 0, then GONE at the end when hiding.
     */
    private void showResults(boolean isVisible) {
        if (existingItemsSection == null) {
            return;
        }
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        existingItemsSection.setVisibility(View.VISIBLE);
        existingItemsSection.animate().setDuration((long) shortAnimTime).alpha(isVisible ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                existingItemsSection.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Returns true only when the search may run; every failing path shows an alert, and some also
     * focus the field and open the keyboard. The generic field checks on the criteria section come
     * first, and any text they return blocks the per-option checks. A blank option fails with
     * "Please enter a search option."
     */
    private Boolean validate() {
        String offenderCodeText = offenderNumberEditText.getOffenderBox().getText().toString();
        String firstNameText = firstNameEditText.getEditText().getText().toString();
        String middleNameText = middleNameEditText.getEditText().getText().toString();
        String lastNameText = lastNameEditText.getEditText().getText().toString();
        String socialSecurityNumberText = socialSecurityNumberEditText.getEditText().getText().toString();
        String startDateText = birthStartDateEditText.getDateEditText().getText().toString();
        String endDateText = birthEndDateEditText.getDateEditText().getText().toString();
        DomainValueStringAndDescriptionModel selectedItem1 = (DomainValueStringAndDescriptionModel) this.searchOptionsSpinner.getSelectedItem();
        String searchOption;
        if (selectedItem1 != null) {
            searchOption = selectedItem1.value;
        }
        else{
            searchOption = "";
        }
        DomainValueStringAndDescriptionModel selectedItem2 = (DomainValueStringAndDescriptionModel) this.searchTypeSpinner.getSelectedItem();
        String searchType;
        if (selectedItem2 != null) {
            searchType = selectedItem2.value;
        }
        else{
            searchType = "";
        }
        validateService.clearAlerts(addEditSection);
        String validationText=ValidateService.validateFields(addEditSection);
        if(!validationText.equals("")){
            showCustomAlert(getActivity(), validationText);
        }
        else if (!searchOption.equals("")) {
            // Soundex needs a last name. Other offender searches need any non-empty text box, or
            // any spinner at a position other than 0 (the blank row) or -1 (no selection). Because
            // && binds tighter than ||, each spinner's pair of tests forms one term.
            if (searchOption.equalsIgnoreCase("Offender")) {
                if (searchType.equalsIgnoreCase("Soundex") && lastNameEditText.getEditText().getText().toString().equals("")) {
                    showCustomAlert(getActivity(), "Please enter criteria prior to executing a search.  Note only last name criteria is considered with Soundex searches.");
                    lastNameEditText.requestFocus();
                    showKeyboard();
                } else if (!offenderCodeText.equals("") || !firstNameText.equals("") || !middleNameText.equals("") || !lastNameText.equals("") || !socialSecurityNumberText.equals("") || !startDateText.equals("") || !endDateText.equals("") || housingRegionSpinner.getSelectedItemPosition() != 0 && housingRegionSpinner.getSelectedItemPosition() != -1 || housingFacilitySpinner.getSelectedItemPosition() != 0 && housingFacilitySpinner.getSelectedItemPosition() != -1 || workUnitRegionSpinner.getSelectedItemPosition() != 0 && workUnitRegionSpinner.getSelectedItemPosition() != -1 || workUnitSpinner.getSelectedItemPosition() != 0 && workUnitSpinner.getSelectedItemPosition() != -1 || caseManagerSpinner.getSelectedItemPosition() != 0 && caseManagerSpinner.getSelectedItemPosition() != -1) {
                    return true;
                } else {
                    showCustomAlert(getActivity(), "Please enter criteria prior to executing a search.");
                }
            } else if (searchOption.equalsIgnoreCase("Corrections")) {
                DomainValueStringAndDescriptionModel selectedItem = (DomainValueStringAndDescriptionModel) this.correctionTypeSpinner.getSelectedItem();
                String str = "";
                if (selectedItem != null) {
                    str = selectedItem.value;
                }
                if (str.equals("")) {
                    showCustomAlert(getActivity(), "Type is required.");
                } else if (correctionValueEditText.getEditText().getText().toString().equals("")) {
                    showCustomAlert(getActivity(), "Value is required.");
                    correctionValueEditText.requestFocus();
                    showKeyboard();
                } else {
                    return true;
                }
            } else if (searchOption.equalsIgnoreCase("Address")) {
                // Address checks, in order: address present and at least 3 characters, city
                // present and at least 3 characters, state not at position 0 or -1, and zip either
                // empty or exactly 5 characters. For example, a city of "Am" fails with the
                // three-character message.
                if (addressEditText.getEditText().getText().toString().equals("")) {
                    showCustomAlert(getActivity(), "Address is required.");
                    addressEditText.requestFocus();
                    showKeyboard();
                } else if (addressEditText.getEditText().getText().length() < 3) {
                    showCustomAlert(getActivity(), "Addresses must be at least three characters.");
                    addressEditText.requestFocus();
                    showKeyboard();
                } else if (cityEditText.getEditText().getText().toString().equals("")) {
                    showCustomAlert(getActivity(), "City is required.");
                    cityEditText.requestFocus();
                    showKeyboard();
                } else if (cityEditText.getEditText().getText().length() < 3) {
                    showCustomAlert(getActivity(), "Cities must be at least three characters.");
                    cityEditText.requestFocus();
                    showKeyboard();
                } else if (stateSpinner.getSelectedItemPosition() != 0 && stateSpinner.getSelectedItemPosition() != -1) {
                    if (zipCodeEditText.getEditText().getText().toString().equals("") || zipCodeEditText.getEditText().getText().length() == 5) {
                        return true;
                    }
                    showCustomAlert(getActivity(), "Zip codes must be 5 characters.");
                    zipCodeEditText.requestFocus();
                    showKeyboard();
                } else {
                    showCustomAlert(getActivity(), "State is required.");
                    stateSpinner.requestFocus();
                }
            } else if (searchOption.equalsIgnoreCase("Phone") && !phoneEditText.getEditText().getText().toString().trim().equals("") && phoneEditText.getEditText().getText().toString().trim().length() != 7 && phoneEditText.getEditText().getText().toString().trim().length() != 10) {
                showCustomAlert(getActivity(), "Phone numbers must have 7 or 10 characters.");
                phoneEditText.requestFocus();
                showKeyboard();
            } else {
                return true;
            }
        } else {
            showCustomAlert(getActivity(), "Please enter a search option.");
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (offenderCodeText != null && !cancelled) {
            if (theHandler != null) {
                Message message = theHandler.obtainMessage();
                message.obj = offenderCodeText;
                this.theHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void refreshScreen() {
        if (getActivity() == null) {
            return;
        }
        loadSupport();
    }
}
