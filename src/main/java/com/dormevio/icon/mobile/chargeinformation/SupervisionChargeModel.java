/*
 * Record for one supervision charge as read by SupervisionChargeAddEditFragment.
 * SupervisionChargeService.Load builds it from JSON inside a SupervisionChargeModelContainer, and
 * the fragment's scatter copies its fields into the form. Most values arrive already formatted as
 * strings; only the DateTime fields are formatted on the device.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

public class SupervisionChargeModel {
    // System Properties
    public Integer status;
    public ReferenceKey referenceKey;
    /**
     * scatter reads enteredBy and enteredDate from here without a null check.
     */
    public AuditInformationModel auditInformation;

    // Custom Properties
    public String offenderCode;
    /**
     * The five DateTime fields are the only values scatter formats itself, through
     * FormatService.formatDate.
     */
    public DateTime startDate;
    public DateTime endDate;
    public DateTime offenseDate;
    public DateTime arrestDate;
    public DateTime sdd;
    public String convictingCrimeCodeAndYear;
    public String convictingOffenseDescription;
    public String convictingCrimeCodeClass;
    public String jurisdictionCdTypeDescription;
    public String jurisdictionCd;
    public String causeNumber;
    public String chargeCountDisplay;
    public String commitmentIndicatorSequenceNoDisplay;
    public String active;
    public String mostSeriousChargeDescription;
    public String leadChargeDescription;
    public String comments;
    /**
     * scatter treats null the same as true and shows the SDD row.
     */
    public Boolean openSdd;
    /**
     * Shown as given; it is not built from a TDD date on the device.
     */
    public String tddDisplay;
}
