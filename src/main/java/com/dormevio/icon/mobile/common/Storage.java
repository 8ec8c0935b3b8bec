/*
 * Holds two fixed integer ids shared as public constants.
 */
package com.dormevio.icon.mobile.common;

public class Storage {
    public final static int iowaStateId = 1015;
    public final static int usaCountryId = 1153;


}
