/*
 * Data holder for an address with residency dates and a forwardingAddress flag. Its private status
 * starts at ObjectStatus.ACTIVE.value in the constructor, and the remaining fields are public and
 * left for callers to fill.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

class SuperiorSupervisionInformation {
    private static final FormatService formatService = new FormatService();
    // System Properties
    private Integer status;
    public ReferenceKey referenceKey;
    // Custom Properties
    public Boolean forwardingAddress;
    public String address1;
    public String city;
    public String state;
    public String zipCode;
    public String county;
    public DateTime residencyStartDate;
    public DateTime residencyEndDate;

    /**
     * Each new instance starts with status ACTIVE; the other fields stay null until set.
     */
    public SuperiorSupervisionInformation() {
        status = ObjectStatus.ACTIVE.value;
    }
}
