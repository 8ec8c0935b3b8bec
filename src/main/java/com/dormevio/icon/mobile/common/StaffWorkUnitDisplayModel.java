/*
 * Plain holder pairing a region name with a work unit name.
 */
package com.dormevio.icon.mobile.common;

class StaffWorkUnitDisplayModel {
    public String regionName;

    public String workUnitName;
}
