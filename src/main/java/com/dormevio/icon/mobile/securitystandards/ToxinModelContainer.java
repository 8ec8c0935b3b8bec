/*
 * Bundles one ToxinModel with lists of domain values: regions, work units, reasons, supervision
 * statuses, staff, toxin types, UA samples, substances and results. It also holds single defaults
 * such as defaultDateTime, primarySupervisionStatusId, offenderServiceType and the
 * uaSampleApplicable flag. The class has only public fields and no logic, so nothing here sets the
 * fields, and any list or value may be null until filled from the data it is read from.
 */
package com.dormevio.icon.mobile.securitystandards;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.DomainReferencePlusModel;
import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;
import com.dormevio.icon.mobile.common.SecurityStandardToxinTypeDomainReferencePlus;
import com.dormevio.icon.mobile.maintenance.SecurityStandardsToxinSubstancePlusModel;

import java.util.List;

import org.joda.time.DateTime;

public class ToxinModelContainer {
    public ToxinModel securityStandardsToxin;
    public List<DomainReferenceModel> regionList;
    public List<DomainReferenceModel> workUnitList;
    public List<DomainReferenceModel> securityStandardReasonList;
    public List<SecurityStandardsToxinSubstancePlusModel> securityStandardsToxinSubstanceList;
    public List<DomainReferencePlusModel> defaultStaffList;
    public List<DomainReferenceModel> substancePanel;
    public List<DomainValueStringAndDescriptionModel> resultsList;
    public String offenderServiceType;
    public Integer primarySupervisionStatusId;
    public List<DomainReferenceModel> supervisionStatusList;
    public List<SecurityStandardToxinTypeDomainReferencePlus> securityStandardToxinTypeList;
    public List<DomainReferencePlusModel> testedByStaffList;
    public List<DomainReferenceModel> securityStandardToxinUaSampleList;
    public Boolean uaSampleApplicable;
    public List<DomainValueStringAndDescriptionModel> testedByList;
    public List<DomainReferencePlusModel> retestByStaffList;
    public DateTime defaultDateTime;
    public List<SecurityStandardsToxinStaffPlus> securityStandardToxinStaffCollectingList;
    public List<DomainReferenceModel> securityStandardSubstanceList;
}
