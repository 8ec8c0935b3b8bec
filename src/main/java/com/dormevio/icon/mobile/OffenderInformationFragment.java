/*
 * Shows one offender's record in a dialog, loaded by offender code from a web client. initialize
 * must supply the code first. onAttach prepares a DocumentService, and onCreateView inflates the
 * layout and binds every view. onViewCreated then calls refreshScreen, which enqueues
 * loadOffender; on success scatter copies the model into the bound views, hides rows whose values
 * are null and builds rows at runtime for alerts, charges, specialties, work units and phones.
 * Tapped phone numbers pass length and international checks before utilityService.callPhoneNumber
 * dials them.
 */
package com.dormevio.icon.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dormevio.icon.mobile.chargeinformation.CaseManagerPhoneListModel;
import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.DocumentModel;
import com.dormevio.icon.mobile.common.DocumentService;
import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ImageFullScreenFragment;
import com.dormevio.icon.mobile.coreoffenderinfo.OffenderInformationModel;
import com.dormevio.mobile.layout.IconTextView;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.ClientFactory;

import java.util.List;

/**
 * Dialog fragment whose View.OnClickListener implementation handles only the close button; phone
 * rows and the photo get their own listeners.
 */
public class OffenderInformationFragment extends DialogFragmentBase implements View.OnClickListener {

    /**
     * Minimum gap, in milliseconds, between two accepted taps on the photo; showOffenderPhoto
     * compares System.currentTimeMillis differences against it, so a tap 200 ms after the last
     * accepted one is ignored while one 300 ms after is accepted.
     */
    private final static long CLICK_TIME_INTERVAL = 300;
    /**
     * Static, so one instance serves every fragment; it formats dates, integers and booleans,
     * underlines section labels and turns text views into email or phone links.
     */
    private static FormatService formatService = new FormatService();
    /**
     * Created in onAttach from the attaching activity, so it is null before attach; scatter uses
     * it to fetch the first offender photo asynchronously.
     */
    private DocumentService documentService;
    /**
     * Set by initialize and sent to loadOffender in refreshScreen; nothing else assigns it, so
     * initialize must run before the view is created.
     */
    private String offenderCode;
    /**
     * Optional view owned by the caller; when non-null, refreshScreen copies the loaded offender
     * name into it as well as into this dialog.
     */
    private IconTextView offenderNameTextView;
    /**
     * Becomes true only after a successful load has been scattered; a discarded result leaves it
     * unchanged.
     */
    private boolean isLoaded = false;
    private ImageView offenderPhotoImageView;
    private IconTextView numberTextView;
    private IconTextView nameTextView;
    private IconTextView sSNTextView;
    private IconTextView dCINoTextView;
    private IconTextView birthDateTextView;
    private IconTextView ageTextView;
    private IconTextView genderTextView;
    private IconTextView heightTextView;
    private IconTextView weightTextView;
    private IconTextView raceTextView;
    private IconTextView ethnicOriginTextView;
    private IconTextView tattooTextView;
    /**
     * Label views such as this one are only underlined by scatter; their paired value views are
     * the ones hidden when a value is null.
     */
    private TextView supervisionStatusLabelTextView;
    private IconTextView supervisionStatusTextView;
    private TextView supervisionModifierLabelTextView;
    private IconTextView supervisionModifierTextView;
    private TextView primaryCaseManagerSectionTextView;
    private IconTextView primaryCaseManagerTextView;
    /**
     * Containers like this one start empty in the layout and receive views built at runtime in
     * scatter.
     */
    private LinearLayout primaryCaseManagerWorkUnitsLinearLayout;
    private LinearLayout primaryCaseManagerPhonesLinearLayout;
    private IconTextView primaryCaseManagerEmailTextView;
    private IconTextView secondaryCaseManagerTextView;
    private TextView secondaryCaseManagerSectionTextView;
    private LinearLayout secondaryCaseManagerWorkUnitsLinearLayout;
    private LinearLayout secondaryCaseManagerPhonesLinearLayout;
    private IconTextView secondaryCaseManagerEmailTextView;
    private TextView offenderWorkUnitSectionTextView;
    private IconTextView offenderWorkUnitRegionTextView;
    private IconTextView offenderWorkUnitTextView;
    private TextView dateSectionTextView;
    private IconTextView dateTextView;
    private IconTextView supervisionLevelTextView;
    private IconTextView lSITextView;
    private IconTextView jesnessTextView;
    private IconTextView bOPRiskScoreRecallDateTextView;
    /**
     * Left visible only for service types "I" and "R"; scatter hides it for every other case,
     * including a null type.
     */
    private LinearLayout offenderHousingInformationSection;
    private IconTextView regionTextView;
    private IconTextView facilityTextView;
    private IconTextView housingUnitTextView;
    private IconTextView roomTextView;
    private IconTextView bedTextView;
    /**
     * Hidden for service types "I" and "R" and for a null type; filled with address and contact
     * details otherwise.
     */
    private LinearLayout cBCAddressSection;
    private IconTextView streetTextView;
    private IconTextView cityTextView;
    private IconTextView stateTextView;
    private IconTextView zipTextView;
    private IconTextView countyTextView;
    private IconTextView residencePhoneNumberTextView;
    private IconTextView cellularPhoneNumberTextView;
    private IconTextView emailTextView;
    private LinearLayout primarySupervisionStatusChargesLinearLayout;
    /**
     * Current target of SupStatusChargeStringBuilder: onAttach gives it a first instance, and
     * scatter replaces it with a fresh TextView for each charge before appending that charge's
     * labeled fields, so the helper writes to whichever charge was created last.
     */
    private TextView primarySupStatusChargeTextView;
    private TextView specialtyTextView;
    private LinearLayout specialtySectionLinearLayout;
    /**
     * Receives one TableRow per alert, or a single "no alert found" text when the list is null or
     * empty.
     */
    private TableLayout alertsSection;
    /**
     * Suffix appended to the offender number; scatter assigns it only when the model's indicator
     * is non-null, otherwise it keeps the value it already had.
     */
    private String commitmentIndicator = "";
    /**
     * Starts at construction time, so a photo tap within 300 ms of the fragment being created is
     * also ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();



    /**
     * Builds one listener shared by every phone row of a case manager list: on a tap it matches
     * the tapped view's id against each entry's referenceKey.id, which scatter assigned as the
     * row's view id, then validates and dials that entry.
     */
    private View.OnClickListener phoneNumber_OnClick(final List<CaseManagerPhoneListModel> list, final TextView textview) {
        return new View.OnClickListener() {
            public void onClick(View view) {
                // With no list there is nothing to match, so the tap does nothing.
                if (list == null)
                    return;

                int listSize = list.size();
                int listId = view.getId();
                for (int i = 0; i < listSize; i++) {
                    // The first entry whose id equals the tapped view's id wins; if none matches,
                    // the loop ends and the tap is ignored.
                    if (listId == list.get(i).referenceKey.id.intValue()) {
                        // Rejects an empty basic number or one shorter than 10 characters after
                        // trimming; for example "555-1234" (8 characters) shows the alert and is
                        // not dialed.
                        if (list.get(i).phoneNoBasic.equalsIgnoreCase("")||
                                list.get(i).phoneNoBasic.trim().length() < 10){
                            //wrong format
                            showCustomAlert(getActivity(), "Invalid Phone Number");
                            return;
                        }
                        else if (list.get(i).phoneNoInternational != null && list.get(i).phoneNoInternational){
                            //International number cannot be called
                            showCustomAlert(getActivity(), "Cannot call International Number");
                            return;
                        }
                        // Builds a tel: URI from the trimmed basic number, adding the extension
                        // after a comma when present; basic "5155551234" with extension "22" gives
                        // "tel:5155551234,22", while a null extension gives "tel:5155551234".
                        String phoneNumber = "tel:" + list.get(i).phoneNoBasic.trim() + (list.get(i).phoneNoExt != null ? "," + list.get(i).phoneNoExt : "");
                        // Dialing itself is delegated to utilityService.callPhoneNumber together
                        // with the activity, context and fragment manager.
                        utilityService.callPhoneNumber(getActivity(), getContext(), phoneNumber, getFragmentManager());
                        return;
                    }
                }
            }
        };
    }

