/*
 * JSON form of one employment phone, filled from the edit form by gather and shown by scatter. The
 * number is held both as parts and as one formatted string, and status is set to ACTIVE or DELETED
 * just before saving.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

@SuppressWarnings({"MismatchedReadAndWriteOfArray", "CanBeFinal"})
public class EmploymentPhoneModel {

    public ReferenceKey referenceKey;
    public ReferenceKey employmentInformationReferenceKey;
    public Integer status;
    public ReferenceKey phoneTypeReferenceKey;
    public String phoneNoBasic;
    public String phoneNoExt;
    public Boolean phoneNoInternational;
    public String phoneNumber;
    public ReferenceKey lovReferenceKey;
    public String comments;
    public AuditInformationModel auditInformation;
    public String offenderCode;

    public EmploymentPhoneModel() {
    }
}
