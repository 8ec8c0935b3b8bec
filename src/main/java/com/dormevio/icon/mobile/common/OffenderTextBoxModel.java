/*
 * Public, mutable holder for an offender's name, code, supervision status, alert and allowed
 * flags, and phone numbers; its Boolean fields may be null.
 */
package com.dormevio.icon.mobile.common;

public class OffenderTextBoxModel {

    public String offenderName;
    public String offenderCode;
    public String supervisionStatus;
    public Boolean safetyAlert;
    public Boolean medicalAlert;
    public Boolean allowed;
    public String residencePhoneNumber;
    public String cellularPhoneNumber;
}
