/*
 * Public-field holder for one phone entry: a reference key, type abbreviation, number fields, an
 * international flag and a combined display string.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.ReferenceKey;

public class CaseManagerPhoneListModel {
    public ReferenceKey referenceKey;

    public String phoneTypeAbbreviation;

    public String phoneNumber;

    public String phoneNoBasic;

    public String phoneNoExt;

    public Boolean phoneNoInternational;

    public String phoneTypeAbbreviationAndPhoneNumber;
}
