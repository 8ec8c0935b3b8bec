/*
 * Carries one unsatisfactory reason tied to a non-toxin record, plus a checked flag that the
 * constructor does not set, so it starts null. Public fields expose the key, the other
 * description, the reason text and the reason key. The rest is private with no accessors in this
 * class.
 */
package com.dormevio.icon.mobile.securitystandards;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

class SecurityStandardsNonToxinUnsatisfactoryReasonPlus {
    public ReferenceKey referenceKey;

    public String otherDescription;

    public String securityStandardUnsatisfactoryReason;
    public ReferenceKey securityStandardUnsatisfactoryReasonReferenceKey;

    public Boolean checked;

    private String offenderCode;

    private ReferenceKey securityStandardsNonToxinReferenceKey;

    private String comments;

    private Integer status;

    private String statusDescription;

    private AuditInformationModel auditInformation;

    private String originalOtherDescription;

    /**
     * Arguments come in a different order from the fields: key, status, status description,
     * comments, audit, offender code, non-toxin key, reason key, other description, original other
     * description, reason text. Three ReferenceKey parameters and several String parameters sit
     * next to each other, so swapped arguments compile without error.
     */
    public SecurityStandardsNonToxinUnsatisfactoryReasonPlus(  ReferenceKey referenceKey,
                                                               ObjectStatus status,
                                                               String statusDescription,
                                                               String comments,
                                                               AuditInformationModel auditInformation,
                                                               String offenderCode,
                                                               ReferenceKey securityStandardsNonToxinReferenceKey,
                                                               ReferenceKey securityStandardUnsatisfactoryReasonReferenceKey,
                                                               String otherDescription,
                                                               String originalOtherDescription,
                                                               String securityStandardUnsatisfactoryReason){
        this.referenceKey = referenceKey;
        this.offenderCode = offenderCode;
        // Only the integer value of the ObjectStatus is stored, so status must not be null or this
        // line throws a NullPointerException.
        this.status = status.value;
        this.statusDescription = statusDescription;
        this.comments = comments;
        this.auditInformation = auditInformation;
        this.securityStandardsNonToxinReferenceKey = securityStandardsNonToxinReferenceKey;
        this.securityStandardUnsatisfactoryReasonReferenceKey = securityStandardUnsatisfactoryReasonReferenceKey;
        this.otherDescription = otherDescription;
        this.originalOtherDescription = originalOtherDescription;
        this.securityStandardUnsatisfactoryReason = securityStandardUnsatisfactoryReason;
    }

}
