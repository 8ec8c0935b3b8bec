/*
 * Carrier that pairs one employment model with lists of DomainReferenceModel entries, zip code
 * lookup entries and a service type string. It has no behavior, and any field may be null if it is
 * not set.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.ZipCodeLookUpInfo;
import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

public class EmploymentInformationModelContainer {

    public List<DomainReferenceModel> jobStatusList;
    public List<DomainReferenceModel> reasonForLeavingList;
    public List<DomainReferenceModel> lovList;
    /**
     * The single record; the other fields hold the surrounding lists.
     */
    public EmploymentInformationModel model;
    public List<DomainReferenceModel> stateList;
    public List<ZipCodeLookUpInfo> zipCodeSearchList;
    public List<DomainReferenceModel> earningIntervalList;
    public List<DomainReferenceModel> typeOfWorkList;
    public List<DomainReferenceModel> phoneLovList;
    public List<DomainReferenceModel> phoneTypeList;
    public String offenderServiceType;

}