    /**
     * Called only from refreshScreen's success callback, after onCreateView has bound every view
     * field. Scalar values go straight into the value views; optional rows are hidden with
     * View.GONE when their value is null; list sections append newly built views to container
     * layouts. Nothing here clears a container first, so each call adds its rows after whatever
     * the container already holds.
     */
    private void scatter(OffenderInformationModel dto){

    	// Only the first photo is requested; the fetch is asynchronous and showOffenderPhoto runs
    	// with the result later, after the rest of this method has finished.
    	if (dto.offenderPhotos.size() > 0){
            documentService.getDocument(dto.offenderPhotos.get(0), imageModel -> showOffenderPhoto(imageModel));
    	}

        if (null != dto.commitmentIndicator){
            // For example indicator "A" gives " (A)", so offender code "123456" displays as
            // "123456 (A)".
            commitmentIndicator = " (" + dto.commitmentIndicator + ")";
        }
        numberTextView.setValue(dto.offenderCode + commitmentIndicator);
        numberTextView.getValueTextView().getText().toString();
        nameTextView.setValue(dto.offenderName);
        // Most scalar fields are written to the inner value text view directly, with no null
        // check, while number and name go through IconTextView.setValue.
        sSNTextView.getValueTextView().setText(dto.socialSecurityNumberFormat);
        // FormatService turns the model's raw date, integer and boolean values into display
        // strings.
        birthDateTextView.getValueTextView().setText(formatService.formatDate(dto.birthDate));
        dCINoTextView.getValueTextView().setText(dto.dciNo);
        ageTextView.getValueTextView().setText(formatService.formatInteger(dto.age));
        genderTextView.getValueTextView().setText(dto.sex);
        heightTextView.getValueTextView().setText(dto.heightFeetAndInches);
        weightTextView.getValueTextView().setText(dto.weightDescription);
        raceTextView.getValueTextView().setText(dto.race);
        ethnicOriginTextView.getValueTextView().setText(dto.ethnicOrigin);
        tattooTextView.getValueTextView().setText(formatService.formatBoolean(dto.hasTattoos));

        // The label is underlined whether or not its value row ends up visible.
        formatService.setUnderlineText(supervisionStatusLabelTextView);
        // A null status hides the whole value row instead of showing an empty value; the same
        // pattern repeats for modifier, case managers and emails.
        if(dto.supervisionStatus != null) {
            supervisionStatusTextView.getValueTextView().setText(dto.supervisionStatus);
        }
        else {
            supervisionStatusTextView.setVisibility(View.GONE);
        }

        formatService.setUnderlineText(supervisionModifierLabelTextView);
        if(dto.supervisionModifier != null) {
            supervisionModifierTextView.getValueTextView().setText(dto.supervisionModifier);
        }
        else {
            supervisionModifierTextView.setVisibility(View.GONE);
        }

        if(null != dto.caseManagerFullName) {
            primaryCaseManagerTextView.getValueTextView().setText(dto.caseManagerFullName);
        }
        else {
            primaryCaseManagerTextView.setVisibility(View.GONE);
        }

        String primaryCaseManagerEmail = dto.caseManagerEmail;
        if(null != primaryCaseManagerEmail) {
            // The address serves as both the link text and its target.
            formatService.createEmailLink(primaryCaseManagerEmailTextView.getValueTextView(), primaryCaseManagerEmail, primaryCaseManagerEmail);
        }
        else {
            primaryCaseManagerEmailTextView.setVisibility(View.GONE);
        }

        if(null != dto.secondaryCaseManagerFullName) {
            secondaryCaseManagerTextView.getValueTextView().setText(dto.secondaryCaseManagerFullName);
        }
        else {
            secondaryCaseManagerTextView.setVisibility(View.GONE);
        }

        String secondaryCaseManagerEmail = dto.secondaryCaseManagerEmail;
        if(null != secondaryCaseManagerEmail) {
            formatService.createEmailLink(secondaryCaseManagerEmailTextView.getValueTextView(), secondaryCaseManagerEmail, secondaryCaseManagerEmail);
        }
        else {
            secondaryCaseManagerEmailTextView.setVisibility(View.GONE);
        }

        // Everything after this point builds views from getActivity(); if the fragment is detached
        // the whole block is skipped, leaving only the scalar fields above filled in.
        List<String> alerts = dto.alerts;
        //Retrieve Alerts list and display on UI
        if (getActivity() != null){
            int listCount;

            if (alerts != null){
                listCount = alerts.size();
                // Each alert becomes one vertically centered table row holding the small alert
                // icon and the text, which is prefixed with a space to separate it from the icon.
                for (int i= 0; i< listCount; i++){
                    TableRow row = new TableRow(getActivity());
                    ImageView img = new ImageView(getActivity());
                    img.setImageResource(R.drawable.icon_smallalert);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    TextView[] txtPhoneNumber = new TextView[listCount];
                    txtPhoneNumber[i] = new TextView(getActivity());
                    txtPhoneNumber[i].setText(" " + alerts.get(i));
                    txtPhoneNumber[i].setTextAppearance(getActivity(), R.style.iconValue);
                    row.addView(img);
                    row.addView(txtPhoneNumber[i]);
                    alertsSection.addView(row);
                }

                // An empty list ends the same way as a null one: a single "no alert found" text.
                if (listCount == 0){
                    TextView txtNoAlertsFound = new TextView(getActivity());
                    txtNoAlertsFound.setText(R.string.no_alert_found);
                    txtNoAlertsFound.setTextAppearance(getActivity(), R.style.iconValue);
                    alertsSection.addView(txtNoAlertsFound);
                }
            }
            else {
                TextView txtNoAlertsFound = new TextView(getActivity());
                txtNoAlertsFound.setText(R.string.no_alert_found);
                txtNoAlertsFound.setTextAppearance(getActivity(), R.style.iconValue);
                alertsSection.addView(txtNoAlertsFound);
            }

            //Retrieve Primary Supervision Status Charges for this Offender
            List<?> primaryCharges = dto.supervisionStatusCharges;
            // A null charge list shows a placeholder message at once; an empty list shows a
            // similar message after the loop adds nothing.
            if(primaryCharges != null) {

                int listCount2 = primaryCharges.size();
                // The two background colors alternate by row index further down.
                int color1 = Color.parseColor("#E7E3D1");
                int color2 = Color.parseColor("#F8F6E9");
                for (int z = 0; z < listCount2; z++) {

                    // Replaces the shared field so the SupStatusChargeStringBuilder calls below
                    // append to this charge's own view and not the previous one.
                    primarySupStatusChargeTextView = new TextView(getActivity());
                    primarySupStatusChargeTextView.setTextAppearance(getActivity(), R.style.iconValue);

                    String supStatusOffenseDate = formatService.formatDate(dto.supervisionStatusCharges.get(z).offenseDate);
                    // Each call appends the bold label, a non-breaking space, the value and three
                    // spaces; a null or empty value shows the label with the &#8209;&#8209;
                    // placeholder, so every charge lists the same labels in the same order.
                    SupStatusChargeStringBuilder(supStatusOffenseDate, z, "Off. Date:");
                    String jursdctnCd = dto.supervisionStatusCharges.get(z).jurisdictionCd;
                    SupStatusChargeStringBuilder(jursdctnCd, z, "Jursdctn:");
                    String causeNumber = dto.supervisionStatusCharges.get(z).causeNumber;
                    SupStatusChargeStringBuilder(causeNumber, z, "Cause:");
                    String convictingCrimeCodeClassAbbreviation = dto.supervisionStatusCharges.get(z).convictingCrimeCodeClassAbbreviation;
                    SupStatusChargeStringBuilder(convictingCrimeCodeClassAbbreviation, z, "Class:");
                    String convictingCrimeCodeYearAndDesc = dto.supervisionStatusCharges.get(z).convictingCrimeCodeYearAndDesc;
                    SupStatusChargeStringBuilder(convictingCrimeCodeYearAndDesc, z, "Convicting:");
                    String chargeCount = dto.supervisionStatusCharges.get(z).chargeCount;
                    SupStatusChargeStringBuilder(chargeCount, z, "Count:");

                    Boolean openSdd = dto.supervisionStatusCharges.get(z).openSdd;
                    String tddDisplay = dto.supervisionStatusCharges.get(z).tddDisplay;
                    String mpdDisplay = dto.supervisionStatusCharges.get(z).mpdDisplay;
                    // The date value shown comes from the offender-level dto.tddSddDisplay; the
                    // charge supplies only openSdd, tddDisplay and mpdDisplay, which choose the
                    // label.
                    String tddSddDisplay = dto.tddSddDisplay;
                    AddTddSddFields(openSdd, tddDisplay, mpdDisplay, tddSddDisplay, z);

                    String startDate = formatService.formatDate(dto.supervisionStatusCharges.get(z).startDate);
                    SupStatusChargeStringBuilder(startDate, z, "Start Date:");
                    String commitmentIndicatorSequenceNoDisplay = dto.supervisionStatusCharges.get(z).commitmentIndicatorSequenceNoDisplay;
                    SupStatusChargeStringBuilder(commitmentIndicatorSequenceNoDisplay, z, "Seq No:");
                    String chargeStatusDisplay = dto.supervisionStatusCharges.get(z).chargeStatusDisplay;
                    SupStatusChargeStringBuilder(chargeStatusDisplay, z, "Status:");

                    //Setup a horizontal LinearLayout holding this charge's text
                    LinearLayout supStatusChargeTableLayout = new LinearLayout(getActivity());
                    supStatusChargeTableLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // The charge text sits alone inside a horizontal layout so the row background
                    // can be colored independently of the text view.
                    supStatusChargeTableLayout.addView(primarySupStatusChargeTextView);

                    //Alternate Row background color
                    supStatusChargeTableLayout.setBackgroundColor((z % 2 == 0 ? color2 : color1));

                    primarySupervisionStatusChargesLinearLayout.addView(supStatusChargeTableLayout);
                }

                if(listCount2 == 0) {
                    //If no Primary Supervision Status Charges, display "No Charges Found" message
                    TextView txtNoCasesFound = new TextView(getActivity());
                    String noItems = "No primary supervision status charges found for this offender.";
                    txtNoCasesFound.setText(noItems);
                    txtNoCasesFound.setTextAppearance(getActivity(), R.style.iconValue);
                    primarySupervisionStatusChargesLinearLayout.addView(txtNoCasesFound);
                }
            }
            else {
                //If no Primary Supervision Status Charges, display "No Charges Found" message
                TextView txtNoCasesFound = new TextView(getActivity());
                String noItems = "No primary sup status charges found for this offender.";
                txtNoCasesFound.setText(noItems);
                txtNoCasesFound.setTextAppearance(getActivity(), R.style.iconValue);
                primarySupervisionStatusChargesLinearLayout.addView(txtNoCasesFound);
            }

            //Specialty
            formatService.setUnderlineText(specialtyTextView);
            List<?> specialtyList = dto.specialties;

            TextView txtSpecialtyHtml = new TextView(getActivity());
            txtSpecialtyHtml.setTextAppearance(getActivity(), R.style.iconValue);
            LinearLayout specialties = new LinearLayout(getActivity());
            // A single params object with 2-pixel left and right margins is reused for the
            // specialty, work unit and primary phone views below.
            LinearLayout.MarginLayoutParams margins = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            margins.setMargins(2,0,2,0);
            specialties.setLayoutParams(margins);
            specialtySectionLinearLayout.setLayoutParams(margins);

            if(specialtyList != null) {
                int listCount2 = specialtyList.size();

                // ConcatListStringBuilder puts the separator before every item except index 0, so
                // ["A", "B"] becomes "A<br>B"; a null or empty item shows the &#8209;&#8209;
                // placeholder in its place.
                for (int i = 0; i < listCount2; i++) {
                    String specialty = dto.specialties.get(i).offenderSpecialty;
                    ConcatListStringBuilder(txtSpecialtyHtml, specialty, i, null, "<br>");
                }

                // With an empty list nothing is added, so the section shows no value at all.
                if (listCount2 > 0) {
                    specialtySectionLinearLayout.addView(specialties);
                    specialties.addView(txtSpecialtyHtml);
                }
            }
            else {
                // A null list still shows something: a null value at index 0 with no label yields
                // the &#8209;&#8209; placeholder alone.
                String addNoDashes = null;
                ConcatListStringBuilder(txtSpecialtyHtml, addNoDashes, 0, null, "<br>");
                specialtySectionLinearLayout.addView(specialties);
                specialties.addView(txtSpecialtyHtml);
            }

            formatService.setUnderlineText(primaryCaseManagerSectionTextView);
            List<String> primaryCaseManagerWorkUnitsList = dto.primaryCaseManagerWorkUnits;
            TextView txtPrimaryCaseManagerWorkUnitsHtml = new TextView(getActivity());
            txtPrimaryCaseManagerWorkUnitsHtml.setTextAppearance(getActivity(), R.style.iconValue);
            LinearLayout primaryCaseManagerWorkUnits2 = new LinearLayout(getActivity());
            primaryCaseManagerWorkUnits2.setLayoutParams(margins);
            primaryCaseManagerWorkUnitsLinearLayout.setLayoutParams(margins);

            // Work units follow the specialty pattern, except that a null list hides the container
            // instead of showing the placeholder.
            if(primaryCaseManagerWorkUnitsList != null) {
                int listCount2 = primaryCaseManagerWorkUnitsList.size();

                for (int i = 0; i < listCount2; i++) {
                    String primaryCaseManagerWorkUnit = primaryCaseManagerWorkUnitsList.get(i);
                    ConcatListStringBuilder(txtPrimaryCaseManagerWorkUnitsHtml, primaryCaseManagerWorkUnit, i, null, "<br>");
                }

                if (listCount2 > 0) {
                    primaryCaseManagerWorkUnitsLinearLayout.addView(primaryCaseManagerWorkUnits2);
                    primaryCaseManagerWorkUnits2.addView(txtPrimaryCaseManagerWorkUnitsHtml);
                }
            }
            else {
                primaryCaseManagerWorkUnitsLinearLayout.setVisibility(View.GONE);
            }

            formatService.setUnderlineText(primaryCaseManagerSectionTextView);
            List<CaseManagerPhoneListModel> primaryCaseManagerPhonesList = dto.primaryCaseManagerPhones;
            if(primaryCaseManagerPhonesList != null) {
                int listCount2 = primaryCaseManagerPhonesList.size();
                //Set up a "list" of horizontal layouts and add phone type and phone number text views.
                for (int i = 0; i < listCount2; i++ ) {
                    //Set up parent horizontal layout
                    LinearLayout primaryCaseManagerPhones = new LinearLayout(getActivity());
                    //Set up a phone type text view
                    TextView[] txtPhoneTypeAbbreviation = new TextView[listCount2];
                    txtPhoneTypeAbbreviation[i] = new TextView(getActivity());
                    txtPhoneTypeAbbreviation[i].setText(primaryCaseManagerPhonesList.get(i).phoneTypeAbbreviation);
                    txtPhoneTypeAbbreviation[i].setLayoutParams(margins);
                    txtPhoneTypeAbbreviation[i].setTextAppearance(getActivity(), R.style.iconValue);
                    //Set up a phone number text view (clickable)
                    TextView[] txtPhoneNumber = new TextView[listCount2];
                    txtPhoneNumber[i] = new TextView(getActivity());
                    txtPhoneNumber[i].setText(primaryCaseManagerPhonesList.get(i).phoneNumber);
                    txtPhoneNumber[i].setLayoutParams(margins);
                    txtPhoneNumber[i].setTextAppearance(getActivity(), R.style.iconValue);
                    // The entry's referenceKey.id becomes the row's view id, which
                    // phoneNumber_OnClick relies on to find the entry that was tapped.
                    int id = primaryCaseManagerPhonesList.get(i).referenceKey.id;
                    txtPhoneNumber[i].setId(id);
                    //Check if phone number is international or not
                    if (primaryCaseManagerPhonesList.get(i).phoneNoInternational != null && primaryCaseManagerPhonesList.get(i).phoneNoInternational) {
                        //do nothing
                    }
                    else {
                        //If not international and not a fax, make the number a clickable hyperlink
                        if (!primaryCaseManagerPhonesList.get(i).phoneTypeAbbreviation.equalsIgnoreCase("f:")){
                            formatService.makeTextViewHyperlink(txtPhoneNumber[i]);
                            //Set onclick listener for the phone numbers
                            txtPhoneNumber[i].setOnClickListener(phoneNumber_OnClick(primaryCaseManagerPhonesList,txtPhoneTypeAbbreviation[i]));
                        }
                    }

                    //Add to horizontal layout
                    primaryCaseManagerPhones.addView(txtPhoneTypeAbbreviation[i]);
                    primaryCaseManagerPhones.addView(txtPhoneNumber[i]);
                    //Add to "vertical list" of horizontal layouts
                    primaryCaseManagerPhonesLinearLayout.addView(primaryCaseManagerPhones);
                }

                // An empty list hides the container, just as a null list does.
                if (listCount2 == 0){
                    primaryCaseManagerPhonesLinearLayout.setVisibility(View.GONE);
                }
            }
            else{
                primaryCaseManagerPhonesLinearLayout.setVisibility(View.GONE);
            }

            formatService.setUnderlineText(secondaryCaseManagerSectionTextView);
            List<String> secondaryCaseManagerWorkUnitsList = dto.secondaryCaseManagerWorkUnits;
            TextView txtSecondaryCaseManagerWorkUnitsHtml = new TextView(getActivity());
            txtSecondaryCaseManagerWorkUnitsHtml.setTextAppearance(getActivity(), R.style.iconValue);
            LinearLayout secondaryCaseManagerWorkUnits = new LinearLayout(getActivity());
            secondaryCaseManagerWorkUnits.setLayoutParams(margins);
            secondaryCaseManagerWorkUnitsLinearLayout.setLayoutParams(margins);

            if(secondaryCaseManagerWorkUnitsList != null) {
                int listCount2 = secondaryCaseManagerWorkUnitsList.size();

                for (int i = 0; i < listCount2; i++) {
                    String secondaryCaseManagerWorkUnit = secondaryCaseManagerWorkUnitsList.get(i);
                    ConcatListStringBuilder(txtSecondaryCaseManagerWorkUnitsHtml, secondaryCaseManagerWorkUnit, i, null, "<br>");
                }

                if (listCount2 > 0) {
                    secondaryCaseManagerWorkUnitsLinearLayout.addView(secondaryCaseManagerWorkUnits);
                    secondaryCaseManagerWorkUnits.addView(txtSecondaryCaseManagerWorkUnitsHtml);
                }
            }
            else{
                secondaryCaseManagerWorkUnitsLinearLayout.setVisibility(View.GONE);
            }


            formatService.setUnderlineText(secondaryCaseManagerSectionTextView);
            List<CaseManagerPhoneListModel> secondaryCaseManagerPhonesList = dto.secondaryCaseManagerPhones;
            if(secondaryCaseManagerPhonesList != null) {
                int listCount2 = secondaryCaseManagerPhonesList.size();
                //Set up a "list" of horizontal layouts and add phone type and phone number text views.
                for (int i = 0; i < listCount2; i++ ) {
                    //Set up parent horizontal layout
                    LinearLayout secondaryCaseManagerPhones = new LinearLayout(getActivity());
                    // Secondary phone rows get fresh params per row with only a 2-pixel right
                    // margin, unlike the primary rows, which share the 2-pixel left and right
                    // margins.
                    LinearLayout.LayoutParams marginsSecond = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    marginsSecond.setMargins(0,0,2,0);

                    //Set up a phone type text view
                    TextView[] txtPhoneTypeAbbreviation = new TextView[listCount2];
                    txtPhoneTypeAbbreviation[i] = new TextView(getActivity());
                    txtPhoneTypeAbbreviation[i].setText(secondaryCaseManagerPhonesList.get(i).phoneTypeAbbreviation);
                    txtPhoneTypeAbbreviation[i].setLayoutParams(marginsSecond);
                    txtPhoneTypeAbbreviation[i].setTextAppearance(getActivity(), R.style.iconValue);
                    //Set up a phone number text view (clickable)
                    TextView[] txtPhoneNumber = new TextView[listCount2];
                    txtPhoneNumber[i] = new TextView(getActivity());
                    txtPhoneNumber[i].setText(secondaryCaseManagerPhonesList.get(i).phoneNumber);
                    txtPhoneNumber[i].setLayoutParams(marginsSecond);
                    txtPhoneNumber[i].setTextAppearance(getActivity(), R.style.iconValue);
                    int id = secondaryCaseManagerPhonesList.get(i).referenceKey.id;
                    txtPhoneNumber[i].setId(id);

                    //Check if phone number is international or not
                    if (secondaryCaseManagerPhonesList.get(i).phoneNoInternational != null && secondaryCaseManagerPhonesList.get(i).phoneNoInternational) {
                        //do nothing
                    }
                    else{
                        //If not international and not a fax, make the number a clickable hyperlink
                        if (!secondaryCaseManagerPhonesList.get(i).phoneTypeAbbreviation.equalsIgnoreCase("f:")){
                            formatService.makeTextViewHyperlink(txtPhoneNumber[i]);
                            //Set onclick listener for the phone numbers
                            txtPhoneNumber[i].setOnClickListener(phoneNumber_OnClick(secondaryCaseManagerPhonesList, txtPhoneTypeAbbreviation[i]));
                        }
                    }

                    //Add to horizontal layout
                    secondaryCaseManagerPhones.addView(txtPhoneTypeAbbreviation[i]);
                    secondaryCaseManagerPhones.addView(txtPhoneNumber[i]);
                    //Add to "vertical list" of horizontal layouts
                    secondaryCaseManagerPhonesLinearLayout.addView(secondaryCaseManagerPhones);
                }
                if (listCount2 == 0){
                    secondaryCaseManagerPhonesLinearLayout.setVisibility(View.GONE);}
            }
            else{
                secondaryCaseManagerPhonesLinearLayout.setVisibility(View.GONE);
            }

            formatService.setUnderlineText(offenderWorkUnitSectionTextView);
            // Region and work unit rows are hidden individually, so either can appear without the
            // other.
            if (dto.offenderWorkUnitRegionName != null){
                offenderWorkUnitRegionTextView.getValueTextView().setText(dto.offenderWorkUnitRegionName);}
            else{
                offenderWorkUnitRegionTextView.setVisibility(View.GONE);
            }
            if (dto.offenderWorkUnitName != null){
                offenderWorkUnitTextView.getValueTextView().setText(dto.offenderWorkUnitName);}
            else{
                offenderWorkUnitTextView.setVisibility(View.GONE);
            }

            formatService.setUnderlineText(dateSectionTextView);
            //Format date fields accordingly
            String tddOrSdd = dto.tddOrSdd;
            String tddSddDisplay = dto.tddSddDisplay;
            String mpdDisplay = dto.mpdDisplay;
            TextView sometextview = dateTextView.getValueTextView();
            // The date section's value view receives the HTML lines built from tddOrSdd and the
            // two display values.
            AddTddSddFieldsForDateSection(sometextview, tddOrSdd, tddSddDisplay, mpdDisplay);

            // These three values are written without null checks, so their rows always stay
            // visible.
            supervisionLevelTextView.getValueTextView().setText(dto.supervisionLevelAndStartDate);
            lSITextView.getValueTextView().setText(dto.lsi_rTotalScoreAndSubmittedDate);
            jesnessTextView.getValueTextView().setText(dto.jesnessPrimaryClassificationLevelAndSubmittedDate);


            if (dto.bopRiskScoreAndRecallDate != null){
                bOPRiskScoreRecallDateTextView.getValueTextView().setText(dto.bopRiskScoreAndRecallDate);

            }
            else{
                bOPRiskScoreRecallDateTextView.setVisibility(View.GONE);
            }


            // The service type decides between housing details and the CBC address; a null type
            // hides the CBC address here and the housing section after this block, so neither
            // shows.
            if (dto.offenderServiceType != null){
                //Service types "I" and "R" show housing information and hide the CBC address
                if (dto.offenderServiceType.equals("I")|| dto.offenderServiceType.equals("R")){
                    regionTextView.getValueTextView().setText(dto.regionName);
                    facilityTextView.getValueTextView().setText(dto.facilityName);
                    housingUnitTextView.getValueTextView().setText(dto.housingUnitName);
                    roomTextView.getValueTextView().setText(dto.roomCode);
                    bedTextView.getValueTextView().setText(dto.bedCode);

                    cBCAddressSection.setVisibility(View.GONE);
                }
                // For any non-null type other than "I" and "R", the address and contact values are
                // filled, both phone values are styled as hyperlinks and the email becomes a link.
                if (!(dto.offenderServiceType.equals("I")|| dto.offenderServiceType.equals("R"))){
                    streetTextView.getValueTextView().setText(dto.address1AndAddress2);
                    cityTextView.getValueTextView().setText(dto.city);
                    stateTextView.getValueTextView().setText(dto.state);
                    zipTextView.getValueTextView().setText(dto.zipCode);
                    countyTextView.getValueTextView().setText(dto.county);
                    residencePhoneNumberTextView.getValueTextView().setText(dto.residencePhoneNumber);
                    FormatService.makeTextViewHyperlink(residencePhoneNumberTextView.getValueTextView());
                    cellularPhoneNumberTextView.getValueTextView().setText(dto.cellularPhoneNumber);
                    FormatService.makeTextViewHyperlink(cellularPhoneNumberTextView.getValueTextView());
                    String cellularEmailAddress = dto.emailAddress;
                    formatService.createEmailLink(emailTextView.getValueTextView(), cellularEmailAddress, cellularEmailAddress);
                }
                else {
                    // Reached only for "I" and "R"; returning here skips the hide below, which is
                    // what keeps the housing section visible for those types.
                    return;
                }
            }
            else {
                cBCAddressSection.setVisibility(View.GONE);
            }
            // Reached for a null service type and for every type other than "I" and "R".
            offenderHousingInformationSection.setVisibility(View.GONE);
        }
    }

