/*
 * Plain data holder for one charge record, with public fields and no behavior.
 * ChargesModelContainer carries it as chargeDisplay. Every field is a boxed or reference type, so
 * any of them, including the flags and the count, can be null when a value is absent.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

/**
 * Silences the lint hint that these public members could have narrower access.
 */
@SuppressWarnings("WeakerAccess")
public class ChargesModel {
    public Integer status;
    public ReferenceKey referenceKey;
    public AuditInformationModel auditInformation;
    public String offenderCode;
    public String causeNumber;
    public DateTime offenseDate;
    public DateTime arrestDate;
    public ReferenceKey originalCrimeCdReferenceKey;
    public ReferenceKey convictingCrimeCdReferenceKey;
    public ReferenceKey enhancedCrimeCdReferenceKey;
    public ReferenceKey mandatoryMinimumCrimeCdReferenceKey;
    public ReferenceKey jurisdictionCdReferenceKey;
    public String jurisdictionCdType;
    /**
     * Four DateTime values are kept here. Of them, only mpd, edd and tdd have a String counterpart
     * below (mpdDisplay, eddDisplay, tddDisplay); sdd has none.
     */
    public DateTime sdd;
    public DateTime edd;
    public DateTime mpd;
    public DateTime tdd;
    public String mpdDisplay;
    public String eddDisplay;
    public String tddDisplay;
    public Integer chargeCount;
    public Boolean leadCharge;
    public Boolean mostSeriousCharge;
    public ReferenceKey supervisionStatusReferenceKey;
    public ReferenceKey supervisionStatusInformationReferenceKey;
    public ReferenceKey endReasonReferenceKey;
    /**
     * Boolean, not boolean, so null is a third state besides true and false.
     */
    public Boolean openSdd;
    public String psiComment;
    public String comments;
    /**
     * The original* fields sit beside endReasonReferenceKey, status and tddDisplay, holding a
     * second value of each for the same charge.
     */
    public ReferenceKey originalEndReasonReferenceKey;
    public String originalStatus;
    public String originalTddDisplay;
    public String orderByOption;
    public Boolean waivedMandatoryMinimum;
}
