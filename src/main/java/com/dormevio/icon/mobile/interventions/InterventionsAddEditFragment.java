/*
 * Shows a dialog for adding or viewing one offender's intervention record, filled from a single
 * server load. The host calls initialize with a Handler and the record's identifiers. The dialog
 * then inflates its layout in onCreateView, and onViewCreated calls refreshScreen, which requests
 * the data through a client built by getInterventionsClient. When the reply arrives, every spinner
 * is filled from the container's lists. A nonzero interventionId then copies the stored model into
 * the widgets through scatter, while zero starts an empty model with each spinner set to reference
 * key 0. interventionsModel guards against loading twice, and cancelled decides whether closing
 * the dialog tells the host Handler to refresh.
 */
package com.dormevio.icon.mobile.interventions;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.mobile.layout.IconDateBox;
import com.dormevio.mobile.layout.IconEditText;
import com.dormevio.mobile.layout.IconSpinner;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import java.util.Hashtable;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so the cancel button, the offender image button and the
 * entered-by label all go through the one onClick switch on view id. utilityService,
 * spinnerService, showProgress and the other helpers used here are not declared in this class, so
 * they are inherited.
 */
public class InterventionsAddEditFragment extends DialogFragmentBase implements View.OnClickListener {

    /**
     * One static FormatService is shared by every instance; scatter uses it to turn the
     * container's currency, dates and date-times into display text.
     */
    private static FormatService formatService = new FormatService();

    /**
     * Widget references are looked up once in onCreateView and then written by scatter and the
     * load callback; they are null until onCreateView runs, so nothing that touches them may run
     * before it.
     */
    private IconTextView interventionRegionTextView;
    private IconTextView interventionLocationTextView;
    private IconTextView interventionTextView;
    private IconTextView interventionRequiredTextView;
    private IconSpinner referringRegionSpinner;
    private IconSpinner referringWorkUnitSpinner;
    private IconSpinner staffReferringSpinner;
    private IconTextView staffReferringTitleTextView;
    private IconEditText feeMoneyEditText;
    private IconEditText serviceHoursEditText;
    private IconDateBox eligibleDateEditText;
    private IconDateBox startDateEditText;
    private IconSpinner classSpinner;
    private IconSpinner interventionCoordinatorSpinner;
    private IconTextView interventionCoordinatorTitleTextView;
    private IconSpinner staffFacilitator1Spinner;
    private IconTextView facilitator1TitleTextView;
    private IconSpinner staffFacilitator2Spinner;
    private IconTextView facilitator2TitleTextView;
    private IconDateBox endDateEditText;
    private IconSpinner closureTypeSpinner;
    private IconEditText commentsEditText;
    private IconTextView enteredByTextView;
    private IconTextView enteredDateTextView;

    /**
     * Zero means a new record: the load callback then builds an empty InterventionsModel instead
     * of calling scatter.
     */
    private int interventionId;
    /**
     * offenderCode and interventionId are the two arguments sent with the load request, so
     * initialize must set them before the view is created.
     */
    private String offenderCode;
    /**
     * region, location and intervention are shown as read-only text by scatter, in edit mode only;
     * they come from the caller, not from the server reply.
     */
    private String region;
    private String location;
    private String intervention;

    private TextView offenderNumberHeaderTextView;
    private TextView offenderNameHeaderTextView;

    /**
     * These tables only ever get rows appended, never cleared, so their contents come from a
     * single call to scatter.
     */
    private TableLayout needsSelectedListSection;
    private IconTextView offenderThreatGroupTextView;
    private IconTextView offenderThreatGroupValueTextView;
    private IconTextView offenderSvpStatusTextView;
    private TableLayout keepSeparateListSection;
    private TableLayout interventionThreatGroupListSection;
    private TableLayout interventionSvpListSection;

    private LinearLayout offenderThreatGroupSection;
    private LinearLayout offenderThreatGroupValueSection;
    private LinearLayout offenderSvpStatusSection;

    private Button cancelButton;
    private ScrollView addEditSection;

