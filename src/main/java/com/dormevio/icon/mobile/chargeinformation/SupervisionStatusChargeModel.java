/*
 * Holds one charge under a supervision status as plain public fields, with dates as Joda DateTime
 * values and the charge status as an ObjectStatus. Preformatted display strings sit beside the raw
 * codes.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.ObjectStatus;

import org.joda.time.DateTime;

public class SupervisionStatusChargeModel {
    public String causeNumber;
    public String jurisdictionCd;
    public ObjectStatus chargeStatus;
    public String chargeStatusDisplay;
    public String convictingCrimeCode;
    public String convictingCrimeCodeYearAndDesc;
    public String convictingOffenseDescription;
    public String convictingYearOfCode;
    public String convictingCrimeCodeClassAbbreviation;
    public String chargeCount;
    public DateTime startDate;
    /**
     * Boolean wrapper, so besides true and false this can also be null.
     */
    public Boolean openSdd;
    public String commitmentIndicatorSequenceNoDisplay;
    public DateTime offenseDate;
    public String sdd;
    public String tddDisplay;
    public String mpdDisplay;
}