    /**
     * Handler for the residence and cellular rows: it dials the displayed text as it stands,
     * requiring only 10 or more characters after trimming; "(515) 555-1234" (14 characters) passes
     * and is dialed as "tel:(515) 555-1234". No international check is made here.
     */
    private void phoneNumber_OnClick(TextView textview) {
        if (null == textview
                || null == textview.getText()
                || (textview.getText().toString().trim().length() < 10))
            return;
        String phoneNumber =  "tel:" +textview.getText().toString();
        utilityService.callPhoneNumber(getActivity(), getContext(), phoneNumber, getFragmentManager());
    }

    /**
     * Appends one date label to the current charge view: "SDD:" when openSdd is TRUE; otherwise
     * "TDD:" when either the charge's TDD or MPD display is non-empty; otherwise "SDD:" with the
     * placeholder. For example openSdd null, empty tddDisplay and a non-empty mpdDisplay select
     * "TDD:", and a null tddSddDisplay still renders the placeholder after it.
     */
    private void AddTddSddFields(Boolean openSdd, String tddDisplay, String mpdDisplay, String tddSddDisplay, Integer listIndex) {
        //Display date fields
        if (openSdd != null && openSdd.equals(Boolean.TRUE)){
            SupStatusChargeStringBuilder(tddSddDisplay, listIndex, "SDD:");
        } else if ((tddDisplay != null && tddDisplay.length() > 0) || (mpdDisplay != null && mpdDisplay.length() > 0)){
            SupStatusChargeStringBuilder(tddSddDisplay, listIndex, "TDD:");
        }else
            SupStatusChargeStringBuilder(null, listIndex, "SDD:");
    }