    private Boolean initialLoad = true;
    /**
     * Receives a "refresh" message when the dialog closes other than through Cancel; if it is
     * null, nothing is sent.
     */
    private Handler handler;
    /**
     * Set only by the Cancel button and reset on each onCreateView; onDismiss reads it to decide
     * whether to notify the handler.
     */
    private Boolean cancelled = false;
    /**
     * Null until the load callback succeeds with a non-null container. refreshScreen loads only
     * while it is null, and onClick reads its audit information for the entered-by link.
     */
    private InterventionsModel interventionsModel;

    /**
     * Becomes true only after a non-null container has been applied. It is passed to the offender
     * and entered-by click handlers.
     */
    private boolean isLoaded = false;

    /**
     * Overrides base-class accessors, so the base class can read and set the load state through
     * these two methods.
     */
    @Override
    public boolean isLoaded()
    {
        return isLoaded;
    }

    @Override
    public void setLoaded( boolean isLoaded )
    {
        this.isLoaded = isLoaded;
    }

    /**
     * Stores the host handler and the record identifiers and returns this, so the call can be
     * chained after construction. It must run before the fragment is shown, because refreshScreen
     * sends offenderCode and interventionId with the load request. The values are held in plain
     * fields rather than in fragment arguments.
     */
    public InterventionsAddEditFragment initialize( Handler handler,
                                                    String offenderCode,
                                                    int interventionId,
                                                    String region,
                                                    String location,
                                                    String intervention ) {

        this.handler = handler;
        this.offenderCode = offenderCode;
        this.interventionId = interventionId;
        this.region = region;
        this.location = location;
        this.intervention = intervention;

        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the dialog style before the layout is inflated.
        setStyle(0, R.style.dialogFragmentStyle);

        // Cleared on every creation, so a Cancel from an earlier showing does not suppress the
        // refresh message for this one.
        cancelled = false;
        View rootView = inflater.inflate(R.layout.interventions_interventions_addedit, container, false);
        disableBackButton(rootView);

        // Only these three views report clicks to this fragment, and the switch in onClick has one
        // case for each.
        rootView.findViewById(R.id.offenderImageButton).setOnClickListener( this );
        rootView.findViewById(R.id.enteredByTextView).setOnClickListener( this );

        cancelButton = (Button)rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener( this );

        interventionRegionTextView = (IconTextView)rootView.findViewById(R.id.interventionRegionTextView);
        interventionLocationTextView = (IconTextView)rootView.findViewById(R.id.interventionLocationTextView);
        interventionTextView = (IconTextView)rootView.findViewById(R.id.interventionTextView);
        interventionRequiredTextView = (IconTextView)rootView.findViewById(R.id.interventionRequiredTextView);
        referringRegionSpinner = (IconSpinner)rootView.findViewById(R.id.referringRegionSpinner);
        referringWorkUnitSpinner = (IconSpinner)rootView.findViewById(R.id.referringWorkUnitSpinner);
        staffReferringSpinner = (IconSpinner)rootView.findViewById(R.id.staffReferringSpinner);
        staffReferringTitleTextView = (IconTextView)rootView.findViewById(R.id.staffReferringTitleTextView);
        feeMoneyEditText = (IconEditText)rootView.findViewById(R.id.feeMoneyEditText);
        serviceHoursEditText = (IconEditText)rootView.findViewById(R.id.serviceHoursEditText);
        eligibleDateEditText = (IconDateBox)rootView.findViewById(R.id.eligibleDateEditText);
        startDateEditText = (IconDateBox)rootView.findViewById(R.id.startDateEditText);
        classSpinner = (IconSpinner)rootView.findViewById(R.id.classSpinner);
        interventionCoordinatorSpinner = (IconSpinner)rootView.findViewById(R.id.interventionCoordinatorSpinner);
        interventionCoordinatorTitleTextView = (IconTextView)rootView.findViewById(R.id.interventionCoordinatorTitleTextView);
        staffFacilitator1Spinner = (IconSpinner)rootView.findViewById(R.id.staffFacilitator1Spinner);
        facilitator1TitleTextView = (IconTextView)rootView.findViewById(R.id.facilitator1TitleTextView);
        staffFacilitator2Spinner = (IconSpinner)rootView.findViewById(R.id.staffFacilitator2Spinner);
        facilitator2TitleTextView = (IconTextView)rootView.findViewById(R.id.facilitator2TitleTextView);
        endDateEditText = (IconDateBox)rootView.findViewById(R.id.endDateEditText);
        closureTypeSpinner = (IconSpinner)rootView.findViewById(R.id.closureTypeSpinner);
        commentsEditText = (IconEditText)rootView.findViewById(R.id.commentsEditText);
        enteredByTextView = (IconTextView)rootView.findViewById(R.id.enteredByTextView);
        enteredDateTextView = (IconTextView)rootView.findViewById(R.id.enteredDateTextView);

        addEditSection = (ScrollView) rootView.findViewById( R.id.addEditSection );

        offenderNumberHeaderTextView = (TextView)rootView.findViewById( R.id.offenderNumberHeaderTextView );
        offenderNameHeaderTextView = (TextView)rootView.findViewById( R.id.offenderNameHeaderTextView );

        needsSelectedListSection = (TableLayout)rootView.findViewById( R.id.needsSelectedListSection );
        offenderThreatGroupTextView = (IconTextView)rootView.findViewById(R.id.offenderThreatGroupTextView);
        offenderThreatGroupValueTextView = (IconTextView)rootView.findViewById(R.id.offenderThreatGroupValueTextView);
        offenderSvpStatusTextView = (IconTextView)rootView.findViewById(R.id.offenderSvpStatusTextView);
        keepSeparateListSection = (TableLayout)rootView.findViewById( R.id.keepSeparateListSection );
        interventionThreatGroupListSection = (TableLayout)rootView.findViewById( R.id.interventionThreatGroupListSection );
        interventionSvpListSection = (TableLayout)rootView.findViewById( R.id.interventionSvpListSection );

        offenderThreatGroupSection = (LinearLayout)rootView.findViewById(R.id.offenderThreatGroupSection);
        offenderThreatGroupValueSection = (LinearLayout)rootView.findViewById(R.id.offenderThreatGroupValueSection);
        offenderSvpStatusSection = (LinearLayout)rootView.findViewById(R.id.offenderSvpStatusSection);

        // The header needs a selected offender; without one, closeScreen is called, but rootView
        // is still returned to the framework.
        SelectedOffenderInformation selectedOffenderInformation = utilityService.getSelectedOffenderInformation();
        if ( selectedOffenderInformation != null )
        {
            // The offender code is wrapped in bold tags and parsed as HTML, and the name is parsed
            // as HTML too, so any markup in either is rendered rather than shown literally.
            offenderNumberHeaderTextView.setText( Html.fromHtml( "<b>" + selectedOffenderInformation.offenderCode + "</b>" ) );
            offenderNameHeaderTextView.setText( Html.fromHtml( selectedOffenderInformation.name ) );
            utilityService.toggleOffenderAlerts( selectedOffenderInformation, rootView );
        }
        else
        {
            closeScreen();
        }

        return rootView;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {

        super.onViewCreated( view, savedInstanceState );

        // Loading starts only once the view exists, because the callback writes straight into the
        // widgets found in onCreateView.
        refreshScreen();
    }

    @Override
    public void onClick( View triggeredView ) {

        // Dispatches on view id. The offender button gets the current isLoaded flag and a null
        // second argument.
        switch( triggeredView.getId() ) {
            case R.id.cancelButton:
                cancelButton_onClick( triggeredView );
                break;

            case R.id.offenderImageButton:
                offenderImageButton_onClick( isLoaded, null );
                break;

            case R.id.enteredByTextView:
                // Passes null as the name when the model or its audit block is missing, as it is
                // before a load has finished.
                enteredBy_onClick( ( interventionsModel != null && interventionsModel.auditInformation != null ) ? interventionsModel.auditInformation.enteredBy : null, isLoaded );
                break;
        }
    }

    @Override
    public void refreshScreen() {

        // A detached fragment has no activity for the alert, the client or the widgets, so in that
        // state the call does nothing.
        if ( getActivity() != null ) {
            // The server is asked only while no model exists. Once a load has succeeded, a second
            // call shows the alert below instead of reloading, which also keeps scatter from
            // appending its list rows a second time.
            if ( interventionsModel == null ) {
                showProgress( true );

                // Load takes the offender code and interventionId set by initialize. The callback
                // runs later, so the statements after enqueue run before any data arrives.
                getInterventionsClient().Load(this.offenderCode, this.interventionId).enqueue(new ErrorHandlingCallback<InterventionsModelContainer>() {
                    @Override
                    public void success( InterventionsModelContainer interventionsModelContainer ) {
                        // Progress is hidden before the attachment check, so the indicator is
                        // turned off even if the fragment was detached while waiting.
                        showProgress( false );

                        // The fragment may have been detached while the request was in flight, so
                        // the widgets are written only if it is still attached.
                        if ( getActivity() != null ) {
                            if ( interventionsModelContainer != null ) {
                                // Spinners are filled before any selection is set, because each
                                // selection index is looked up among the spinner's own items.
                                spinnerService.fillDomainReferenceSpinner( referringRegionSpinner, interventionsModelContainer.referringRegionList );
                                spinnerService.fillDomainReferenceSpinner( referringWorkUnitSpinner, interventionsModelContainer.referringWorkUnitList );
                                spinnerService.fillDomainReferenceSpinner( staffReferringSpinner, interventionsModelContainer.referringStaffList );
                                spinnerService.fillDomainReferenceSpinner( classSpinner, interventionsModelContainer.interventionClassList );
                                spinnerService.fillDomainReferenceSpinner( interventionCoordinatorSpinner, interventionsModelContainer.coordinatorStaffInformationList );
                                spinnerService.fillDomainReferenceSpinner( staffFacilitator1Spinner, interventionsModelContainer.facilitator1StaffInformationList );
                                spinnerService.fillDomainReferenceSpinner( staffFacilitator2Spinner, interventionsModelContainer.facilitator2StaffInformationList );
                                spinnerService.fillDomainReferenceSpinner( closureTypeSpinner, interventionsModelContainer.interventionClosureTypeList );

                                // Nonzero id means edit mode: the server's model becomes the
                                // working model, and scatter fills every field from the container.
                                if ( interventionId != 0 ) {
                                    interventionsModel = interventionsModelContainer.model;
                                    scatter( interventionsModelContainer );
                                }
                                else {
                                    // New record: an empty model, with each spinner positioned at
                                    // the entry for reference key 0. scatter is not called, so the
                                    // read-only labels, dates and lists stay as inflated.
                                    interventionsModel = new InterventionsModel();

                                    referringRegionSpinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( referringRegionSpinner, 0 ) );
                                    referringWorkUnitSpinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( referringWorkUnitSpinner, 0 ) );
                                    staffReferringSpinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( staffReferringSpinner, 0 ) );
                                    classSpinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( classSpinner, 0 ) );
                                    interventionCoordinatorSpinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( interventionCoordinatorSpinner, 0 ) );
                                    staffFacilitator1Spinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( staffFacilitator1Spinner, 0 ) );
                                    staffFacilitator2Spinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( staffFacilitator2Spinner, 0 ) );
                                    closureTypeSpinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( closureTypeSpinner, 0 ) );
                                }

                                initialLoad = false;

                                // Set last, and only for a non-null container. A null reply leaves
                                // isLoaded false and interventionsModel null, so a later
                                // refreshScreen call tries the load again.
                                isLoaded = true;
                            }
                        }
                    }
                });

                // Runs right after enqueue, not inside the callback, so the add/edit section is
                // passed false while the request is still outstanding.
                toggleViewElements(addEditSection, false);
            } else {
                // Reached when interventionsModel is already set, that is, on any refresh after a
                // successful load.
                showCustomAlert( getActivity(), "Please make sure the data on this screen has loaded correctly.  If the screen has not loaded properly, please reopen it." );
            }
        }
    }

    @Override
    public void onDismiss( DialogInterface dialog ) {
        super.onDismiss( dialog );

        // Cancel sets cancelled before dismissing, so only the other ways of closing send the
        // message. The host receives a Message whose obj is the string "refresh".
        if ( ! cancelled ) {
            if ( handler != null ) {
                Message msg = handler.obtainMessage();
                msg.obj = "refresh";
                handler.sendMessage( msg );
            }
        }
    }

    /**
     * Copies a loaded container into the widgets for edit mode. It expects container.model to be
     * non-null and the spinners to be filled already; the load callback fills them just before the
     * call. Most fields that are null in the container are left as inflated rather than cleared.
     */
    private void scatter( InterventionsModelContainer interventionsModelContainer ) {

        interventionRegionTextView.getValueTextView().setText( region );
        interventionLocationTextView.getValueTextView().setText( location );
        interventionTextView.getValueTextView().setText( intervention );

        // Only the code RQ means required: RQ shows Yes, null shows " -- ", and any other code
        // shows No.
        if ( interventionsModelContainer.model.interventionRequired == null )
        {
            interventionRequiredTextView.getValueTextView().setText( " -- " );
        }
        else if ( interventionsModelContainer.model.interventionRequired.equals( "RQ" ) )
        {
            interventionRequiredTextView.getValueTextView().setText( "Yes" );
        }
        else
        {
            interventionRequiredTextView.getValueTextView().setText( "No" );
        }

        // Each spinner is positioned by looking up the model's reference key among its items, so
        // the selection depends on that key being in the list the server sent.
        referringRegionSpinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( referringRegionSpinner, interventionsModelContainer.model.referringWorkUnitRegionReferenceKey ) );

        referringWorkUnitSpinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( referringWorkUnitSpinner, interventionsModelContainer.model.referringWorkUnitReferenceKey ) );

        staffReferringSpinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( staffReferringSpinner, interventionsModelContainer.model.referringStaffInformationReferenceKey ) );

        // A null title hides the title row. Nothing in this class makes it visible again, which
        // holds because scatter runs only once per view.
        if ( interventionsModelContainer.referringStaffTitle == null ) {
            staffReferringTitleTextView.setVisibility( View.GONE );
        }
        else {
            staffReferringTitleTextView.getValueTextView().setText( interventionsModelContainer.referringStaffTitle );
        }

        // The fee comes from the container, not the model, and is formatted as currency. The
        // service hours come from the model's feeCsh and are shown with toString.
        if ( interventionsModelContainer.feeMoney != null ) {
            feeMoneyEditText.getEditText().setText( formatService.formatCurrency( interventionsModelContainer.feeMoney ) );
        }

        if ( interventionsModelContainer.model.feeCsh != null ) {
            serviceHoursEditText.getEditText().setText( interventionsModelContainer.model.feeCsh.toString() );
        }

        // Dates are written only when present, so a null date leaves the date box as inflated.
        if ( interventionsModelContainer.model.eligibilityDate != null ) {
            eligibleDateEditText.getDateEditText().setText( formatService.formatDate( interventionsModelContainer.model.eligibilityDate ) );
        }

        if ( interventionsModelContainer.model.startDate != null ) {
            startDateEditText.getDateEditText().setText( formatService.formatDate( interventionsModelContainer.model.startDate ) );
        }

        classSpinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( classSpinner, interventionsModelContainer.model.interventionClassReferenceKey ) );

        interventionCoordinatorSpinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( interventionCoordinatorSpinner, interventionsModelContainer.model.coordinatorStaffInformationReferenceKey ) );

        if ( interventionsModelContainer.coordinatorStaffTitle == null ) {
            interventionCoordinatorTitleTextView.setVisibility( View.GONE );
        }
        else {
            interventionCoordinatorTitleTextView.getValueTextView().setText( interventionsModelContainer.coordinatorStaffTitle );
        }

        staffFacilitator1Spinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( staffFacilitator1Spinner, interventionsModelContainer.model.facilitator1StaffInformationReferenceKey ) );

        if ( interventionsModelContainer.facilitator1StaffTitle == null ) {
            facilitator1TitleTextView.setVisibility( View.GONE );
        }
        else {
            facilitator1TitleTextView.getValueTextView().setText( interventionsModelContainer.facilitator1StaffTitle );
        }

        staffFacilitator2Spinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( staffFacilitator2Spinner, interventionsModelContainer.model.facilitator2StaffInformationReferenceKey ) );

        if ( interventionsModelContainer.facilitator2StaffTitle == null ) {
            facilitator2TitleTextView.setVisibility( View.GONE );
        }
        else {
            facilitator2TitleTextView.getValueTextView().setText( interventionsModelContainer.facilitator2StaffTitle );
        }

        closureTypeSpinner.setSelection( spinnerService.getDomainReferenceSpinnerIndex( closureTypeSpinner, interventionsModelContainer.model.interventionClosureTypeReferenceKey ) );

        // Adds one row per need, reading "need - identified date - staff name", kept to a single
        // line and ellipsized at the end. A null list adds nothing; an empty one adds a single "No
        // needs found." line.
        List<InterventionsNeedsDisplay> needsSelectedList = interventionsModelContainer.needsSelectedList;
        if ( needsSelectedList != null ) {
            int listCount = needsSelectedList.size();

            if ( listCount != 0 ) {
                for ( int i = 0; i < listCount; i++ ) {
                    TableRow rowLayout = new TableRow( getActivity() );
                    TableRow.LayoutParams rowParams = new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f );

                    TextView textView = new TextView( getActivity() );
                    textView.setText( needsSelectedList.get( i ).need + " - " + needsSelectedList.get( i ).identifiedDateFormat + " - " + needsSelectedList.get( i ).staffFullName );
                    textView.setLayoutParams( rowParams );
                    textView.setSingleLine( true );
                    textView.setEllipsize( TextUtils.TruncateAt.END );
                    textView.setTextAppearance( getActivity(), R.style.iconValue );

                    rowLayout.addView( textView, rowParams );

                    needsSelectedListSection.addView( rowLayout );

                    // An empty spacer row goes between entries but not after the last one. For
                    // three needs, the table gets need, spacer, need, spacer, need: five rows in
                    // all.
                    if ( listCount > 1 && i != listCount - 1 ) {
                        TableRow dividerRowLayout = new TableRow( getActivity() );

                        TextView dividerTextView = new TextView( getActivity() );

                        dividerRowLayout.addView( dividerTextView, rowParams );

                        needsSelectedListSection.addView( dividerRowLayout );
                    }
                }
            }
            else {
                TextView noDataTextView = new TextView( getActivity() );
                noDataTextView.setText( "No needs found." );
                needsSelectedListSection.addView( noDataTextView );
            }
        }

        // The offender-related sections are built only when the class spinner has a selected item;
        // otherwise the else branch at the end hides all three sections.
        if ( classSpinner.getSelectedItem() != null )
        {
            boolean relatedSectionsHidden = false;

            // The three nested checks hide all three sections only when keep-separate,
            // threat-group and SVP data are all absent. A threat group counts as absent if the
            // group, its reference key or its involvement list is null, or the list is empty.
            if ( interventionsModelContainer.keepSeparateList == null || interventionsModelContainer.keepSeparateList.size() <= 0 )
            {
                if ( interventionsModelContainer.offenderThreatGroup == null || interventionsModelContainer.offenderThreatGroup.referenceKey == null || interventionsModelContainer.threatGroupInvolvementList == null || interventionsModelContainer.threatGroupInvolvementList.size() <= 0 )
                {
                    if ( interventionsModelContainer.svpVicinityViolationList == null || interventionsModelContainer.svpVicinityViolationList.size() <= 0 )
                    {
                        offenderThreatGroupSection.setVisibility( View.GONE );
                        offenderThreatGroupValueSection.setVisibility( View.GONE );
                        offenderSvpStatusSection.setVisibility( View.GONE );
                        relatedSectionsHidden = true;
                    }
                }
            }

            // With no keep-separate, threat group or SVP entries the lists below are left untouched
            if ( ! relatedSectionsHidden )
            {
                // Keep-separate rows read the enemyOffenderCd and enemyOffenderNm keys of each
                // Hashtable and call toString on them, so every entry needs both keys with
                // non-null values. setSingleLine(false) lets a long row wrap.
                if ( interventionsModelContainer.keepSeparateList != null && interventionsModelContainer.keepSeparateList.size() > 0 )
                {
                    keepSeparateListSection.setVisibility( View.VISIBLE );

                    List<Hashtable> keepSeparateList = interventionsModelContainer.keepSeparateList;

                    int listCount = keepSeparateList.size();

                    if ( listCount != 0 )
                    {
                        for ( int i = 0; i < listCount; i++ )
                        {
                            TableRow rowLayout = new TableRow( getActivity() );
                            TableRow.LayoutParams rowParams = new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f );

                            TextView textView = new TextView( getActivity() );
                            textView.setText( keepSeparateList.get( i ).get( "enemyOffenderCd" ).toString() + " - " + keepSeparateList.get( i ).get( "enemyOffenderNm" ).toString() );
                            textView.setLayoutParams( rowParams );
                            textView.setSingleLine( false );
                            textView.setEllipsize( TextUtils.TruncateAt.END );
                            textView.setTextAppearance( getActivity(), R.style.iconValue );

                            rowLayout.addView( textView, rowParams );

                            keepSeparateListSection.addView( rowLayout );

                            if ( listCount > 1 && i != listCount - 1 ) {
                                TableRow dividerRowLayout = new TableRow( getActivity() );

                                TextView dividerTextView = new TextView( getActivity() );

                                dividerRowLayout.addView( dividerTextView, rowParams );

                                keepSeparateListSection.addView( dividerRowLayout );
                            }
                        }
                    }
                    else
                    {
                        TextView noDataTextView = new TextView( getActivity() );
                        noDataTextView.setText( "No data found." );
                        keepSeparateListSection.addView( noDataTextView );
                    }
                }
                else
                {
                    keepSeparateListSection.setVisibility( View.GONE );
                }

                // Same absence test as the outer check, but here it acts alone. For example, with
                // keep-separate entries present and no threat group, only the threat-group labels
                // and list are hidden, and offenderThreatGroupSection itself stays visible.
                if ( interventionsModelContainer.offenderThreatGroup == null || interventionsModelContainer.offenderThreatGroup.referenceKey == null || interventionsModelContainer.threatGroupInvolvementList == null || interventionsModelContainer.threatGroupInvolvementList.size() <= 0 )
                {
                    offenderThreatGroupTextView.setVisibility( View.GONE );
                    offenderThreatGroupValueTextView.setVisibility( View.GONE );
                    interventionThreatGroupListSection.setVisibility( View.GONE );
                }
                else
                {
                    interventionThreatGroupListSection.setVisibility( View.VISIBLE );

                    // The offender's own group is shown as "faction - sub-faction". Each
                    // involvement row then needs non-null offenderCd, offenderNm,
                    // threatGroupFaction and threatGroupSubFaction keys.
                    String threatGroupSp = interventionsModelContainer.offenderThreatGroup.threatGroupFaction + " - " + interventionsModelContainer.offenderThreatGroup.threatGroupSubFaction;
                    offenderThreatGroupValueTextView.getValueTextView().setText( threatGroupSp );

                    List<Hashtable> threatGroupInvolvementList = interventionsModelContainer.threatGroupInvolvementList;

                    int listCount = threatGroupInvolvementList.size();

                    if ( listCount != 0 )
                    {
                        for ( int i = 0; i < listCount; i++ )
                        {
                            TableRow rowLayout = new TableRow( getActivity() );
                            TableRow.LayoutParams rowParams = new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f );

                            TextView textView = new TextView( getActivity() );
                            textView.setText( threatGroupInvolvementList.get( i ).get( "offenderCd" ).toString() +
                                    " - " + threatGroupInvolvementList.get( i ).get( "offenderNm" ).toString()+
                                    " - " + threatGroupInvolvementList.get( i ).get( "threatGroupFaction" ).toString() +
                                    " - " + threatGroupInvolvementList.get( i ).get( "threatGroupSubFaction" ).toString() );
                            textView.setLayoutParams( rowParams );
                            textView.setSingleLine( false );
                            textView.setEllipsize( TextUtils.TruncateAt.END );
                            textView.setTextAppearance( getActivity(), R.style.iconValue );

                            rowLayout.addView( textView, rowParams );

                            interventionThreatGroupListSection.addView( rowLayout );

                            if ( listCount > 1 && i != listCount - 1 ) {
                                TableRow dividerRowLayout = new TableRow( getActivity() );

                                TextView dividerTextView = new TextView( getActivity() );

                                dividerRowLayout.addView( dividerTextView, rowParams );

                                interventionThreatGroupListSection.addView( dividerRowLayout );
                            }
                        }
                    }
                    else
                    {
                        TextView noDataTextView = new TextView( getActivity() );
                        noDataTextView.setText( "No data found." );
                        interventionThreatGroupListSection.addView( noDataTextView );
                    }
                }

                // This test also needs finalInstitutionStatusOrOverride, which the outer hide test
                // does not check. A non-empty violation list with a null status therefore keeps
                // the sections visible but hides the status label and the SVP list.
                if ( interventionsModelContainer.finalInstitutionStatusOrOverride == null || interventionsModelContainer.svpVicinityViolationList == null || interventionsModelContainer.svpVicinityViolationList.size() <= 0 )
                {
                    offenderSvpStatusTextView.setVisibility( View.GONE );
                    interventionSvpListSection.setVisibility( View.GONE );
                }
                else
                {
                    interventionSvpListSection.setVisibility( View.VISIBLE );

                    offenderSvpStatusTextView.getValueTextView().setText( interventionsModelContainer.finalInstitutionStatusOrOverride );

                    List<InterventionsSexualViolencePropensityDisplay> svpVicinityViolationList = interventionsModelContainer.svpVicinityViolationList;
                    int listCount = svpVicinityViolationList.size();

                    if ( listCount != 0 )
                    {
                        for ( int i = 0; i < listCount; i++ )
                        {
                            TableRow rowLayout = new TableRow(getActivity());
                            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

                            TextView textView = new TextView( getActivity() );
                            TextView severityIcon = new TextView( getActivity() );
                            TextView typeIcon = new TextView( getActivity() );
                            // Each SVP row shows the other offender's code, name and that
                            // offender's own final status or override.
                            textView.setText( svpVicinityViolationList.get( i ).offenderCode + " - "+ svpVicinityViolationList.get( i ).svpOffenderName +" - " + svpVicinityViolationList.get( i ).finalInstitutionStatusOrOverride );
                            textView.setLayoutParams( rowParams );
                            textView.setSingleLine( false );
                            textView.setEllipsize( TextUtils.TruncateAt.END );
                            textView.setTextAppearance( getActivity(), R.style.iconValue );

                            rowLayout.addView( textView, rowParams );

                            interventionSvpListSection.addView( rowLayout );

                            // Spacer rows follow the same rule as the needs table: between entries
                            // only, never after the last.
                            if ( listCount > 1 && i != listCount - 1 )
                            {
                                TableRow dividerRowLayout = new TableRow( getActivity() );
                                TextView dividerTextView = new TextView( getActivity() );

                                dividerRowLayout.addView( dividerTextView, rowParams );

                                interventionSvpListSection.addView( dividerRowLayout );
                            }
                        }
                    }
                    else
                    {
                        TextView noDataTextView = new TextView( getActivity() );
                        noDataTextView.setText("No data found.");
                        interventionSvpListSection.addView( noDataTextView );
                    }
                }
            }
        }
        else
        {
            // No class selected: all three offender-related sections are hidden, and none of the
            // keep-separate, threat-group or SVP lists are built.
            offenderThreatGroupSection.setVisibility( View.GONE );
            offenderThreatGroupValueSection.setVisibility( View.GONE );
            offenderSvpStatusSection.setVisibility( View.GONE );
        }

        if ( interventionsModelContainer.model.endDate != null ) {
            endDateEditText.getDateEditText().setText( formatService.formatDate( interventionsModelContainer.model.endDate ) );
        }

        // Comments are written without a null check, unlike the dates above.
        commentsEditText.getEditText().setText( interventionsModelContainer.model.comments );

        // The entered-by label is styled as a link only when a name exists. onClick passes that
        // same name to enteredBy_onClick.
        if ( interventionsModelContainer.model.auditInformation != null ) {
            enteredByTextView.getValueTextView().setText( interventionsModelContainer.model.auditInformation.enteredBy );
            if ( interventionsModelContainer.model.auditInformation.enteredBy != null ) {
                FormatService.makeTextViewHyperlink( enteredByTextView );
            }
            // The entered timestamp is formatted with both date and time.
            enteredDateTextView.getValueTextView().setText( formatService.formatDateTime( interventionsModelContainer.model.auditInformation.enteredDate ) );
        }
    }


    /**
     * cancelled must be set before dismiss, because onDismiss follows the dismissal and checks it
     * to skip the refresh message.
     */
    private void cancelButton_onClick( View triggeredView ) {
        cancelled = true;
        dismiss();
    }

    /**
     * Builds a fresh client on every call, pointed at the root URL from utilityService, with an
     * AndroidInterceptor and context taken from the current activity, and returns an
     * InterventionsClient created from it. refreshScreen calls it only after checking that
     * getActivity() is not null.
     */
    private InterventionsClient getInterventionsClient() {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor( new AndroidInterceptor( getActivity() ) )
                .context(getActivity())
                .build()
                .create(InterventionsClient.class);
    }
}
