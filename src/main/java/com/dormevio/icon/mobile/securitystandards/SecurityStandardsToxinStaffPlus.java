/*
 * Links one staff member, by staffInformationReferenceKey and full name, to a toxin or non-toxin
 * record through either key. NonToxinModelContainer keeps a list of these as the staff conducting
 * a check.
 */
package com.dormevio.icon.mobile.securitystandards;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

public class SecurityStandardsToxinStaffPlus {
    private ReferenceKey referenceKey;

    private ReferenceKey securityStandardsToxinReferenceKey;
    private ReferenceKey securityStandardsNonToxinReferenceKey;
    private String offenderCode;
    public ReferenceKey staffInformationReferenceKey;
    public Integer status;
    public String statusDescription;
    public String comments;
    public AuditInformationModel auditInformation;
    public String firstName;
    public String middleName;
    public String lastName;
    public String suffix;
    public String fullName;

    /**
     * Name parts, comments and audit information are not set here and stay null, so fullName is
     * the only name this constructor provides.
     */
    public SecurityStandardsToxinStaffPlus(ReferenceKey referenceKey,
                                           ReferenceKey securityStandardsToxinReferenceKey,
                                           ReferenceKey securityStandardsNonToxinReferenceKey,
                                           String offenderCode,
                                           ReferenceKey staffInformationReferenceKey,
                                           ObjectStatus status,
                                           String statusDescription,
                                           String fullName)
    {

        this.referenceKey = referenceKey;
        this.securityStandardsToxinReferenceKey = securityStandardsToxinReferenceKey;
        this.securityStandardsNonToxinReferenceKey = securityStandardsNonToxinReferenceKey;
        this.offenderCode = offenderCode;
        this.staffInformationReferenceKey = staffInformationReferenceKey;
        // As in SecurityStandardsNonToxinUnsatisfactoryReasonPlus, the ObjectStatus is reduced to
        // its integer value, so a null status throws here.
        this.status = status.value;
        this.statusDescription = statusDescription;
        this.fullName = fullName;
     }
}