    /**
     * "T" writes a TDD line and an MPD line, "S" writes one SDD line, and any other value,
     * including null, writes "TDD/SDD:" with the placeholder. With "T" and a null MPD the result
     * is "TDD:&nbsp;value<br>MPD:&nbsp;", so the MPD label shows with nothing after it.
     */
    private void AddTddSddFieldsForDateSection(TextView textview, String tddOrSdd, String tddSddDisplay, String mpdDisplay) {
        // Null displays become "" so the text never shows "null". The label then appears with an
        // empty value rather than the placeholder, because "TDD:&nbsp;" alone is non-empty.
        tddSddDisplay = (tddSddDisplay != null) ? tddSddDisplay : "";
        mpdDisplay = (mpdDisplay != null) ? mpdDisplay : "";
        //Display date fields
        if(tddOrSdd != null && tddOrSdd.equals("T")){
            ConcatListStringBuilder(textview, "TDD:&nbsp;"+tddSddDisplay, 0, null, "<br>");
            // Index 1 makes ConcatListStringBuilder prefix <br>, putting MPD on its own line under
            // TDD.
            ConcatListStringBuilder(textview, "MPD:&nbsp;"+mpdDisplay, 1, null, "<br>");
        }else if (tddOrSdd != null && tddOrSdd.equals("S")) {
            ConcatListStringBuilder(textview, "SDD:&nbsp;"+tddSddDisplay, 0, null, "<br>");
        } else ConcatListStringBuilder(textview, "TDD/SDD:&nbsp;&#8209;&#8209;", 0, null, "<br>");
    }




