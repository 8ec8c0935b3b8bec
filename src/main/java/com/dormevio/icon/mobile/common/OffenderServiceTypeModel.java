/*
 * Data holder with a single public, mutable offenderServiceType string.
 */
package com.dormevio.icon.mobile.common;

public class OffenderServiceTypeModel {

    public String offenderServiceType;

}
