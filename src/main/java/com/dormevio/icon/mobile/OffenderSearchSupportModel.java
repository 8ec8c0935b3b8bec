/*
 * Holds the option lists returned by OffenderSearchClient.loadSupport: string-valued choices for
 * search options, search types and correction types, reference lists for facilities, regions,
 * states and work units, and case manager staff. All fields are public and start null.
 */
package com.dormevio.icon.mobile;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.DomainReferencePlusModel;
import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;

import java.util.List;

public class OffenderSearchSupportModel {
    public List<DomainValueStringAndDescriptionModel> searchOptions;
    public List<DomainValueStringAndDescriptionModel> searchTypes;
    public List<DomainValueStringAndDescriptionModel> correctionTypes;
    public List<DomainReferenceModel> facilities;
    public List<DomainReferenceModel> regions;
    public List<DomainReferenceModel> workUnitRegions;
    public List<DomainReferenceModel> states;
    public List<DomainReferenceModel> workUnits;
    public List<DomainReferencePlusModel> caseManagerStaff;
}
