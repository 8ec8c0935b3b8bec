/*
 * Describes one non-toxin subtype with its applicability flags, audit data and status, as public
 * fields.
 */
package com.dormevio.icon.mobile.securitystandards;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

public class NonToxinSubtypeValueDisplay {
    public AuditInformationModel auditInformation;
    public String comments;
    public ReferenceKey referenceKey;
    public ReferenceKey securityStandardNonToxinTypeReferenceKey;
    public String securityStandardNonToxinSubtype;
    public Boolean fieldApplicable;
    public Boolean residentialApplicable;
    public Boolean institutionApplicable;
    public Boolean unsatisfactoryReasonApplicable;
    public Boolean housingApplicable;
    public Boolean approvedDestinationApplicable;
    public String offenderCode;
    public Integer status;
    public String statusDescription;

    /**
     * Only the key, the subtype text and three flags are set. Every other field, including
     * fieldApplicable, residentialApplicable and institutionApplicable, stays null, so unboxing
     * those as boolean would throw. The subtype text is what NonToxinSubtypeDisplayAdapter shows
     * for the row, so a null name gives an empty row.
     */
    public NonToxinSubtypeValueDisplay(ReferenceKey referenceKey,
                                       String securityStandardNonToxinSubtype,
                                       Boolean approvedDestinationApplicable,
                                       Boolean housingApplicable,
                                       Boolean unsatisfactoryReasonApplicable){

        this.referenceKey = referenceKey;
        this.securityStandardNonToxinSubtype = securityStandardNonToxinSubtype;
        this.approvedDestinationApplicable = approvedDestinationApplicable;
        this.housingApplicable = housingApplicable;
        this.unsatisfactoryReasonApplicable = unsatisfactoryReasonApplicable;
    }
}
