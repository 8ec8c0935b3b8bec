/*
 * Row-level record for one supervision charge, holding many values as preformatted strings such as
 * offenseDateFormat, startDateFormat and tddDisplay. The constructor sets the private status to
 * ObjectStatus.ACTIVE.value; every other field is public and starts null.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

class SupervisionChargeDisplay {
    // System Properties
    private Integer status;
    public ReferenceKey referenceKey;

    // Custom Properties
    public DateTime tdd;
    public DateTime sdd;
    public Boolean openSdd;
    public String tddSddDisplay;

    public String causeNumber;
    /**
     * A String here, whereas ChargesModel keeps chargeCount as an Integer.
     */
    public String chargeCount;
    public Boolean publicRecord;
    public String convictingCrimeCodeClassAbbreviation;
    public String offenseDateFormat;
    public String convictingOffenseDescription;
    public String startDateFormat;
    public String endDateFormat;
    public String jurisdictionCd;
    public String commitmentIndicatorSequenceNoDisplay;
    public String chargeStatusDisplay;
    public Integer supervisionStatusId;
    public String tddDisplay;

    /**
     * Each new instance starts ACTIVE.
     */
    public SupervisionChargeDisplay() {
        status = ObjectStatus.ACTIVE.value;
    }
}
