/*
 * Holds one offender's profile as public fields with no behaviour. It covers identity,
 * demographics, address, housing, contact numbers and physical description. It also holds
 * identification numbers, assessment texts, primary and secondary case managers with their phones,
 * emails and work units, specialties, supervision status with charges, and photo document
 * references. Nothing here keeps related fields in agreement.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.chargeinformation.CaseManagerPhoneListModel;
import com.dormevio.icon.mobile.chargeinformation.OffenderSpecialtyModel;
import com.dormevio.icon.mobile.chargeinformation.SupervisionStatusChargeModel;
import com.dormevio.icon.mobile.common.DocumentReference;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class OffenderInformationModel {
    /**
     * offenderCode and commitmentIndicator sit beside the combined
     * offenderCodeAndCommitmentIndicator string; changing one does not update the others.
     */
    public String offenderCode;
    public String commitmentIndicator;
    public String offenderCodeAndCommitmentIndicator;
    public String offenderName;
    /**
     * age is stored on its own and is not computed from birthDate here.
     */
    public Integer age;
    public String sex;
    public String race;
    public String ethnicOrigin;
    public DateTime birthDate;
    public String ssn;
    /**
     * ssn and socialSecurityNumberFormat are separate strings with no link kept between them.
     */
    public String socialSecurityNumberFormat;
    public String state;
    public String city;
    public String county;
    public String address1AndAddress2;
    public String zipCode;
    public String housingUnitName;
    public String offenderWorkUnitName;
    public String offenderWorkUnitRegionName;
    public String regionName;
    public String facilityName;
    public String bedCode;
    public String roomCode;
    public String emailAddress;
    public String cellularPhoneNumber;
    public String residencePhoneNumber;
    public ArrayList<String> alerts;
    public String heightFeetAndInches;
    public String weightDescription;
    public Boolean hasTattoos;
    public String fbiNo;
    public String dciNo;
    public String jesnessPrimaryClassificationLevelAndSubmittedDate;
    public String lsi_rTotalScoreAndSubmittedDate;
    public String bopRiskScoreAndRecallDate;
    public String caseManagerFullName;
    /**
     * Primary and secondary case managers each have matching name, phone list, email and work-unit
     * fields.
     */
    public ArrayList<CaseManagerPhoneListModel> primaryCaseManagerPhones;
    public String caseManagerEmail;
    public ArrayList<String> primaryCaseManagerWorkUnits;
    public String secondaryCaseManagerFullName;
    public ArrayList<CaseManagerPhoneListModel> secondaryCaseManagerPhones;
    public String secondaryCaseManagerEmail;
    public ArrayList<String> secondaryCaseManagerWorkUnits;
    public ArrayList<OffenderSpecialtyModel> specialties;
    public String offenderServiceType;
    public String supervisionStatus;
    public String supervisionModifier;
    public String supervisionLevelAndStartDate;
    public String tddOrSdd;
    public String supervisionStatusDates;
    /**
     * tddOrSdd and tddSddDisplay are independent strings; neither is derived from the other here.
     */
    public String tddSddDisplay;
    public String mpdDisplay;
    public ArrayList<SupervisionStatusChargeModel> supervisionStatusCharges;
    /**
     * Declared as List rather than ArrayList like the other collections, so any List
     * implementation can be assigned.
     */
    public List<DocumentReference> offenderPhotos;
}
