/*
 * Holds one unsatisfactory reason for a non-toxin record in private fields behind getters and
 * setters. The no-argument constructor leaves every field null.
 */
package com.dormevio.icon.mobile.securitystandards;

import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

class NonToxinUnsatisfactoryReasonDisplay {

    private String otherDescription;
    private ReferenceKey referenceKey;
    private String securityStandardUnsatisfactoryReason;
    private ObjectStatus status;
    private String statusDescription;

    public NonToxinUnsatisfactoryReasonDisplay(){}

    public String getOtherDescription() {
        return otherDescription;
    }

    public ReferenceKey getReferenceKey() {
        return referenceKey;
    }

    public String getSecurityStandardUnsatisfactoryReason() {
        return securityStandardUnsatisfactoryReason;
    }

    /**
     * Status is kept as an ObjectStatus here, while
     * SecurityStandardsNonToxinUnsatisfactoryReasonPlus keeps only its integer value.
     */
    public ObjectStatus getStatus() {
        return status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setOtherDescription(String otherDescription) {
        this.otherDescription = otherDescription;
    }

    public void setReferenceKey(ReferenceKey referenceKey) {
        this.referenceKey = referenceKey;
    }

    public void setStatus(ObjectStatus status) {
        this.status = status;
    }
}
