/*
 * Holds one offender address record: residency dates, street lines, city and zip, homeless and
 * forwarding flags, monthly cost, comments and a status. Reference keys pick state, country,
 * county, property type and lov entries. All fields are public with no logic, so callers fill and
 * read them directly.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class AddressInformationModel
{
    public AuditInformationModel auditInformation;
    public String offenderCode;
    public ReferenceKey lovReferenceKey;
    public ReferenceKey propertyTypeReferenceKey;
    public ReferenceKey referenceKey;
    public DateTime residencyStartDate;
    public DateTime residencyEndDate;
    public String address1;
    public String address2;
    public String city;
    public String zipCode;
    public String originalZipCode;
    public Boolean homeless;
    public Boolean forwardingAddress;
    public String comments;
    public BigDecimal monthlyCost;
    public ReferenceKey stateReferenceKey;
    public ReferenceKey countryReferenceKey;
    public ReferenceKey countyReferenceKey;
    public String psiResidencyStartDate;
    public String psiResidencyEndDate;
    public String psiComment;
    public Integer status;
}
