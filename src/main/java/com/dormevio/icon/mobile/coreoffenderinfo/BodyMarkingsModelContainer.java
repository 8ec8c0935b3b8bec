/*
 * Pairs a body marking record with the option lists for its coded fields: type, lov, location,
 * color, quality and identifying staff. Each list matches one reference key in BodyMarkingsModel,
 * and the type list uses its own element type.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.DomainReferencePlusModel;

import java.util.List;

public class BodyMarkingsModelContainer {
    public BodyMarkingsModel model;

    public List<BodyMarkingTypeDomainReferencePlus> bodyMarkingTypeList;
    public List<DomainReferenceModel> lovList;
    public List<DomainReferenceModel> bodyMarkingLocationList;
    public List<DomainReferenceModel> bodyMarkingColorList;
    public List<DomainReferenceModel> bodyMarkingQualityList;
    public List<DomainReferencePlusModel> staffIdentifyingList;
}
