/*
 * Carries a room id and a bed id, both boxed so either can be null.
 */
package com.dormevio.icon.mobile.maintenance;

public class BedListParametersSupportModel {
    public Integer roomId;
    public Integer bedId;
}
