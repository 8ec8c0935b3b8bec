/*
 * Carries one offender's supervision specialty record: reference keys for the specialty, work
 * unit, region and change reason, DateTime start and end dates, comments and audit details.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

/**
 * Common model for all Offender supervision Specialty Information.
 *
 */
public class SupervisionSpecialtyModel {

    public ReferenceKey referenceKey;
    public Integer status;
    public String offenderCode;

    /* Class Properties */
    public ReferenceKey offenderSpecialtyReferenceKey;
    /**
     * The add/edit fragment's scatter positions its spinners by these keys.
     */
    public ReferenceKey workUnitReferenceKey;
    public ReferenceKey regionReferenceKey;
    public DateTime startDate;
    public DateTime endDate;
    public String comments;
    public ReferenceKey changeReasonReferenceKey;

    /* Audit Model */
    public AuditInformationModel auditInformation;
}
