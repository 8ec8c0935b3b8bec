/*
 * Data for one address phone, sent and received as JSON; the phone number is held both as the full
 * formatted string and as separate parts.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

public class AddressPhoneModel {
    public ReferenceKey referenceKey;
    public AuditInformationModel auditInformation;

    /**
     * Holds an ObjectStatus value; the add/edit dialog sets ACTIVE before saving and DELETED
     * before deleting.
     */
    public Integer status;
    public String offenderCode;
    public ReferenceKey addressInformationReferenceKey;
    public ReferenceKey phoneTypeReferenceKey;
    public String phoneNumber;
    public String phoneNoBasic;
    public String phoneNoExt;
    public Boolean phoneNoInternational;
    public ReferenceKey lovReferenceKey;
    public String comments;
}
