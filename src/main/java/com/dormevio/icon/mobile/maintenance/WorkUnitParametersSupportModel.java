/*
 * Pairs a region id with a work unit id, both nullable Integer.
 */
package com.dormevio.icon.mobile.maintenance;

public class WorkUnitParametersSupportModel {
    public Integer regionId;
    public Integer workUnitId;
}
