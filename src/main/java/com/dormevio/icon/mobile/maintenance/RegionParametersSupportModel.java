/*
 * Carries a single nullable region id, the only field in this model.
 */
package com.dormevio.icon.mobile.maintenance;

public class RegionParametersSupportModel {
    public Integer regionId;
}