    /**
     * Appends one HTML piece to textview: "<b>label</b>&nbsp;value" with a label, the bare value
     * without one, or the &#8209;&#8209; placeholder in place of a null or empty value. The
     * separator is prefixed only when listIndex is not 0, so callers must start at 0 to avoid a
     * leading break; ("Unit A", 1, null, "<br>") appends "<br>Unit A".
     */
    private void ConcatListStringBuilder(TextView textview, String stringData, Integer listIndex, String stringLabel, String separator){
        //Display fields and their corresponding values according to index of a list
        if(stringData != null && stringData.length() > 0) {
            if(stringLabel != null && stringLabel.length() > 0) {
                if (listIndex == 0) {
                    stringData = "<b>" + stringLabel + "</b>&nbsp;" + stringData;
                } else {
                	stringData = separator + "<b>" + stringLabel + "</b>&nbsp;" + stringData;
                }
            } else {
                if (listIndex != 0){
                    stringData = separator + stringData;
                	}
                }
            }

        else {
            if(stringLabel != null && stringLabel.length() > 0) {
                if (listIndex == 0) {
                    stringData = "<b>" + stringLabel + "</b>&nbsp;&#8209;&#8209;";
                	} else {
                    stringData = separator + "<b>" + stringLabel + "</b>&nbsp;&#8209;&#8209;";
                	}
            } else {
                if (listIndex == 0){
                    stringData = "&#8209;&#8209;";
                	} else {
                    stringData = separator + "&#8209;&#8209;";
                	}
            	}

            }
        // Html.fromHtml turns the tags and entities into styled text, and append keeps what the
        // view already holds, which is how list items accumulate in one view.
        textview.append(Html.fromHtml(stringData));
        }

