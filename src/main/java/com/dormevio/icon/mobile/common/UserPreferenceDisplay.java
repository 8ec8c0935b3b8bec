/*
 * Mutable holder of a user's default staff, work unit, facility and region selections.
 */
package com.dormevio.icon.mobile.common;

public class UserPreferenceDisplay {
    public Integer staffInformationId;
    public Integer workUnitId;
    public Integer facilityId;
    public String serviceType;
    public String regionType;
    public Integer regionId;
}
