/*
 * Carries one generic note: its date, category and supervision level both as text and as reference
 * keys, short and extended text, a set of Boolean flags for contact places and practice types,
 * plus the offender code, a status, the note's own reference key and audit information. The flags
 * are Boolean wrappers, so each can be null as well as true or false.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

public class GenericNotesModel {
    public DateTime noteDate;
    public Boolean email;
    public Boolean icis;
    public String noteCategory;
    public Boolean voiceRecognition;
    public Boolean monthlyReport;
    public Boolean weeklyReport;
    public Boolean offenderVirtual;
    public Boolean offenderField;
    public Boolean collateralField;
    public String shortNote;
    public String extendedNote;
    public String supervisionLevel;
    public Boolean collateralOffice;
    public Boolean offenderOffice;
    public Boolean collateralPhone;
    public Boolean offenderPhone;
    public Boolean collateralHome;
    public Boolean offenderHome;
    public Boolean collateralFamily;
    public Boolean collateralIntervention;
    /**
     * Holds the chosen category as a reference key beside the noteCategory text above.
     */
    public ReferenceKey noteCategoryReferenceKey;
    public ReferenceKey supervisionLevelReferenceKey;
    public Boolean behaviorChainCcp;
    public Boolean behaviorObservation;
    public Boolean cognitiveRestructuringCcp;
    public Boolean costBenefitAnalysisCcp;
    public Boolean effectiveDisapprovalCcp;
    public Boolean effectiveReinforcementCcp;
    public Boolean effectiveUseOfAuthorityCcp;
    public Boolean problemSolvingCcp;
    public Boolean structuredSkillBuildingCcp;
    public String offenderCode;
    public Integer status;
    public ReferenceKey referenceKey;
    public AuditInformationModel auditInformation;
}
