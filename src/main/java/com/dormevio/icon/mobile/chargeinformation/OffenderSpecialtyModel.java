/*
 * One-field holder for an offender specialty string.
 */
package com.dormevio.icon.mobile.chargeinformation;

public class OffenderSpecialtyModel {
    public String offenderSpecialty;
}
