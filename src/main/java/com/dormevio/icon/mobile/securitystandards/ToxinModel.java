/*
 * Plain data holder for one toxin test record, with public fields for the test, any retest,
 * violation comments and audit details. Most links to other records are ReferenceKey values rather
 * than nested objects. Boxed fields such as Integer status and Boolean createFRVI can be null when
 * unset. ToxinModelContainer carries it as its securityStandardsToxin field.
 */
package com.dormevio.icon.mobile.securitystandards;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

public class ToxinModel {
    public ReferenceKey referenceKey;
    public String startDate;
    public Integer status;
    public String offenderCode;
    public String endDate;
    public ReferenceKey supervisionStatusReferenceKey;
    public ReferenceKey regionReferenceKey;
    public String offenderServiceType;
    public ReferenceKey workUnitReferenceKey;
    public DateTime resultDate;
    public ReferenceKey securityStandardToxinTypeReferenceKey;
    public ReferenceKey securityStandardReasonReferenceKey;
    public String outsideVendor;
    public ReferenceKey testedByStaffReferenceKey;
    public Integer satisfactory;
    public ReferenceKey securityStandardToxinUaSampleReferenceKey;
    public String comments;
    public DateTime conductedDate;
    public String retestBy;
    public String retestOutsideVendor;
    public DateTime retestSentDate;
    public DateTime retestResultDate;
    public ReferenceKey retestByStaffReferenceKey;
    public String originalViolationComment;
    public String violationComment;
    public String testedBy;
    public Boolean createFRVI;
    public AuditInformationModel auditInformation;
}