    private void StringBuilder(TextView textview, String input, Integer listIndex, String label){
        //Display fields and their corresponding values according to index of a list
        if(input != null && input.length() > 0){
            if(label != null && label.length() > 0) {
                input = "<b>"+label+"</b>&nbsp;"+input+"   ";
            }
            else
            {
            	input = "&nbsp;"+input+"   ";
            }

        }else
        {input="<b>"+label+"</b>&nbsp;&#8209;&#8209;   ";
        }
        textview.append(Html.fromHtml(input));
    }

    /**
     * Writes to primarySupStatusChargeTextView, so scatter must have replaced that field with the
     * current charge's view first. ("12345", "Cause:") appends a bold "Cause:", a non-breaking
     * space, "12345" and three spaces; a null or empty value gets the placeholder after the label.
     */
    private void SupStatusChargeStringBuilder(String stringData, Integer listIndex, String stringLabel){
        //Display fields and their corresponding values according to index of a list
        if(stringData != null && stringData.length() > 0){
            if(stringLabel != null && stringLabel.length() > 0) {
                primarySupStatusChargeTextView.append(Html.fromHtml("<b>" + stringLabel +"</b>&nbsp;" + stringData + "   "));
            }
            else
            {
                primarySupStatusChargeTextView.append(Html.fromHtml("<b>" + stringLabel +"</b>&nbsp;" + stringData + "   "));
            }
        } else
        {
            primarySupStatusChargeTextView.append(Html.fromHtml("<b>" + stringLabel +"</b>&nbsp;&#8209;&#8209;" + "   "));
        }
    }

