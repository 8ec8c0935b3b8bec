/*
 * Row data for the contact information list, parsed from the server and bound to rows by
 * ContactInformationDisplayAdapter.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

class ContactInformationDisplay {

    public static final FormatService formatService = new FormatService();

    private Integer status = ObjectStatus.ACTIVE.value;

    /**
     * Its id is what the fragment passes to the add/edit dialog when a row is clicked.
     */
    public ReferenceKey referenceKey;
    public String firstName;
    public String lastName;
    public String middleName;
    public String suffix;
    public String relationship;
    public String contactOffenderCode;
    /**
     * A boxed Boolean, so a row may carry null here as well as true or false.
     */
    public Boolean primaryEmergencyContact;
    public Boolean accomplice;
    public String facilityType;
    public ReferenceKey relationshipReferenceKey;

    public ContactInformationDisplay() {}
}
