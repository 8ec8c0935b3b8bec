/*
 * Holds one supervision status record for editing: its key, the offender, the chosen status and
 * change-reason keys, TDD/SDD and MPD display strings, dates, comments, a numeric status and audit
 * information.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

/**
 * Model definition for Supervision Status
 */
public class SupervisionStatusModel {

    public ReferenceKey referenceKey;
    public String offenderCode;
    public ReferenceKey supervisionStatusReferenceKey;
    /**
     * Boolean wrapper, so besides true and false this can also be null.
     */
    public Boolean primarySupervisionStatus;
    public String tddorsdd;
    public String tddDisplay;
    public String mpdDisplay;
    public String sddDisplay;
    public DateTime startDate;
    public DateTime endDate;
    public ReferenceKey changeReasonReferenceKey;
    public String comments;
    public Integer status;
    public AuditInformationModel auditInformation;

    public SupervisionStatusModel() {

    }
}