    private void cancelButton_onClick(View view) {
        // Closing the dialog is all the close button does; any request still in flight is left to
        // finish, and its callback bails out once getActivity() returns null.
        dismiss();
    }

    /**
     * Builds a client for the offender API on the root URL from utilityService, registers an
     * AndroidInterceptor through addSuccessInterceptor and sets the given body; refreshScreen
     * passes null for the body.
     */
    private OffenderInformationClient getOffenderInformationClient(String parameters) {

        String rootUrl = utilityService.getRootURL();

        return new ClientFactory.Builder()

                .baseUrl(rootUrl)

                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))

                .body(parameters)

                .context(getActivity())

                .build()

                .create(OffenderInformationClient.class);

    }

    /**
     * Runs as the DocumentService callback; a null document leaves the photo view empty and
     * without a listener. Otherwise the view shows the resized bitmap, and a tap opens the full
     * bitmap in an ImageFullScreenFragment dialog.
     */
    private void showOffenderPhoto(final DocumentModel documentModel) {

		if (documentModel != null) {

    		offenderPhotoImageView.setImageBitmap(documentModel.resizeImage());

    		offenderPhotoImageView.setOnClickListener(view -> {

                long currentTime = System.currentTimeMillis();

                // With an accepted tap at 1000 ms, a tap at 1200 ms is dropped (200 < 300) and one
                // at 1400 ms is accepted (400 >= 300); only accepted taps move mLastClickTime.
                if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {

                    return;

                }

                mLastClickTime = currentTime;

                showDialog("imageFullScreenFragment", new ImageFullScreenFragment().initialize(documentModel.asBitmap()), true);

    		});

    	}

	}

    /**
     * Returns the hosting activity, so it is null whenever the fragment is detached; the phone
     * dialing calls pass it alongside getActivity().
     */
    @Override
    public Context getContext() {

        return getActivity();

    }

    /**
     * Must run before the fragment is shown, since refreshScreen loads offenderCode; the inherited
     * soft input mode keeps the keyboard hidden, and returning this allows chaining.
     */
    public OffenderInformationFragment initialize(String offenderCode, IconTextView offenderNameTextView) {
        this.offenderCode = offenderCode;
        this.offenderNameTextView = offenderNameTextView;
        defaultSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        return this;
    }

    @Override
    public boolean isLoaded() {

        return isLoaded;

    }

    @Override
    public void onAttach(Activity activity) {
        // The DocumentService and the first charge text view both need the activity, so they are
        // created here and not in the constructor.
        super.onAttach(activity);

        documentService = new DocumentService(activity);

        primarySupStatusChargeTextView = new TextView(activity);

    }

    @Override
    public void onClick(View view) {
        // Only the close button routes here; taps from any other view id are ignored.
        if (view.getId() == R.id.closeButton) {
            cancelButton_onClick(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Binds every field scatter writes, so scatter must only run after this method has
        // returned.
        View view = layoutInflater.inflate(R.layout.offenderinformation, viewGroup, false);
        disableBackButton(view);
        view.findViewById(R.id.closeButton).setOnClickListener(this);
        offenderPhotoImageView = (ImageView) view.findViewById(R.id.offenderInformationOffenderPhotoImageView);
        numberTextView = (IconTextView) view.findViewById(R.id.offenderInformationNumberTextView);
        nameTextView = (IconTextView) view.findViewById(R.id.offenderInformationNameTextView);
        sSNTextView = (IconTextView) view.findViewById(R.id.offenderInformationSSNTextView);
        dCINoTextView = (IconTextView) view.findViewById(R.id.offenderInformationDCINoTextView);
        birthDateTextView = (IconTextView) view.findViewById(R.id.offenderInformationBirthDateTextView);
        ageTextView = (IconTextView) view.findViewById(R.id.offenderInformationAgeTextView);
        genderTextView = (IconTextView) view.findViewById(R.id.offenderInformationGenderTextView);
        heightTextView = (IconTextView) view.findViewById(R.id.offenderInformationHeightTextView);
        weightTextView = (IconTextView) view.findViewById(R.id.offenderInformationWeightTextView);
        raceTextView = (IconTextView) view.findViewById(R.id.offenderInformationRaceTextView);
        ethnicOriginTextView = (IconTextView) view.findViewById(R.id.offenderInformationEthnicOriginTextView);
        tattooTextView = (IconTextView) view.findViewById(R.id.offenderInformationTattooTextView);
        supervisionStatusLabelTextView = (TextView) view.findViewById(R.id.offenderInformationSupervisionStatusLabelTextView);
        supervisionStatusTextView = (IconTextView) view.findViewById(R.id.offenderInformationSupervisionStatusTextView);
        supervisionModifierLabelTextView = (TextView) view.findViewById(R.id.offenderInformationSupervisionModifierLabelTextView);
        supervisionModifierTextView = (IconTextView) view.findViewById(R.id.offenderInformationSupervisionModifierTextView);
        primaryCaseManagerSectionTextView = (TextView) view.findViewById(R.id.offenderInformationPrimaryCaseManagerSectionTextView);
        primaryCaseManagerTextView = (IconTextView) view.findViewById(R.id.offenderInformationPrimaryCaseManagerTextView);
        primaryCaseManagerWorkUnitsLinearLayout = (LinearLayout) view.findViewById(R.id.offenderInformationPrimaryCaseManagerWorkUnitsLinearLayout);
        primaryCaseManagerPhonesLinearLayout = (LinearLayout) view.findViewById(R.id.offenderInformationPrimaryCaseManagerPhonesTextView);
        primaryCaseManagerEmailTextView = (IconTextView) view.findViewById(R.id.offenderInformationPrimaryCaseManagerEmailTextView);
        secondaryCaseManagerTextView = (IconTextView) view.findViewById(R.id.offenderInformationSecondaryCaseManagerTextView);
        secondaryCaseManagerSectionTextView = (TextView) view.findViewById(R.id.offenderInformationSecondaryCaseManagerSectionTextView);
        secondaryCaseManagerWorkUnitsLinearLayout = (LinearLayout) view.findViewById(R.id.offenderInformationSecondaryCaseManagerWorkUnitsLinearLayout);
        secondaryCaseManagerPhonesLinearLayout = (LinearLayout) view.findViewById(R.id.offenderInformationSecondaryCaseManagerPhonesLinearLayout);
        secondaryCaseManagerEmailTextView = (IconTextView) view.findViewById(R.id.offenderInformationSecondaryCaseManagerEmailTextView);
        offenderWorkUnitSectionTextView = (TextView) view.findViewById(R.id.offenderInformationOffenderWorkUnitSectionTextView);
        offenderWorkUnitRegionTextView = (IconTextView) view.findViewById(R.id.offenderInformationOffenderWorkUnitRegionTextView);
        offenderWorkUnitTextView = (IconTextView) view.findViewById(R.id.offenderInformationOffenderWorkUnitTextView);
        dateSectionTextView = (TextView) view.findViewById(R.id.offenderInformationDateSectionTextView);
        dateTextView = (IconTextView) view.findViewById(R.id.offenderInformationDateTextView);
        supervisionLevelTextView = (IconTextView) view.findViewById(R.id.supervisionLevelTextView);
        lSITextView = (IconTextView) view.findViewById(R.id.offenderInformationLSITextView);
        jesnessTextView = (IconTextView) view.findViewById(R.id.offenderInformationJesnessTextView);
        bOPRiskScoreRecallDateTextView = (IconTextView) view.findViewById(R.id.offenderInformationBOPRiskScoreRecallDateTextView);
        offenderHousingInformationSection = (LinearLayout) view.findViewById(R.id.offenderHousingInformationSection);
        regionTextView = (IconTextView) view.findViewById(R.id.offenderInformationRegionTextView);
        facilityTextView = (IconTextView) view.findViewById(R.id.offenderInformationFacilityTextView);
        housingUnitTextView = (IconTextView) view.findViewById(R.id.offenderInformationHousingUnitTextView);
        roomTextView = (IconTextView) view.findViewById(R.id.offenderInformationRoomTextView);
        bedTextView = (IconTextView) view.findViewById(R.id.offenderInformationBedTextView);
        cBCAddressSection = (LinearLayout) view.findViewById(R.id.offenderInformationCBCAddressSection);
        streetTextView = (IconTextView) view.findViewById(R.id.offenderInformationStreetTextView);
        cityTextView = (IconTextView) view.findViewById(R.id.offenderInformationCityTextView);
        stateTextView = (IconTextView) view.findViewById(R.id.offenderInformationStateTextView);
        zipTextView = (IconTextView) view.findViewById(R.id.offenderInformationZipTextView);
        countyTextView = (IconTextView) view.findViewById(R.id.offenderInformationCountyTextView);
        residencePhoneNumberTextView = (IconTextView) view.findViewById(R.id.offenderInformationResidencePhoneNumberTextView);
        // The listener sits on the whole IconTextView and reads the value text at tap time, so it
        // dials whatever scatter last wrote there.
        residencePhoneNumberTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                phoneNumber_OnClick(OffenderInformationFragment.this.residencePhoneNumberTextView.getValueTextView());
            }
        });
        cellularPhoneNumberTextView = (IconTextView) view.findViewById(R.id.offenderInformationCellularPhoneNumberTextView);
        cellularPhoneNumberTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                phoneNumber_OnClick(OffenderInformationFragment.this.cellularPhoneNumberTextView.getValueTextView());
            }
        });
        emailTextView = (IconTextView) view.findViewById(R.id.offenderInformationCellularEmailTextView);
        primarySupervisionStatusChargesLinearLayout = (LinearLayout) view.findViewById(R.id.offenderInformationPrimarySupervisionStatusChargesSection);
        specialtyTextView = (TextView) view.findViewById(R.id.offenderInformationSpecialtyTextView);
        specialtySectionLinearLayout = (LinearLayout) view.findViewById(R.id.offenderInformationSpecialtySection);
        alertsSection = (TableLayout) view.findViewById(R.id.offenderInformationAlertsSection);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts only once the view exists, which guarantees the bound fields are ready
        // when the response is scattered.
        refreshScreen();

    }

    /**
     * Holder for a load's message, model and reauthentication flag; the private constructor lets
     * only code inside this fragment's file create one.
     */
    public class LoadResponse {
        private String message;
        private OffenderInformationModel model;
        private boolean requiresReauthentication;

        private LoadResponse() {}

        public String getMessage() {
            return message;
        }
        public OffenderInformationModel getModel() {
            return model;
        }
        public boolean isRequiresReauthentication() {
            return requiresReauthentication;
        }

        public void setMessage(String message) {
            this.message = message;
        }
        public void setModel(OffenderInformationModel model) {
            this.model = model;
        }
        public void setRequiresReauthentication(boolean requiresReauthentication) {
            this.requiresReauthentication = requiresReauthentication;
        }
    }

    @Override
    public void refreshScreen() {
        // A detached fragment cannot build the client or show progress, so the refresh is skipped.
        if(null == getActivity())
            return;
        showProgress(true);
        OffenderInformationClient client = getOffenderInformationClient(null);
        // The request is asynchronous; success runs later, after the fragment may have been
        // dismissed or detached.
        client.loadOffender(offenderCode).enqueue(new ErrorHandlingCallback<OffenderInformationModel>() {
            @Override
            public void success(OffenderInformationModel dto) {
            	// Progress is hidden before the detach and null checks so the indicator is cleared
            	// even when the result is thrown away.
            	showProgress(false);
                if ((getActivity() == null) || (dto == null))
                    return;

                // The caller's view, when given, receives the offender name before this dialog's
                // own fields are filled.
                if (offenderNameTextView != null)
                    offenderNameTextView.getValueTextView().setText(dto.offenderName);
                OffenderInformationFragment.this.scatter(dto);
                // Set only after scatter finishes, so a success callback that returns early leaves
                // the flag as it was.
                isLoaded = true;
            }
        });
    }

    @Override
    public void setLoaded(boolean isLoaded) {
        // Only changes the flag; it does not start or cancel a load.
        this.isLoaded = isLoaded;

    }
}
