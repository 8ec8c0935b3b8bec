/*
 * Data holder for one address row in a list, with public fields for the address parts, county,
 * residency period and forwarding flag, plus a reference key.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

class AddressInformationDisplay {

    public ReferenceKey referenceKey;
    public String address1;
    public Boolean forwardingAddress;
    public String city;
    public String state;
    public String zipCode;
    public DateTime residencyEndDate;
    public DateTime residencyStartDate;
    private Integer status;
    public String county;

    public AddressInformationDisplay(){
        // New instances default to the active status value.
        status = ObjectStatus.ACTIVE.value;
    }

    private static final FormatService formatService = new FormatService();

}
