package com.dormevio.icon.mobile.securitystandards;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.StaffSearchFragment;
import com.dormevio.icon.mobile.common.ValidateService;
import com.dormevio.icon.mobile.maintenance.BedClient;
import com.dormevio.icon.mobile.maintenance.BedListContainer;
import com.dormevio.icon.mobile.maintenance.BedListParametersSupportModel;
import com.dormevio.icon.mobile.maintenance.FacilityClient;
import com.dormevio.icon.mobile.maintenance.FacilityParametersSupportModel;
import com.dormevio.icon.mobile.maintenance.HousingUnitClient;
import com.dormevio.icon.mobile.maintenance.HousingUnitListContainer;
import com.dormevio.icon.mobile.maintenance.HousingUnitParametersSupportModel;
import com.dormevio.icon.mobile.maintenance.RoomClient;
import com.dormevio.icon.mobile.maintenance.RoomListContainer;
import com.dormevio.icon.mobile.maintenance.RoomParametersSupportModel;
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
 * Acts as the click listener for the buttons wired in onCreateView, so all of them go through the
 * one onClick switch. Most handlers check isLoaded, which only becomes true at the end of the
 * first successful load callback in refreshScreen.
 */
public class NonToxinAddEditFragment extends DialogFragmentBase implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. The staff search gets the current staff list
        // reference, and the offender image and entered-by handlers receive the current isLoaded()
        // value. An id given this listener but with no case here does nothing.
        switch (view.getId()) {
            case R.id.addStaffConductingButton:
                addStaffConductingButton_onClick(staffInformationList);
                break;
            case R.id.cancelButton:
                cancelButton_onClick();
                break;
            case R.id.enteredByTextView:
                // Entered-by can only be opened once the load has produced a model that carries
                // audit information.
                if (nonToxinModel != null && nonToxinModel.auditInformation != null)
                    enteredBy_onClick(nonToxinModel.auditInformation.enteredBy, isLoaded());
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
        /**
         * Dialog fragment style
         */
        setStyle(0, R.style.dialogFragmentStyle);

        /**
         * Disable the back button within the dialog
         */
        View v = inflater.inflate(R.layout.securitystandards_nontoxin_addedit, container, false);
        // The view is inflated without attaching it to container (attachToRoot false), because the
        // fragment attaches the returned view itself; disableBackButton then works on that
        // inflated root.
        disableBackButton(v);

        /**
         * Button click listeners
         */
        View addStaffConductingButton = v.findViewById(R.id.addStaffConductingButton);
        addStaffConductingButton.setOnClickListener(this);
        View dialogDateEditText = v.findViewById(R.id.conductedDateEditText);
        dialogDateEditText.setOnClickListener(this);
        Button deleteButton = (Button) v.findViewById(R.id.deleteButton);
        // Delete starts disabled, and nothing on this screen enables it again.
        deleteButton.setEnabled(false);
        View cancelButton = v.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        View offenderImageButton = v.findViewById(R.id.offenderImageButton);
        offenderImageButton.setOnClickListener(this);
        View enteredByTextView = v.findViewById(R.id.enteredByTextView);
        enteredByTextView.setOnClickListener(this);

        /**
         * Button event listeners
         */
        deleteButton = (Button) v.findViewById(R.id.deleteButton);
        Button saveButton = (Button) v.findViewById(R.id.saveButton);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The header keeps its layout text when adding; refreshScreen replaces it only for an
        // edit.
        headerTextView = (TextView) v.findViewById(R.id.headerTextView);

        /**
         * Layouts
         */
        RelativeLayout rootSection = (RelativeLayout) v.findViewById(R.id.rootSection);
        // addEditSection is the scroll view whose fields validate() clears and checks for
        // required-field alerts.
        addEditSection = (ScrollView) v.findViewById(R.id.addEditSection);

        /**
         * Spinner selected event handlers
         */
        workUnitRegionSpinner = (IconSpinner)v.findViewById(R.id.workUnitRegionSpinner);
        // First link of the work unit chain. A region pick loads that region's work units, which
        // in turn drive the type and subtype spinners below.
        workUnitRegionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Remembers the adapter the last callback saw. The first selection callback after a
            // new adapter is set is taken as the one caused by filling the spinner, not a user
            // pick, so it only records the adapter and starts no reload. Example: refreshScreen
            // fills the region spinner, the first callback records that adapter, and a later user
            // pick sends the work unit request.
            private Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                WorkUnitParametersSupportModel workUnitParametersSupportModel = new WorkUnitParametersSupportModel();

                if (initializedAdapter != parentView.getAdapter()) {
                    initializedAdapter = parentView.getAdapter();
                    return;
                }

                DomainReferenceModel regionDomainReferenceModel = (DomainReferenceModel) workUnitRegionSpinner.getSelectedItem();

                // With no region selected, or one without a reference key, regionId keeps the
                // model's default and the request is still sent.
                if (regionDomainReferenceModel != null && regionDomainReferenceModel.referenceKey != null)
                    workUnitParametersSupportModel.regionId = regionDomainReferenceModel.referenceKey.id;

                // Progress is shown before each request and hidden first thing in success, before
                // any other check.
                showProgress(true);
                String json = JsonService.getInstance().toJson(workUnitParametersSupportModel);
                // The same JSON goes into the okhttp request body and is also handed to the client
                // builder.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                getWorkUnitClient(json)
                        .EnumerateDomainReferenceByRegionId(requestBody)
                        .enqueue(new ErrorHandlingCallback<List<DomainReferenceModel>>() {
                            @Override
                            public void success(List<DomainReferenceModel> workUnitList) {
                                showProgress(false);

                                // Drops the result when the fragment is detached, when nothing
                                // came back, or before the first load has finished, so a late
                                // reply cannot fill spinners the initial load is still setting up.
                                if (getActivity() == null || workUnitList == null || !isLoaded())
                                    return;

                                // A new work unit list makes any loaded type and subtype stale, so
                                // both are emptied; re-running the subtype change then hides the
                                // sections that depended on the old subtype.
                                spinnerService.fillDomainReferenceSpinner(workUnitSpinner, workUnitList);
                                nonToxinSubtypeSpinner.setAdapter(null);
                                nonToxinTypeSpinner.setAdapter(null);
                                SecurityStandardNonToxinSubtype_OnAfterChange();
                            }
                        });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        workUnitSpinner = (IconSpinner)v.findViewById(R.id.workUnitSpinner);
        workUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Unlike the other spinners, this guard only applies when editing a loaded record.
                // When adding, every callback, including the one from filling the spinner, goes on
                // to load the types for the selected work unit, so the preferred work unit picked
                // in refreshScreen loads its types.
                if (nonToxinId > 0 && isLoaded()
                        && initializedAdapter != parentView.getAdapter()) {
                    initializedAdapter = parentView.getAdapter();
                    return;
                }

                DomainReferenceModel regionDomainReferenceModel = (DomainReferenceModel) workUnitRegionSpinner.getSelectedItem();
                DomainReferenceModel workUnitDomainReferenceModel = (DomainReferenceModel) workUnitSpinner.getSelectedItem();

                // Types are only requested when both region and work unit are selected and both
                // carry reference keys.
                if (regionDomainReferenceModel != null && workUnitDomainReferenceModel != null &&
                        regionDomainReferenceModel.referenceKey != null && workUnitDomainReferenceModel.referenceKey != null) {
                    showProgress(true);
                    // Passes the work unit id and -1 to the type lookup; the client is built with
                    // no body.
                    getNonToxinClient(null)
                            .LoadNonToxinType(workUnitDomainReferenceModel.referenceKey.id, -1)
                            .enqueue(new ErrorHandlingCallback<List<DomainReferenceModel>>() {
                                @Override
                                public void success(List<DomainReferenceModel> nonToxinTypeList) {
                                    showProgress(false);

                                    if (getActivity() == null || nonToxinTypeList == null || !isLoaded())
                                        return;

                                    spinnerService.fillDomainReferenceSpinner(nonToxinTypeSpinner, nonToxinTypeList);
                                    nonToxinSubtypeSpinner.setAdapter(null);
                                    SecurityStandardNonToxinSubtype_OnAfterChange();
                                }
                            });
                }
                else {
                    // Without a full region and work unit choice, type and subtype are cleared
                    // instead of left showing values for an earlier work unit.
                    nonToxinSubtypeSpinner.setAdapter(null);
                    nonToxinTypeSpinner.setAdapter(null);
                    SecurityStandardNonToxinSubtype_OnAfterChange();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        supervisionStatusSpinner = (IconSpinner)v.findViewById(R.id.supervisionStatusSpinner);
        conductedDateEditText = (IconDateBox) v.findViewById(R.id.conductedDateEditText);
        securityStandardReasonSpinner = (IconSpinner)v.findViewById(R.id.securityStandardReasonSpinner);
        nonToxinTypeSpinner = (IconSpinner)v.findViewById(R.id.nonToxinTypeSpinner);
        // Type picks load the matching subtypes, together with the service-type flag that decides
        // whether housing fields are required.
        nonToxinTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (initializedAdapter != parentView.getAdapter()) {
                    initializedAdapter = parentView.getAdapter();
                    return;
                }

                DomainReferenceModel regionDomainReferenceModel = (DomainReferenceModel) workUnitRegionSpinner.getSelectedItem();
                DomainReferenceModel workUnitDomainReferenceModel = (DomainReferenceModel) workUnitSpinner.getSelectedItem();
                DomainReferenceModel nonToxinTypeDomainReferenceModel = (DomainReferenceModel)nonToxinTypeSpinner.getSelectedItem();

                // All three selections and their keys must be present; otherwise nothing happens
                // and the current subtype list stays as it is.
                if (regionDomainReferenceModel != null && workUnitDomainReferenceModel != null && nonToxinTypeDomainReferenceModel != null
                        && regionDomainReferenceModel.referenceKey != null && workUnitDomainReferenceModel.referenceKey != null
                        && nonToxinTypeDomainReferenceModel.referenceKey != null) {
                    showProgress(true);
                    getNonToxinClient(null)
                            .LoadNonToxinSubType(workUnitDomainReferenceModel.referenceKey.id, nonToxinTypeDomainReferenceModel.referenceKey.id, -1)
                            .enqueue(new ErrorHandlingCallback<NonToxinSubtypeContainer>() {
                                @Override
                                public void success(NonToxinSubtypeContainer nonToxinSubtypeContainer) {
                                    showProgress(false);
                                    if (getActivity() == null || !isLoaded() || nonToxinSubtypeContainer == null) {
                                        return;
                                    }
                                    // A missing flag in the reply counts as false, so housing
                                    // stays required when a subtype is chosen.
                                    isGeneralOrAdminstrativeServiceType = (nonToxinSubtypeContainer.isGeneralOrAdminstrativeServiceType != null) ? nonToxinSubtypeContainer.isGeneralOrAdminstrativeServiceType : false;
                                    // Subtype items are NonToxinSubtypeValueDisplay objects rather
                                    // than DomainReferenceModel, so they are filled by a separate
                                    // spinner service method and looked up by
                                    // getNonToxinSubtypeSpinnerIndex.
                                    spinnerService.fillSecurityStandardToxinSubTypeDomainReferencePlus(nonToxinSubtypeSpinner, nonToxinSubtypeContainer.securityStandardNonToxinSubtypeList);
                                    SecurityStandardNonToxinSubtype_OnAfterChange();
                                }
                            });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        nonToxinSubtypeSpinner = (IconSpinner)v.findViewById(R.id.nonToxinSubtypeSpinner);
        // A subtype pick re-runs SecurityStandardNonToxinSubtype_OnAfterChange, which shows or
        // hides the approved destination, reason grid and housing sections from that subtype's
        // flags.
        nonToxinSubtypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            private Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (initializedAdapter != parentView.getAdapter()) {
                    initializedAdapter = parentView.getAdapter();
                    return;
                }

                NonToxinSubtypeValueDisplay nonToxinSubtypevalueDisplay = (NonToxinSubtypeValueDisplay) nonToxinSubtypeSpinner.getSelectedItem();

                // A null selected subtype leaves the sections as they are.
                if (nonToxinSubtypevalueDisplay != null) {
                    SecurityStandardNonToxinSubtype_OnAfterChange();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        SatisfactoryRadioButton = (RadioButton) v.findViewById(R.id.satisfactoryRadioButton);
        // Both radio buttons use click listeners, so only user clicks reach
        // Satisfactory_OnAfterChange; setChecked calls elsewhere in this class do not trigger it.
        SatisfactoryRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Satisfactory_OnAfterChange();
            }
        });
        UnsatisfactoryRadioButton = (RadioButton) v.findViewById(R.id.unsatisfactoryRadioButton);
        UnsatisfactoryRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Satisfactory_OnAfterChange();
            }
        });
        // A new record starts as satisfactory, which keeps the reason grid and violation comments
        // hidden until the user picks unsatisfactory.
        SatisfactoryRadioButton.setChecked(true);

        approvedDestinationSpinner = (IconSpinner)v.findViewById(R.id.approvedDestinationSpinner);

        regionSpinner = (IconSpinner)v.findViewById(R.id.regionSpinner);
        // First link of the housing chain: region, then facility, housing unit, room and bed, each
        // pick loading the next list and clearing the lists below it. It uses the same
        // first-callback-per-adapter guard as the work unit chain.
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                FacilityParametersSupportModel facilityParametersModel = new FacilityParametersSupportModel();

                if (initializedAdapter != parentView.getAdapter()) {
                    initializedAdapter = parentView.getAdapter();
                    return;
                }

                DomainReferenceModel regionDomainReferenceModel = (DomainReferenceModel) regionSpinner.getSelectedItem();

                // As with work units, a missing region leaves regionId at its default and the
                // facility request is still made.
                if (regionDomainReferenceModel != null && regionDomainReferenceModel.referenceKey != null)
                    facilityParametersModel.regionId = regionDomainReferenceModel.referenceKey.id;

                showProgress(true);
                String json = JsonService.getInstance().toJson(facilityParametersModel);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                getFacilityClient(json)
                        .EnumerateDomainReferenceByRegionId(requestBody)
                        .enqueue(new ErrorHandlingCallback<List<DomainReferenceModel>>() {
                            @Override
                            public void success(List<DomainReferenceModel> facilityList) {
                                showProgress(false);

                                if (getActivity() == null || facilityList == null || !isLoaded())
                                    return;

                                spinnerService.fillDomainReferenceSpinner(facilitySpinner, facilityList);
                                // A new facility list makes every lower level stale, so housing
                                // unit, room and bed lose their adapters. The next fill gives each
                                // a new adapter, which resets that spinner's guard.
                                housingUnitSpinner.setAdapter(null);
                                roomSpinner.setAdapter(null);
                                bedSpinner.setAdapter(null);
                            }
                        });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        facilitySpinner = (IconSpinner)v.findViewById(R.id.facilitySpinner);
        facilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                HousingUnitParametersSupportModel housingUnitParametersSupportModel = new HousingUnitParametersSupportModel();

                if (initializedAdapter != parentView.getAdapter()) {
                    initializedAdapter = parentView.getAdapter();
                    return;
                }

                DomainReferenceModel facilityDomainReferenceModel = (DomainReferenceModel) facilitySpinner.getSelectedItem();

                if (facilityDomainReferenceModel != null && facilityDomainReferenceModel.referenceKey != null)
                    housingUnitParametersSupportModel.facilityId = facilityDomainReferenceModel.referenceKey.id;

                showProgress(true);
                String json = JsonService.getInstance().toJson(housingUnitParametersSupportModel);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                getHousingUnitClient(json)
                        .EnumerateDomainReferenceByFacilityId(requestBody)
                        .enqueue(new ErrorHandlingCallback<HousingUnitListContainer>() {
                            @Override
                            public void success(HousingUnitListContainer housingUnitList) {
                                showProgress(false);

                                if (getActivity() == null || housingUnitList == null || !isLoaded())
                                    return;

                                // Housing units, rooms and beds come back wrapped in container
                                // objects, and the spinner is filled from the list field inside
                                // each container.
                                spinnerService.fillDomainReferenceSpinner(housingUnitSpinner, housingUnitList.housingUnitList);
                                roomSpinner.setAdapter(null);
                                bedSpinner.setAdapter(null);
                            }
                        });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        housingUnitSpinner = (IconSpinner)v.findViewById(R.id.housingUnitSpinner);
        housingUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                RoomParametersSupportModel roomParametersSupportModel = new RoomParametersSupportModel();

                if (initializedAdapter != parentView.getAdapter()) {
                    initializedAdapter = parentView.getAdapter();
                    return;
                }

                DomainReferenceModel housingUnitDomainReferenceModel = (DomainReferenceModel) housingUnitSpinner.getSelectedItem();

                if (housingUnitDomainReferenceModel != null && housingUnitDomainReferenceModel.referenceKey != null)
                    roomParametersSupportModel.housingUnitId = housingUnitDomainReferenceModel.referenceKey.id;

                showProgress(true);
                String json = JsonService.getInstance().toJson(roomParametersSupportModel);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                getRoomClient(json)
                        .EnumerateDomainReferenceByHousingUnitId(requestBody)
                        .enqueue(new ErrorHandlingCallback<RoomListContainer>() {
                            @Override
                            public void success(RoomListContainer roomList) {
                                showProgress(false);

                                if (getActivity() == null || roomList == null || !isLoaded())
                                    return;

                                spinnerService.fillDomainReferenceSpinner(roomSpinner, roomList.roomList);
                                // A new room list only invalidates beds; housing unit and facility
                                // keep their selections.
                                bedSpinner.setAdapter(null);
                            }
                        });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        roomSpinner = (IconSpinner)v.findViewById(R.id.roomSpinner);
        roomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private Adapter initializedAdapter = null;
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                BedListParametersSupportModel bedListParametersSupportModel = new BedListParametersSupportModel();

                if (initializedAdapter != parentView.getAdapter()) {
                    initializedAdapter = parentView.getAdapter();
                    return;
                }

                DomainReferenceModel roomDomainReferenceModel = (DomainReferenceModel) roomSpinner.getSelectedItem();

                if (roomDomainReferenceModel != null && roomDomainReferenceModel.referenceKey != null)
                    bedListParametersSupportModel.roomId = roomDomainReferenceModel.referenceKey.id;

                showProgress(true);
                String json = JsonService.getInstance().toJson(bedListParametersSupportModel);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                getBedClient(json)
                        .EnumerateDomainReferenceByRoomId(requestBody)
                        .enqueue(new ErrorHandlingCallback<BedListContainer>() {
                            @Override
                            public void success(BedListContainer bedList) {
                                showProgress(false);

                                if (getActivity() == null || bedList == null || !isLoaded())
                                    return;

                                // The bed list is the end of the chain, so nothing below it is
                                // cleared.
                                spinnerService.fillDomainReferenceSpinner(bedSpinner, bedList.bedList);
                            }
                        });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        bedSpinner = (IconSpinner)v.findViewById(R.id.bedSpinner);
        violationCommentsSection = (LinearLayout)v.findViewById(R.id.violationCommentsSection);
        violationCommentEditText = (IconEditText)v.findViewById(R.id.violationCommentEditText);
        commentsEditText = (IconEditText)v.findViewById(R.id.commentsEditText);
        entryTypeTextView = (IconTextView)v.findViewById(R.id.entryTypeTextView);
        // The explicit this is needed because the local enteredByTextView declared above, a plain
        // View used only to set the click listener, hides the field in this method.
        this.enteredByTextView = (IconTextView)v.findViewById(R.id.enteredByTextView);
        enteredDateTextView = (IconTextView)v.findViewById(R.id.enteredDateTextView);
        unsatisfactoryReasonListTitle = (TextView) v.findViewById(R.id.unsatisfactoryReasonListTitle);
        unsatisfactoryReasonListLinearLayout = (LinearLayout) v.findViewById(R.id.unsatisfactoryReasonListLinearLayout);
        unsatisfactoryReasonListSection = (TableLayout)v.findViewById(R.id.unsatisfactoryReasonListSection);
        housingUnitLinearLayout = (LinearLayout)v.findViewById(R.id.housingUnitLinearLayout);
        approvedDestinationLinearLayout = (LinearLayout)v.findViewById(R.id.approvedDestinationLinearLayout);

        /**
         * Staff information
         */
        staffListSection = (LinearLayout) v.findViewById(R.id.staffListSection);

        /**
         * Offender header
         */
        TextView dialogOffenderNumberTextView = (TextView)v.findViewById(R.id.offenderNumberHeaderTextView);
        TextView dialogOffenderNameTextView = (TextView)v.findViewById(R.id.offenderNameHeaderTextView);

        // The offender header comes from the utility service's selected offender; the code is
        // shown in bold through Html.fromHtml. Without a selected offender the screen is closed,
        // although the inflated view is still returned.
        SelectedOffenderInformation offenderInformation = utilityService.getSelectedOffenderInformation();
        if (offenderInformation != null) {
            dialogOffenderNumberTextView.setText(Html.fromHtml("<b>" + offenderInformation.offenderCode + "</b>"));
            dialogOffenderNameTextView.setText(Html.fromHtml(offenderInformation.name));
            utilityService.toggleOffenderAlerts(offenderInformation, v);
        }
        else {
            closeScreen();
        }

        return v;
    }

    /**
     * Reports back to the caller on every dismissal that did not come from Cancel, including the
     * dismiss after a successful save.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

        // cancelled is only set to true by cancelButton_onClick, and the handler is whatever
        // initialize received; a null handler means no message is sent.
        if (!cancelled) {
            if (handler != null) {
                Message completeMessage = handler.obtainMessage();
                completeMessage.obj = "refresh";
                handler.sendMessage(completeMessage);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load starts only once the view exists, because the load callback writes straight
        // into the widgets found in onCreateView.
        refreshScreen();
    }

    @Override
    public void refreshScreen() {

        // Nothing is loaded while the fragment is detached.
        if (getActivity() == null)
            return;

        // A model already present means the screen has loaded before; then no new request is made
        // and the user is told to reopen the screen.
        if (nonToxinModel == null) {
            showProgress(true);
            // One request returns the record (or a new-record template when the id is 0), every
            // pick list, the defaults and the housing data, keyed by offender code, record id and
            // the user's preferred region and work unit.
            getNonToxinClient(null)
                    .Load(offenderCode, nonToxinId,
                            utilityService.getUserPreferences().regionId,
                            utilityService.getUserPreferences().workUnitId)
                    .enqueue(new ErrorHandlingCallback<NonToxinModelContainer>() {
                        @Override
                        public void success(NonToxinModelContainer nonToxinModelContainer) {
                            showProgress(false);

                            // No isLoaded check here, since this callback is what sets the loaded
                            // state at its end.
                            if (getActivity() == null || nonToxinModelContainer == null) {
                                return;
                            }

                            // Filling the spinners gives each a new adapter, so their selection
                            // listeners treat the first following callback as fill noise rather
                            // than a user pick.
                            spinnerService.fillDomainReferenceSpinner(workUnitRegionSpinner, nonToxinModelContainer.regionList);
                            spinnerService.fillDomainReferenceSpinner(workUnitSpinner, nonToxinModelContainer.workUnitList);
                            spinnerService.fillDomainReferenceSpinner(supervisionStatusSpinner, nonToxinModelContainer.supervisionStatusList);
                            spinnerService.fillDomainReferenceSpinner(securityStandardReasonSpinner, nonToxinModelContainer.securityStandardReasonList);
                            spinnerService.fillDomainReferenceSpinner(nonToxinTypeSpinner, nonToxinModelContainer.securityStandardNonToxinTypeList);
                            spinnerService.fillDomainReferenceSpinner(approvedDestinationSpinner, nonToxinModelContainer.offenderApprovedDestinationList);

                            // The service type string is what showHideViolationComments compares
                            // with "F", so it must be set before the first call to that method
                            // below.
                            offenderServiceType = nonToxinModelContainer.offenderServiceType;
                            isGeneralOrAdminstrativeServiceType =  nonToxinModelContainer.isGeneralOrAdminstrativeServiceType;

                            // The subtype list is only present when the reply carries one;
                            // otherwise the subtype spinner stays empty until a type is picked.
                            if (nonToxinModelContainer.securityStandardNonToxinSubtypeList != null)
                                spinnerService.fillSecurityStandardToxinSubTypeDomainReferencePlus(nonToxinSubtypeSpinner, nonToxinModelContainer.securityStandardNonToxinSubtypeList);

                            List<SecurityStandardsToxinStaffPlus> staffConductingList = nonToxinModelContainer.staffConductingList;
                            // The container's staff list becomes the working list that the delete
                            // toggles and the staff search act on. With no list, a "no staff" line
                            // is shown and staffInformationList stays null, which makes save stop
                            // with the staff alert.
                            if (staffConductingList != null) {
                                staffInformationList = staffConductingList;
                                staffInformationList_onChange();
                            } else {
                                TextView tx1 = new TextView(getActivity());
                                tx1.setText(R.string.no_staff_information_found);
                                staffListSection.addView(tx1);
                            }

                            List<SecurityStandardsNonToxinUnsatisfactoryReasonPlus> unsatisfactoryReasonList = nonToxinModelContainer.unsatisfactoryReasonList;
                            // This assigns the same list object that pageData holds, so checkbox
                            // toggles made through this field are what getCheckedItems reads back
                            // from pageData.
                            if (unsatisfactoryReasonList != null)
                                SecurityStandardsNonToxinUnsatisfactoryReasonList = unsatisfactoryReasonList;

                            // pageData must be set before the change handlers below run, because
                            // showHideApplicableControls and getCheckedItems read it.
                            pageData = nonToxinModelContainer;

                            /**
                             * When editing, satisfactory defaults to true before the saved values are scattered.
                             * When adding, set the default conducted date/time and the preferred region, work unit and supervision status.
                             */
                            if (nonToxinId != 0) {
                                // Satisfactory is checked before scatter so that a saved record
                                // with a null satisfactory value keeps showing satisfactory;
                                // scatter only changes the radios when a value exists.
                                SatisfactoryRadioButton.setChecked(true);
                                nonToxinModel = nonToxinModelContainer.securityStandardsNonToxin;
                                scatter(nonToxinModelContainer.securityStandardsNonToxin);
                            } else {
                                // A new record gets an empty model here, and gather fills it at
                                // save time.
                                nonToxinModel = new NonToxinModel();
                                // The suggested conducted date and time both come from the
                                // server's default date-time, split into the date box's two text
                                // fields.
                                conductedDateEditText.getDateEditText().setText(formatService.formatDate(nonToxinModelContainer.defaultDateTime));
                                conductedDateEditText.getTimeEditText().setText(formatService.formatTime(nonToxinModelContainer.defaultDateTime));

                                // The preferred region, work unit and primary supervision status
                                // are only applied when the template has no reference key.
                                // setSelection with false moves the selection without animation.
                                if (nonToxinModelContainer.securityStandardsNonToxin.referenceKey == null) {
                                    workUnitRegionSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(workUnitRegionSpinner, utilityService.getUserPreferences().regionId.intValue()), false);
                                }
                                if (nonToxinModelContainer.securityStandardsNonToxin.referenceKey == null) {
                                    workUnitSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(workUnitSpinner, utilityService.getUserPreferences().workUnitId.intValue()), false);
                                }
                                if (nonToxinModelContainer.securityStandardsNonToxin.referenceKey == null) {
                                    supervisionStatusSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(supervisionStatusSpinner, nonToxinModelContainer.primarySupervisionStatusId.intValue()), false);
                                }
                            }

                            // Both handlers run after the values are in place, so the sections
                            // match the loaded subtype and satisfactory choice before the screen
                            // is marked loaded.
                            SecurityStandardNonToxinSubtype_OnAfterChange();
                            Satisfactory_OnAfterChange();

                            // From here on, save, the staff delete toggles and the guarded spinner
                            // listeners act on user input.
                            setLoaded(true);

                        }
                    });

            // This runs right after the request is queued, not after the reply. An id above 0 sets
            // the edit header; otherwise the entered-by and entered-date rows are hidden because a
            // new record has no audit data.
            if (nonToxinId > 0)
                headerTextView.setText("Sec Std Non Toxin - Edit");
            else {
                enteredByTextView.setVisibility(View.GONE);
                enteredDateTextView.setVisibility(View.GONE);
            }

        } else {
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
     * Must be called before the dialog is shown, since refreshScreen uses these values as soon as
     * the view is created. Returns this so it can be chained with show.
     */
    public NonToxinAddEditFragment initialize(Handler handler, String OffenderCode, int securityStandardToxinId) {
        this.handler = handler;
        this.offenderCode  = OffenderCode;
        this.nonToxinId = securityStandardToxinId;
        return this;
    }

    /**
     * Instance variables
     */
    private Handler handler;
    private String offenderCode;
    /**
     * Filled by the load; showHideViolationComments only shows violation comments when this equals
     * "F".
     */
    private String offenderServiceType;
    /**
     * 0 means add a new record and any value above 0 means edit that record; refreshScreen and the
     * work unit listener branch on it.
     */
    private int nonToxinId;
    /**
     * One shared formatter is used for all date and time conversion in both directions, in scatter
     * and gather.
     */
    private static final FormatService formatService = new FormatService();
    /**
     * False until the first load callback finishes; save, the staff delete toggle and several
     * spinner callbacks do nothing while it is false.
     */
    private boolean isLoaded = false;

    /**
     * Widgets
     */
    private ScrollView addEditSection;
    private IconSpinner workUnitRegionSpinner;
    private IconSpinner workUnitSpinner;
    private IconSpinner supervisionStatusSpinner;
    private IconDateBox conductedDateEditText;
    private IconSpinner securityStandardReasonSpinner;
    private IconSpinner nonToxinTypeSpinner;
    private IconSpinner nonToxinSubtypeSpinner;
    private RadioButton SatisfactoryRadioButton;
    private RadioButton UnsatisfactoryRadioButton;
    private IconEditText violationCommentEditText;
    private LinearLayout violationCommentsSection;
    private IconEditText commentsEditText;
    private IconSpinner approvedDestinationSpinner;
    private IconSpinner regionSpinner;
    private IconSpinner facilitySpinner;
    private IconSpinner housingUnitSpinner;
    private IconSpinner roomSpinner;
    private IconSpinner bedSpinner;
    private IconTextView entryTypeTextView;
    private IconTextView enteredByTextView;
    private IconTextView enteredDateTextView;
    private TextView headerTextView;
    /**
     * Null until the load reply arrives; once set it both blocks a second refreshScreen load and
     * is the object gather writes into and save sends.
     */
    private NonToxinModel nonToxinModel;
    private LinearLayout housingUnitLinearLayout;
    private LinearLayout approvedDestinationLinearLayout;
    private LinearLayout unsatisfactoryReasonListLinearLayout;
    private LinearLayout staffListSection;
    /**
     * The same list object as pageData.unsatisfactoryReasonList when the load returned one. Each
     * entry's checked flag is the state the checkboxes show and the save reads.
     */
    private List<SecurityStandardsNonToxinUnsatisfactoryReasonPlus> SecurityStandardsNonToxinUnsatisfactoryReasonList = null;
    private TableLayout unsatisfactoryReasonListSection;
    private TextView unsatisfactoryReasonListTitle;
    /**
     * The full load reply, kept for the housing prefill lists and ids and for getCheckedItems.
     */
    private NonToxinModelContainer pageData;
    /**
     * Lets the housing spinners be prefilled only once per time the housing section becomes
     * applicable: it is cleared after a fill and set again whenever housing stops applying.
     */
    private Boolean doDataBind = true;
    /**
     * The staff shown in the staff section; entries are toggled between Active and Deleted rather
     * than removed, so deleted staff are still sent with the save.
     */
    private List<SecurityStandardsToxinStaffPlus> staffInformationList = null;
    /**
     * Only Cancel sets this to true; save sets it back to false so the later dismiss reports a
     * refresh.
     */
    private Boolean cancelled = false;
    private static final ValidateService validateService = new ValidateService();
    /**
     * Decides, together with a selected subtype, whether the housing spinners are marked required.
     */
    private Boolean isGeneralOrAdminstrativeServiceType = false;
    /**
     * Text typed into the Other reason field; save copies it into the checked reason whose key id
     * is 1.
     */
    private String otherDescription = "";

    /**
     * Data Methods
     */
    private NonToxinModel gather() {

        // Copies the widgets into the loaded model and returns that same object, or null before
        // any load. Every spinner read here except bed must have a selected item, because the cast
        // result is dereferenced directly.
        if (nonToxinModel == null)
            return null;

        // Entry type and offender code are only set for a record without a reference key, so an
        // edited record keeps its stored values.
        if (nonToxinModel.referenceKey == null) {
            nonToxinModel.entryType = "MOB";

            SelectedOffenderInformation offenderInformation = utilityService.getSelectedOffenderInformation();
            if (offenderInformation != null)
                nonToxinModel.offenderCode = offenderInformation.offenderCode;

        }
        // Each spinner contributes only its selected item's reference key, not the display text.
        nonToxinModel.regionReferenceKey = ((DomainReferenceModel)workUnitRegionSpinner.getSelectedItem()).referenceKey;
        nonToxinModel.workUnitReferenceKey = ((DomainReferenceModel)workUnitSpinner.getSelectedItem()).referenceKey;
        nonToxinModel.supervisionStatusReferenceKey = ((DomainReferenceModel)supervisionStatusSpinner.getSelectedItem()).referenceKey;
        // The date box's combined date and time text is converted by the shared formatter into the
        // stored date-time form.
        nonToxinModel.conductedDate = formatService.formatDateTime(conductedDateEditText.getDateAndTimeText());
        nonToxinModel.securityStandardReasonReferenceKey = ((DomainReferenceModel)securityStandardReasonSpinner.getSelectedItem()).referenceKey;
        nonToxinModel.securityStandardNonToxinTypeReferenceKey = ((DomainReferenceModel)nonToxinTypeSpinner.getSelectedItem()).referenceKey;
        nonToxinModel.securityStandardNonToxinSubtypeReferenceKey = ((NonToxinSubtypeValueDisplay) nonToxinSubtypeSpinner.getSelectedItem()).referenceKey;
        // The model stores the radio choice as 1 for satisfactory and 0 otherwise.
        nonToxinModel.satisfactory = SatisfactoryRadioButton.isChecked() ? 1 : 0;
        nonToxinModel.violationComments = violationCommentEditText.getEditText().getText().toString();
        nonToxinModel.offenderApprovedDestinationReferenceKey = ((DomainReferenceModel)approvedDestinationSpinner.getSelectedItem()).referenceKey;

        // Bed is the only optional spinner here; with no bed selected the model keeps its earlier
        // bed key.
        if (bedSpinner.getSelectedItem() != null)
            nonToxinModel.bedReferenceKey = ((DomainReferenceModel)bedSpinner.getSelectedItem()).referenceKey;

        nonToxinModel.comments = commentsEditText.getEditText().getText().toString();

        return nonToxinModel;
    }
    /**
     * Puts a loaded record into the widgets. Each spinner is positioned by reference key; the
     * subtype uses getNonToxinSubtypeSpinnerIndex because its items are a different type. This
     * runs inside the load callback before isLoaded is set, so the guarded listeners treat the
     * resulting callbacks as setup.
     */
    private void scatter(NonToxinModel nonToxinModel) {
        workUnitRegionSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(workUnitRegionSpinner, nonToxinModel.regionReferenceKey));
        workUnitSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(workUnitSpinner, nonToxinModel.workUnitReferenceKey));
        supervisionStatusSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(supervisionStatusSpinner, nonToxinModel.supervisionStatusReferenceKey));
        conductedDateEditText.getDateEditText().setText(formatService.formatDate(nonToxinModel.conductedDate));
        conductedDateEditText.getTimeEditText().setText(formatService.formatTime(nonToxinModel.conductedDate));
        securityStandardReasonSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(securityStandardReasonSpinner, nonToxinModel.securityStandardReasonReferenceKey));

        // 1 checks satisfactory and any other non-null value checks unsatisfactory; for example 0
        // leaves Unsatisfactory checked and Satisfactory cleared. A null value leaves the radios
        // as refreshScreen set them.
        if (nonToxinModel.satisfactory != null) {
            SatisfactoryRadioButton.setChecked(nonToxinModel.satisfactory.intValue() == 1);
            UnsatisfactoryRadioButton.setChecked(nonToxinModel.satisfactory.intValue() != 1);
        }
        // setChecked does not fire the radio click listeners, so the violation comments section is
        // updated here directly.
        showHideViolationComments();

        nonToxinTypeSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(nonToxinTypeSpinner, nonToxinModel.securityStandardNonToxinTypeReferenceKey));
        // Position 0 is used when the saved subtype is missing or not in the list.
        nonToxinSubtypeSpinner.setSelection(getNonToxinSubtypeSpinnerIndex(nonToxinSubtypeSpinner, nonToxinModel.securityStandardNonToxinSubtypeReferenceKey));
        approvedDestinationSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(approvedDestinationSpinner, nonToxinModel.offenderApprovedDestinationReferenceKey));

        commentsEditText.getEditText().setText(nonToxinModel.comments);
        entryTypeTextView.getValueTextView().setText(nonToxinModel.entryTypeDisplay);

        // Audit data fills the entered-by and entered-date rows; entered-by is styled as a link
        // only when a name exists, matching onClick's handling of that row.
        if (nonToxinModel.auditInformation != null) {
            enteredByTextView.getValueTextView().setText(nonToxinModel.auditInformation.enteredBy);
            if (nonToxinModel.auditInformation.enteredBy != null) {
                FormatService.makeTextViewHyperlink(enteredByTextView);
            }
            enteredDateTextView.getValueTextView().setText(formatService.formatDateTime(nonToxinModel.auditInformation.enteredDate));
        }
    }
    /**
     * Shows or hides the housing block. The required flags come from a separate test: all five
     * housing spinners are required when a subtype is selected and the service type is not general
     * or administrative, whatever isOn is.
     */
    private void HousingShowAndRequired(Boolean isOn) {

        housingUnitLinearLayout.setVisibility(isOn ? View.VISIBLE : View.GONE);
        Boolean housingUnitLayoutVisibility = (nonToxinSubtypeSpinner.getSelectedItem() != null) && !isGeneralOrAdminstrativeServiceType ? true : false;
        regionSpinner.setRequired(housingUnitLayoutVisibility);
        facilitySpinner.setRequired(housingUnitLayoutVisibility);
        housingUnitSpinner.setRequired(housingUnitLayoutVisibility);
        roomSpinner.setRequired(housingUnitLayoutVisibility);
        bedSpinner.setRequired(housingUnitLayoutVisibility);
    }
    /**
     * Applies the subtype's three applicability flags to the screen. Turning a section off also
     * resets its data: the approved destination goes back to position 0, the reason list is
     * cleared, and the housing spinners lose their lists.
     */
    private void showHideApplicableControls(Boolean approvedDestinationApplicable, Boolean unsatisfactoryReasonApplicable, Boolean housingApplicable) {

        approvedDestinationLinearLayout.setVisibility(approvedDestinationApplicable ? View.VISIBLE : View.GONE);
        // Resetting to position 0 means gather then sends the key of the first item.
        if (!approvedDestinationApplicable) {
            approvedDestinationSpinner.setSelection(0);
        }
        // The reason grid is rebuilt from the shared list when applicable; otherwise every reason
        // loses its key, checked flag and other text, so a later rebuild starts with all boxes
        // unchecked.
        if (unsatisfactoryReasonApplicable) {
            loadGridWithOtherDescription(SecurityStandardsNonToxinUnsatisfactoryReasonList);
            unsatisfactoryReasonListTitle.setVisibility(View.VISIBLE);
            unsatisfactoryReasonListLinearLayout.setVisibility(View.VISIBLE);
        } else {
            clearUnsatisfactoryReasonList();
            unsatisfactoryReasonListTitle.setVisibility(View.GONE);
            unsatisfactoryReasonListLinearLayout.setVisibility(View.GONE);
        }

        if (nonToxinSubtypeSpinner.getSelectedItem() != null){
            if (((NonToxinSubtypeValueDisplay) nonToxinSubtypeSpinner.getSelectedItem()).referenceKey != null) {
                int x = ((NonToxinSubtypeValueDisplay) nonToxinSubtypeSpinner.getSelectedItem()).referenceKey.id.intValue();
            }
        }

        // Hiding housing also drops every housing list below region so a stale bed cannot be
        // gathered.
        if (!housingApplicable) {
            HousingShowAndRequired(false);
            regionSpinner.setSelection(0);
            facilitySpinner.setAdapter(null);
            housingUnitSpinner.setAdapter(null);
            roomSpinner.setAdapter(null);
            bedSpinner.setAdapter(null);

            // Re-arms the one-time prefill, and clearing the saved bed id stops the saved-bed
            // branch from restoring the old location the next time housing applies.
            doDataBind = true;
            if (pageData.securityStandardsNonToxin != null && pageData.securityStandardsNonToxin.bedReferenceKey != null)
                pageData.securityStandardsNonToxin.bedReferenceKey.id = null;
        }
        else {
            HousingShowAndRequired(true);
            // Saved-bed branch: when the record has a saved bed and the prefill is armed, all five
            // spinners are filled from the saved location's lists and set to its region, facility,
            // housing unit, room and bed ids.
            if (pageData != null && pageData.securityStandardsNonToxin != null && pageData.securityStandardsNonToxin.bedReferenceKey != null && pageData.securityStandardsNonToxin.bedReferenceKey.id != null && doDataBind) {
                doDataBind = false;
                spinnerService.fillDomainReferenceSpinner(regionSpinner, pageData.housingRegionList);
                spinnerService.fillDomainReferenceSpinner(facilitySpinner, pageData.facilityList);
                spinnerService.fillDomainReferenceSpinner(housingUnitSpinner, pageData.housingUnitList);
                spinnerService.fillDomainReferenceSpinner(roomSpinner, pageData.roomList);
                spinnerService.fillDomainReferenceSpinner(bedSpinner, pageData.bedList);
                regionSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(regionSpinner, pageData.housingRegionId.intValue()));
                facilitySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(facilitySpinner, pageData.facilityId.intValue()));
                housingUnitSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(housingUnitSpinner, pageData.housingUnitId.intValue()));
                roomSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(roomSpinner, pageData.roomId.intValue()));
                bedSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(bedSpinner, pageData.bedId.intValue()));
            }
            else if (pageData != null && pageData.hasCurrentHousing && doDataBind) {
                doDataBind = false;
                spinnerService.fillDomainReferenceSpinner(regionSpinner, pageData.housingRegionList);
                spinnerService.fillDomainReferenceSpinner(facilitySpinner, pageData.currentFacilityList);
                spinnerService.fillDomainReferenceSpinner(housingUnitSpinner, pageData.currentHousingUnitList);
                spinnerService.fillDomainReferenceSpinner(roomSpinner, pageData.currentRoomList);
                spinnerService.fillDomainReferenceSpinner(bedSpinner, pageData.currentBedList);
                regionSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(regionSpinner, pageData.currentRegionId.intValue()));
                facilitySpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(facilitySpinner, pageData.currentFacilityId.intValue()));
                housingUnitSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(housingUnitSpinner, pageData.currentHousingUnitId.intValue()));
                roomSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(roomSpinner, pageData.currentRoomId.intValue()));
                bedSpinner.setSelection(spinnerService.getDomainReferenceSpinnerIndex(bedSpinner, pageData.currentBedId.intValue()));
            }
            else if (doDataBind) {
                if (pageData.hasCurrentHousing && pageData.securityStandardsNonToxin != null && pageData.securityStandardsNonToxin.bedReferenceKey == null && pageData.securityStandardsNonToxin.bedReferenceKey.id == null)
                    return;
                // Otherwise only the region list is filled, and the user's picks drive the
                // facility, housing unit, room and bed reloads through their listeners.
                doDataBind = false;
                spinnerService.fillDomainReferenceSpinner(regionSpinner, pageData.housingRegionList);
            }
        }

    }

    /**
     * Setting cancelled before dismiss is what makes onDismiss skip the refresh message.
     */
    private void cancelButton_onClick() {
        cancelled = true;
        dismiss();
    }

    /**
     * Finds the spinner position whose subtype key id equals the given key's id, scanning from 1
     * so position 0 is never matched. Example: ids 7, 9 and 12 at positions 1 to 3 with key id 9
     * return 2; id 5, or a null key, returns 0.
     */
    private int getNonToxinSubtypeSpinnerIndex(IconSpinner nonToxinSubtypeSpinner, ReferenceKey securityStandardNonToxinSubtypeReferenceKey) {
        if (securityStandardNonToxinSubtypeReferenceKey == null)
            return 0;

        int id = securityStandardNonToxinSubtypeReferenceKey.id;

        for (int i = 1; i < nonToxinSubtypeSpinner.getCount(); i++) {
            NonToxinSubtypeValueDisplay unsatisfactoryReasonDomainReferencePlus = (NonToxinSubtypeValueDisplay)nonToxinSubtypeSpinner.getItemAtPosition(i);
            if (unsatisfactoryReasonDomainReferencePlus != null && unsatisfactoryReasonDomainReferencePlus.referenceKey != null && unsatisfactoryReasonDomainReferencePlus.referenceKey.id == id) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Change handlers
     */
    private void SecurityStandardNonToxinSubtype_OnAfterChange() {
        // Derives the three section flags from the selected subtype, all false when no subtype or
        // key is selected. Example: housing false, institution true and residential false make
        // housing applicable; the reason grid also needs Unsatisfactory checked.
        NonToxinSubtypeValueDisplay nonToxinSubTypeDomainReferencePlus = (NonToxinSubtypeValueDisplay) nonToxinSubtypeSpinner.getSelectedItem();

        Boolean approvedDestinationApplicable = false;
        Boolean unsatisfactoryReasonApplicable = false;
        Boolean housingApplicable = false;

        if (nonToxinSubTypeDomainReferencePlus != null && nonToxinSubTypeDomainReferencePlus.referenceKey != null) {
            approvedDestinationApplicable = nonToxinSubTypeDomainReferencePlus.approvedDestinationApplicable;
            unsatisfactoryReasonApplicable = nonToxinSubTypeDomainReferencePlus.unsatisfactoryReasonApplicable && UnsatisfactoryRadioButton.isChecked();
            housingApplicable = nonToxinSubTypeDomainReferencePlus.housingApplicable || nonToxinSubTypeDomainReferencePlus.institutionApplicable
                    || nonToxinSubTypeDomainReferencePlus.residentialApplicable;
        }

        // Runs after every type, subtype or work unit change and after the load, so the sections
        // always follow the current subtype.
        showHideApplicableControls(approvedDestinationApplicable, unsatisfactoryReasonApplicable, housingApplicable);
    }

    /**
     * Runs on radio clicks and after the load. It updates the violation comments and shows the
     * reason grid only when Satisfactory is not checked and the selected subtype allows
     * unsatisfactory reasons; otherwise the grid is hidden but the reason list is left unchanged.
     */
    private void Satisfactory_OnAfterChange() {
        showHideViolationComments();

        Boolean unsatisfactoryReasonApplicable = false;
        if (!SatisfactoryRadioButton.isChecked()) {
            NonToxinSubtypeValueDisplay nonToxinSubTypeDomainReferencePlus = (NonToxinSubtypeValueDisplay) nonToxinSubtypeSpinner.getSelectedItem();
            if (nonToxinSubTypeDomainReferencePlus != null && nonToxinSubTypeDomainReferencePlus.unsatisfactoryReasonApplicable) {
                loadGridWithOtherDescription(SecurityStandardsNonToxinUnsatisfactoryReasonList);
                unsatisfactoryReasonApplicable = true;
                unsatisfactoryReasonListTitle.setVisibility(View.VISIBLE);
                unsatisfactoryReasonListLinearLayout.setVisibility(View.VISIBLE);
            }
        }

        if (!unsatisfactoryReasonApplicable) {
            unsatisfactoryReasonListTitle.setVisibility(View.GONE);
            unsatisfactoryReasonListLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Marks as checked exactly the reasons that already have a saved key (id above 0), clears all
     * old rows, and rebuilds the table. Example: a reason with key id 34 starts checked and one
     * with a null key starts unchecked.
     */
    private void loadGridWithOtherDescription(List<SecurityStandardsNonToxinUnsatisfactoryReasonPlus> SecurityStandardsNonToxinUnsatisfactoryReasonList) {

        if (SecurityStandardsNonToxinUnsatisfactoryReasonList != null) {
            for (int i = 0; i < SecurityStandardsNonToxinUnsatisfactoryReasonList.size(); i++) {
                SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).checked =
                        (SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).referenceKey != null) && (SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).referenceKey.id > 0);
            }
        }

        // The old rows must be removed first, or each rebuild would append a second copy of every
        // reason.
        deleteTableLayout(unsatisfactoryReasonListSection);

        SecurityStandardsNonToxinUnsatisfactoryReasonList_OnAfterChange();
    }

    /**
     * Empties a table of all rows; an empty table is left as is.
     */
    private void deleteTableLayout(TableLayout table) {

        if (table.getChildCount() > 0) {
            table.removeAllViews();
        }
    }

    /**
     * Used when reasons stop applying: nulling each key means a later loadGridWithOtherDescription
     * shows every box unchecked.
     */
    private void clearUnsatisfactoryReasonList() {
        if (SecurityStandardsNonToxinUnsatisfactoryReasonList != null) {
            for (int i = 0; i < SecurityStandardsNonToxinUnsatisfactoryReasonList.size(); i++) {
                SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).referenceKey = null;
                SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).checked = false;
                SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).otherDescription = "";
            }
        }
    }

    /**
     * Builds one table row per reason: a checkbox, an ellipsized single-line label, and, for the
     * reason named Other (case ignored), a two-line text field. A null list builds nothing and an
     * empty list shows a "no reason found" line.
     */
    private void SecurityStandardsNonToxinUnsatisfactoryReasonList_OnAfterChange() {
        if (SecurityStandardsNonToxinUnsatisfactoryReasonList != null) {
            int securityStandardUnsatisfactoryReasonReferenceSize = SecurityStandardsNonToxinUnsatisfactoryReasonList.size();
            if (securityStandardUnsatisfactoryReasonReferenceSize > 0)
                //Loop and build the line and button
                for (int i = 0; i < securityStandardUnsatisfactoryReasonReferenceSize; i++) {
                    TableRow tableRow = new TableRow(getActivity());
                    TableRow.LayoutParams params = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

                    TextView[] textViews = new TextView[securityStandardUnsatisfactoryReasonReferenceSize];
                    CheckBox[] checkBoxs = new CheckBox[securityStandardUnsatisfactoryReasonReferenceSize];

                    TextView textView = new TextView(getActivity());
                    // A text field is made for every row but only added to the Other row; each
                    // gets the same view id, and its listener writes into the single
                    // otherDescription field.
                    final EditText otherEditText = new EditText(getActivity());
                    otherEditText.setId(R.id.otherEditText);
                    otherEditText.setSingleLine(false);
                    otherEditText.setWidth(650);
                    otherEditText.setTextAppearance(getActivity(), R.style.iconValue);
                    otherEditText.setMaxLines(2);
                    // Before each change the shared text is cleared, and after it the field's full
                    // text is stored, so otherDescription always holds the latest text of the
                    // field being edited.
                    otherEditText.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            otherDescription = "";
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {


                        }

                        public void afterTextChanged(Editable s) {
                            otherDescription = otherEditText.getText().toString();
                        }
                    });

                    // The Other field starts with the saved description and is enabled only when
                    // that description is non-empty; with no description it stays disabled until
                    // the Other box is checked.
                    if (SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).securityStandardUnsatisfactoryReason.equalsIgnoreCase("Other")) {
                        otherEditText.setText(SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).otherDescription);
                        if (SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).otherDescription == null || SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).otherDescription.equalsIgnoreCase("")) {
                            otherEditText.setEnabled(false);
                        } else {
                            otherEditText.setEnabled(true);
                        }
                    }

                    CheckBox checkBox = new CheckBox(getActivity());

                    if (SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).checked)
                        checkBox.setChecked(true);
                    else
                        checkBox.setChecked(false);

                    checkBoxs[i] = checkBox;
                    // The checkbox id is the reason's reason-type key id, which is how
                    // CheckBox_OnClick finds the matching list entry.
                    checkBoxs[i].setId(SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).securityStandardUnsatisfactoryReasonReferenceKey.id);
                    // Each click handler keeps its own row's text field, so only the Other row's
                    // handler can enable or clear a field that is on screen.
                    checkBoxs[i].setOnClickListener(CheckBox_OnClick(otherEditText));

                    textView.setText(SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).securityStandardUnsatisfactoryReason);


                    textViews[i] = textView;
                    textViews[i].setLayoutParams(params);
                    textViews[i].setSingleLine(true);
                    textViews[i].setEllipsize(TextUtils.TruncateAt.END);
                    textViews[i].setTextAppearance(getActivity(), R.style.iconValue);


                    tableRow.addView(checkBoxs[i]);
                    tableRow.addView(textViews[i]);
                    if (SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).securityStandardUnsatisfactoryReason.equalsIgnoreCase("Other")) {
                        tableRow.addView(otherEditText);
                    }

                    unsatisfactoryReasonListSection.addView(tableRow);

                    String aTextView = textViews[i].getText().toString();
                }
            else {
                TextView tx1 = new TextView(getActivity());
                tx1.setText(R.string.no_nnsatisfactory_reason_found);
                unsatisfactoryReasonListSection.addView(tx1);
            }
        }
    }

    /**
     * Returns a click handler that finds the reason whose reason-type key id equals the checkbox
     * id and flips its checked flag. Unchecking Other empties and disables its field and moves
     * focus to the comments; checking any reason checks Unsatisfactory, and checking Other enables
     * its field and focuses it.
     */
    private View.OnClickListener CheckBox_OnClick(final EditText otherEditText) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (SecurityStandardsNonToxinUnsatisfactoryReasonList != null) {
                    int securityStandardUnsatisfactoryReasonReferenceSize = SecurityStandardsNonToxinUnsatisfactoryReasonList.size();
                    // The clicked view's id is compared with each reason's key id until one
                    // matches; an unmatched id changes no reason but the radios are still synced
                    // below.
                    int checkBoxClicked = v.getId();
                    for (int i = 0; i < securityStandardUnsatisfactoryReasonReferenceSize; i++)
                        //Locate checked item
                        if (checkBoxClicked == SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).securityStandardUnsatisfactoryReasonReferenceKey.id) {
                            //Toggle values
                            if (SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).checked) {
                                SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).checked = false;
                                if (SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).securityStandardUnsatisfactoryReason.equalsIgnoreCase("Other")) {
                                    otherEditText.setText("");
                                    otherEditText.setEnabled(false);
                                    commentsEditText.requestFocus();
                                }

                            } else if (SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).checked) {
                                break;
                            } else {
                                UnsatisfactoryRadioButton.setChecked(true);
                                SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).checked = true;
                                if (SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).securityStandardUnsatisfactoryReason.equalsIgnoreCase("Other")) {
                                    otherEditText.setEnabled(true);
                                    otherEditText.requestFocus();
                                }
                            }
                            break;
                        }
                    // The radios follow the reasons: any checked reason clears Satisfactory and
                    // none checks it. setChecked does not call the radio click listeners, so the
                    // grid stays visible and only the violation comments are updated.
                    if (getCheckedItems().size() > 0)
                        SatisfactoryRadioButton.setChecked(false);
                    else
                        SatisfactoryRadioButton.setChecked(true);

                    showHideViolationComments();
                }
            }
        };
    }

    /**
     * Returns a new list of the checked reasons from pageData, empty when the list is null or
     * empty. pageData must already be loaded, and because it shares its list with
     * SecurityStandardsNonToxinUnsatisfactoryReasonList, this sees every checkbox toggle.
     */
    private List<SecurityStandardsNonToxinUnsatisfactoryReasonPlus> getCheckedItems() {
        List<SecurityStandardsNonToxinUnsatisfactoryReasonPlus> SecurityStandardsNonToxinUnsatisfactoryReasonList = new ArrayList<SecurityStandardsNonToxinUnsatisfactoryReasonPlus>();
        if (pageData.unsatisfactoryReasonList != null && pageData.unsatisfactoryReasonList.size() > 0) {
            for (int i = 0; i < pageData.unsatisfactoryReasonList.size(); i++) {
                if (pageData.unsatisfactoryReasonList.get(i).checked) {
                    SecurityStandardsNonToxinUnsatisfactoryReasonList.add(pageData.unsatisfactoryReasonList.get(i));
                }
            }
        }
        return SecurityStandardsNonToxinUnsatisfactoryReasonList;
    }

    private void showHideViolationComments() {

        // Violation comments are hidden and emptied when Satisfactory is checked or the service
        // type is not "F", and shown only for an unsatisfactory entry with service type "F".
        // Example: Unsatisfactory with type "F" shows the section; switching back to Satisfactory
        // hides it and wipes what was typed.
        if ((SatisfactoryRadioButton.isChecked() || !offenderServiceType.equals("F"))) {
            violationCommentsSection.setVisibility(View.GONE);
            violationCommentEditText.getEditText().setText("");
        }
        else
            violationCommentsSection.setVisibility(View.VISIBLE);

    }

    /**
     * Each client factory builds a new client for every call, using the root URL, an Android
     * interceptor, the given JSON body (null for most non-toxin calls) and the current activity as
     * context.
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

    private FacilityClient getFacilityClient(String json) {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .body(json)
                .context(getActivity())
                .build()
                .create(FacilityClient.class);
    }

    private HousingUnitClient getHousingUnitClient(String json) {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .body(json)
                .context(getActivity())
                .build()
                .create(HousingUnitClient.class);
    }

    private RoomClient getRoomClient(String json) {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .body(json)
                .context(getActivity())
                .build()
                .create(RoomClient.class);
    }

    private BedClient getBedClient(String json) {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .body(json)
                .context(getActivity())
                .build()
                .create(BedClient.class);
    }

    private NonToxinClient getNonToxinClient(String json) {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .body(json)
                .context(getActivity())
                .build()
                .create(NonToxinClient.class);
    }

    /**
     * Holds the three parts of the save payload; saveButton_onClick fills it and serializes it
     * with JsonService into the request body.
     */
    public class SaveRequest {
        public NonToxinModel securityStandardsNonToxin;
        List<SecurityStandardsToxinStaffPlus> securityStandardsNonToxinStaffList;
        List<SecurityStandardsNonToxinUnsatisfactoryReasonPlus> securityStandardsNonToxinUnsatisfactoryReasonList;
    }

    /**
     * Clears old field alerts in the scroll view, then asks ValidateService to check its fields;
     * any non-empty message is shown and blocks the save.
     */
    private boolean validate() {

        /**
         * Remove the alerts of the fields before validating via the validateService
         */
        validateService.clearAlerts(addEditSection);

        String validateString = ValidateService.validateFields(addEditSection);

        if (!validateString.equals("")) {
            showCustomAlert(getActivity(), validateString);
            return false;
        }

        return true;
    }

    /**
     * Ordered save steps: wait for the load, validate the fields, gather the model, require an
     * active staff member, check the reason rules, then post. Each failing check shows an alert
     * and returns before anything is sent.
     */
    private void saveButton_onClick() {
        if (isLoaded() == false) {
            return;
        }
        if (!validate()) {
            return;
        }
        SaveRequest saveRequest = new SaveRequest();
        // gather returns the loaded model itself, so setting the status here also changes the
        // model kept on screen.
        NonToxinModel nonToxinModel = gather();
        nonToxinModel.status = ObjectStatus.ACTIVE.value;
        saveRequest.securityStandardsNonToxin = nonToxinModel;
        // At least one staff entry must have the status description "active" (case ignored).
        // Example: two staff both marked Deleted stop the save with the staff alert; the whole
        // list, deleted entries included, is sent otherwise.
        Boolean havetoproceed = false;
        if (staffInformationList != null)
            for (int i = 0; i < staffInformationList.size(); i++)
                if (staffInformationList.get(i).statusDescription.toLowerCase().equals("active")) {
                    havetoproceed = true;
                    break;
                }
        if (staffInformationList != null && staffInformationList.size() > 0 && havetoproceed) {
            saveRequest.securityStandardsNonToxinStaffList = staffInformationList;
        } else {
            showCustomAlert(getActivity(), "Please add at least one staff conducting for this security standard non toxin before saving.");
            return;
        }


        /**
         * Checked unsatisfactory reasons
         */

        List<SecurityStandardsNonToxinUnsatisfactoryReasonPlus> checkedItems = getCheckedItems();

        // When Unsatisfactory is checked, the checked reason whose key id is 1 takes the shared
        // otherDescription text and must not be empty.
        if (UnsatisfactoryRadioButton.isChecked()) {
            if (checkedItems != null && checkedItems.size() > 0) {
                for (int i = 0; i < checkedItems.size(); i++) {
                    if (checkedItems.get(i).securityStandardUnsatisfactoryReasonReferenceKey != null
                            && checkedItems.get(i).securityStandardUnsatisfactoryReasonReferenceKey.id != null
                            && checkedItems.get(i).securityStandardUnsatisfactoryReasonReferenceKey.id == 1) {
                        checkedItems.get(i).otherDescription = otherDescription;
                        if (checkedItems.get(i).otherDescription == null || checkedItems.get(i).otherDescription.equalsIgnoreCase("")) {
                            showCustomAlert(getActivity(), "If Unsatisfactory Reason type Other is selected then description is required.");
                            return;
                        }
                    }


                }

            }
        }
        // An unsatisfactory entry whose subtype allows reasons needs at least one checked reason.
        NonToxinSubtypeValueDisplay nonToxinSubTypeDomainReferencePlus = (NonToxinSubtypeValueDisplay) nonToxinSubtypeSpinner.getSelectedItem();
        if ((nonToxinSubTypeDomainReferencePlus != null
                && nonToxinSubTypeDomainReferencePlus.unsatisfactoryReasonApplicable == true
                && SatisfactoryRadioButton.isChecked() == false)
                && (checkedItems == null || checkedItems.size() == 0)) {
            showCustomAlert(getActivity(), "Unsatisfactory Reason is required if unsatisfactory reason applicable subtype and unsatisfactory status is selected.");
            return;
        }


        // The reason list is sent as null only when the subtype allows reasons, Satisfactory is
        // checked and some reasons are still checked; in every other case the checked items,
        // possibly an empty list, are sent.
        saveRequest.securityStandardsNonToxinUnsatisfactoryReasonList =
                ((nonToxinSubTypeDomainReferencePlus != null
                        && nonToxinSubTypeDomainReferencePlus.unsatisfactoryReasonApplicable == true
                        && SatisfactoryRadioButton.isChecked() == true) && (checkedItems != null && checkedItems.size() > 0) ?
                        null :
                        checkedItems);


        // The same JSON goes to the client builder and into the okhttp request body.
        String json = JsonService.getInstance().toJson(saveRequest);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        NonToxinClient nonToxinModelClient = getNonToxinClient(json);
        showProgress(true);
        /**
         * Save call
         */
        nonToxinModelClient.Save(nonToxinModel.offenderCode, requestBody)
                .enqueue(new ErrorHandlingCallback<NonToxinModelContainer>() {
                    @Override
                    public void success(NonToxinModelContainer sanctionSanction) {
                        showProgress(false);
                        if (getActivity() == null || sanctionSanction == null) {
                            return;
                        }
                        // The dialog closes only after a non-null reply while still attached;
                        // since cancelled is false, onDismiss then sends "refresh".
                        dismiss();
                    }
                });

        // This runs right after the request is queued, before its reply.
        cancelled = false;

    }

    /**
     * Toggles the clicked staff member between active and deleted.
     */
    private View.OnClickListener staffDeleteButton_OnClick(final ImageButton button) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles are ignored until the load has finished.
                if (isLoaded == false) {
                    return;
                }
                if (staffInformationList != null) {
                    int securityStandardToxinStaffReferenceSize = staffInformationList.size();
                    // The button id is the staff member's staff information key id, set in
                    // staffInformationList_onChange, and locates the entry to flip.
                    int staffInformationPlusClick = v.getId();
                    for (int i = 0; i < securityStandardToxinStaffReferenceSize; i++)
                        //Locate checked item
                        if (staffInformationPlusClick == staffInformationList.get(i).staffInformationReferenceKey.id) {
                            //Toggle values
                            if (staffInformationList.get(i).statusDescription.toLowerCase().equals("active")) {
                                // Active becomes Deleted and Deleted becomes Active, with status
                                // updated to match; any other description leaves the entry
                                // unchanged but the list is still redrawn.
                                staffInformationList.get(i).statusDescription = "Deleted";
                                staffInformationList.get(i).status = ObjectStatus.DELETED.value;
                            } else if (staffInformationList.get(i).statusDescription.toLowerCase().equals("deleted")) {
                                staffInformationList.get(i).statusDescription = "Active";
                                staffInformationList.get(i).status = ObjectStatus.ACTIVE.value;
                            }
                            staffInformationList_onChange();
                            break;
                        }
                }
            }

        };
    }

    /**
     * Rebuilds the staff list section when the staff list changes.
     */
    private void staffInformationList_onChange() {
        //Check that there is a list to read from
        if (staffInformationList != null) {
            //Get the size of the staff list
            int staffInformationListReferenceSize = staffInformationList.size();

            //Remove all existing elements
            if (staffListSection.getChildCount() > 0) {
                // All old rows are removed before rebuilding, so each change redraws the whole
                // list.
                staffListSection.removeAllViews();
            }

            //Loop and build the line and button
            for (int i = 0; i < staffInformationListReferenceSize; i++) {
                LinearLayout hLayout = new LinearLayout(getActivity());
                // Rows alternate backgrounds by index: even rows use the data row drawable and odd
                // rows the alternate one.
                int backgroundColor = i % 2 == 0 ? R.drawable.icon_data_row : R.drawable.icon_data_row_alternate;
                hLayout.setBackgroundResource(backgroundColor);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                linearLayoutParams.gravity = Gravity.CENTER;
                linearLayoutParams.setMargins(3, 3, 3, 3);

                /**
                 * Image
                 */
                ImageButton[] imageButtons = new ImageButton[staffInformationListReferenceSize];
                ImageButton imageButton = new ImageButton(getActivity());
                // Deleted staff show the undelete icon and all others the delete icon, so the
                // button shows what a click will do.
                imageButton.setImageResource(staffInformationList.get(i).status == ObjectStatus.DELETED.value ? R.drawable.icon_smallundelete :
                        R.drawable.icon_smalldelete);

                imageButton.setLayoutParams(linearLayoutParams);
                imageButtons[i] = imageButton;
                // The staff key id becomes the button id so the toggle handler can find the entry.
                imageButtons[i].setId(staffInformationList.get(i).staffInformationReferenceKey.id);
                imageButtons[i].setOnClickListener(staffDeleteButton_OnClick(imageButtons[i]));

                /**
                 *  Name
                 */
                TextView[] textViews = new TextView[staffInformationListReferenceSize];
                TextView textView = new TextView(getActivity());
                textView.setText(staffInformationList.get(i).fullName);
                textView.setLayoutParams(linearLayoutParams);
                textViews[i] = textView;
                textViews[i].setTextAppearance(getActivity(), R.style.iconValue);

                /**
                 * Add the items
                 */
                hLayout.addView(imageButtons[i]);
                hLayout.addView(textViews[i]);

                /**
                 * Add the linear layout to the section
                 */
                staffListSection.addView(hLayout);
            }
        }
    }

    /**
     * Opens the staff search dialog, first removing any earlier one with the same tag and adding
     * the transaction to the back stack.
     */
    private void addStaffConductingButton_onClick(List<SecurityStandardsToxinStaffPlus> securityStandardsToxinStaffList) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment previousFragment = fm.findFragmentByTag(("staffSearch"));
        if (previousFragment != null)
            ft.remove(previousFragment);
        ft.addToBackStack(null);

        StaffSearchFragment staffSearchFragment = new StaffSearchFragment();
        // The search receives the current staff list reference, null when the load has not
        // finished or returned no staff list, and a handler that redraws the staff section when it
        // reports back.
        staffSearchFragment.initialize(new DialogFragmentDismissHandler(), securityStandardsToxinStaffList);
        staffSearchFragment.show(ft, "staffSearch");
    }

    /**
     * Receives messages from the staff search dialog and works on this fragment's widgets through
     * the enclosing instance.
     */
    public class DialogFragmentDismissHandler extends Handler {

        private DialogFragmentDismissHandler() {
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // Messages are ignored when empty or when the fragment is detached.
            if (msg == null || msg.obj == null || getActivity() == null || utilityService == null) {
                return;
            }

            String errorMessage = msg.obj.toString();

            // "refreshStaffList" redraws the staff section from staffInformationList; any other
            // message shows the offender number alert.
            if (errorMessage.equals("refreshStaffList")) {
                staffInformationList_onChange();
            } else {
                showCustomAlert(getActivity(), "Please enter a valid Offender Number.");
            }

        }

    }

    /**
     * Returns a focus listener that, when the given field loses focus, copies its text into the
     * other description of every reason named Other (case ignored).
     */
    public View.OnFocusChangeListener otherEditTextOnClick(final EditText otherEditText) {

        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Reads the shared reason list directly, so it must be non-null when focus
                    // leaves the field.
                    int securityStandardUnsatisfactoryReasonReferenceSize = SecurityStandardsNonToxinUnsatisfactoryReasonList.size();
                    for (int i = 0; i < securityStandardUnsatisfactoryReasonReferenceSize; i++)
                        if (SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).securityStandardUnsatisfactoryReason.equalsIgnoreCase("Other")) {
                            SecurityStandardsNonToxinUnsatisfactoryReasonList.get(i).otherDescription = otherEditText.getText().toString();
                        }
                }
            }
        };
    }

}
