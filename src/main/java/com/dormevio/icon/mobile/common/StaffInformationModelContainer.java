package com.dormevio.icon.mobile.common;

import java.util.List;

/** A staff member's details, as the entered-by dialog shows them. */
public class StaffInformationModelContainer
{
    public String fullName;
    public String email;
    public List<StaffWorkUnitDisplayModel> workUnitList;
    public List<StaffPhoneDisplayModel> businessPhoneList;
    public List<StaffPhoneDisplayModel> faxNumberList;
}
