/*
 * Holds everything needed to load and edit one non-toxin security standards record as plain public
 * fields, with no logic. Paired fields hold a selected id and the DomainReferenceModel list it is
 * picked from, such as facilityId with facilityList and currentFacilityId with
 * currentFacilityList. The subtype list holds NonToxinSubtypeValueDisplay items, which
 * NonToxinSubtypeDisplayAdapter renders, and staffConductingList reuses the toxin staff type.
 */
package com.dormevio.icon.mobile.securitystandards;

import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

import org.joda.time.DateTime;

public class NonToxinModelContainer {
    /**
     * The current* ids and current* lists form a second, parallel set of location fields, kept
     * apart from facilityId, housingUnitId, bedId, roomId and housingRegionId, so the two sets can
     * hold different values.
     */
    public Integer currentFacilityId;
    public Integer currentHousingUnitId;
    public Integer currentBedId;
    public Integer currentRoomId;
    public Integer currentRegionId;

    public Integer facilityId;
    public Integer housingUnitId;
    public Integer bedId;
    public Integer roomId;
    public Integer housingRegionId;

    public String offenderServiceType;
    public Boolean isGeneralOrAdminstrativeServiceType;

    public NonToxinModel securityStandardsNonToxin;

    public List<NonToxinSubtypeValueDisplay> securityStandardNonToxinSubtypeList;

    public List<SecurityStandardsNonToxinUnsatisfactoryReasonPlus> unsatisfactoryReasonList;

    public List<SecurityStandardsToxinStaffPlus> staffConductingList;

    public List<DomainReferenceModel> facilityList;
    public List<DomainReferenceModel> housingUnitList;
    public List<DomainReferenceModel> bedList;
    public List<DomainReferenceModel> roomList;
    public List<DomainReferenceModel> housingRegionList;
    public List<DomainReferenceModel> regionList;

    public List<DomainReferenceModel> currentFacilityList;
    public List<DomainReferenceModel> currentHousingUnitList;
    public List<DomainReferenceModel> currentBedList;
    public List<DomainReferenceModel> currentRoomList;

    public List<DomainReferenceModel> workUnitList;
    public List<DomainReferenceModel> supervisionStatusList;
    public List<DomainReferenceModel> securityStandardReasonList;
    public List<DomainReferenceModel> securityStandardNonToxinTypeList;
    public List<DomainReferenceModel> offenderApprovedDestinationList;

    public Boolean hasCurrentHousing;

    public Integer primarySupervisionStatusId;

    public String entryType;

    public DateTime defaultDateTime;
}
