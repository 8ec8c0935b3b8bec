/*
 * Holds one body marking record. It carries a reference key for the record itself and one for each
 * coded attribute, whose choices come from the matching lists in BodyMarkingsModelContainer. It
 * also holds the offender code, a gang-related flag, free text, a status, a photo file field and
 * audit information.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

public class BodyMarkingsModel {
    public ReferenceKey referenceKey;
    public ReferenceKey lovReferenceKey;
    public ReferenceKey bodyMarkingTypeReferenceKey;
    public ReferenceKey bodyMarkingLocationReferenceKey;
    public ReferenceKey bodyMarkingColorReferenceKey;
    public ReferenceKey bodyMarkingQualityReferenceKey;
    public ReferenceKey staffIdentifyingReferenceKey;

    public String offenderCode;
    public Boolean suspectedGangRelated;
    public String bodyMarkingDescription;
    public String comments;
    public Integer status;
    public String photoFile;
    public AuditInformationModel auditInformation;
}
