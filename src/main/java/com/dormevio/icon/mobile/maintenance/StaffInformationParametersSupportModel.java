/*
 * Holds a staff information search string and a nullable default staff id.
 */
package com.dormevio.icon.mobile.maintenance;

public class StaffInformationParametersSupportModel {
    public String staffInformation;
    public Integer defaultStaffInformationId;
}
