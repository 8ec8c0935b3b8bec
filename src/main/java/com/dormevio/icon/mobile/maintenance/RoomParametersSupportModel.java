/*
 * Holds a housing unit id and a room id, both as nullable Integer.
 */
package com.dormevio.icon.mobile.maintenance;

public class RoomParametersSupportModel {
    public Integer housingUnitId;
    public Integer roomId;
}
