package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

@SuppressWarnings("unused")
class ChargesDisplay {
    public static final FormatService formatService = new FormatService();
    public ReferenceKey referenceKey;
    //Offense Date
    public DateTime offenseDate;
    //Jurisdiction
    public String jurisdictionCd;
    //Cause No.
    public String causeNumber;
    //Count
    public String chargeCountDisplay;
    //Class
    public String convictingCrimeCodeClassAbbreviation;
    //Status
    public String statusDisplay;
    //Convicting Offense
    public String convictingCrimeCodeYearAndDesc;
    //TDD
    public String tddDisplay;
    //TDD -or- SDD
    public String tddSddDisplay;
    //MPD
    public String mpdDisplay;
    //Mandatory Minimum Crime Code
    public String mandatoryMinimumCrimeCodeAndDesc;
    //Supervision Status
    public String supervisionStatus;
    //Charge End Reason
    public String chargeEndReason;
    //Open SDD
    public Boolean openSdd;
    //Public Record
    public Boolean publicRecord;
    /**
     * The adapter unboxes publicRecord and calls equals on statusDisplay, so both must be non-null
     * for any row that is displayed.
     */
    public String publicRecordDescription;

    private Integer status = ObjectStatus.ACTIVE.value;
    public ChargesDisplay() { }
}
