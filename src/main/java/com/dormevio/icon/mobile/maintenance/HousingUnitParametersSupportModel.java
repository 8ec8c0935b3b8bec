/*
 * Holds a facility id and a housing unit id as nullable Integer values.
 */
package com.dormevio.icon.mobile.maintenance;

public class HousingUnitParametersSupportModel {
    public Integer facilityId;
    public Integer housingUnitId;
}
