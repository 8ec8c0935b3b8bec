/*
 * Plain data holder for one employment record, with only public mutable fields and no behavior.
 * Dates are Joda DateTime values, except the two psi start and end dates, which are strings.
 * Earnings use BigDecimal so decimal amounts stay exact. Coded choices such as job status, state,
 * earning interval and type of work are held as ReferenceKey values. The Boolean and Integer
 * fields are boxed, so they can be null as well as hold a value.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class EmploymentInformationModel {

    public AuditInformationModel auditInformation;
    public String offenderCode;
    public String employer;
    public String originalEmployer;
    public DateTime originalEmploymentEndDate;
    public String originalViolationComments;
    public String originalZipCode;
    public DateTime employmentStartDate;
    public DateTime employmentEndDate;
    public String psiEmploymentStartDate;
    public String psiEmploymentEndDate;
    public ReferenceKey jobStatusReferenceKey;
    public ReferenceKey stateReferenceKey;
    public String address1;
    public String address2;
    public String city;
    public String zipCode;
    public String jobTitle;
    public BigDecimal earningsAmt;
    public ReferenceKey earningIntervalReferenceKey;
    public String supervisorName;
    public ReferenceKey typeOfWorkReferenceKey;
    public String paydayInfo;
    public String skills;
    public Integer status;
    public String violationComments;
    public ReferenceKey reasonForLeavingReferenceKey;
    public ReferenceKey originalReasonForLeavingReferenceKey;
    public Boolean permissionToContact;
    public ReferenceKey lovReferenceKey;
    public String comments;
    public ReferenceKey referenceKey;
    public DateTime firstPaycheckDate;
    public String psiComments;
    public String sourceType;
}
