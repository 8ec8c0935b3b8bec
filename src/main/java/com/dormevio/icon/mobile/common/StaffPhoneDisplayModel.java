package com.dormevio.icon.mobile.common;

/** One of a staff member's phone or fax numbers. */
public class StaffPhoneDisplayModel
{
    public ReferenceKey referenceKey;
    public String phoneNoBasic;
    public String phoneNoExt;
    public Boolean phoneNoInternational;
    public String phoneNumber;
    public String phoneTypeAbbreviation;
}
