/*
 * A search-result row with an address, like OffenderInformationDisplayForOffenderSearch but with
 * no phone, alias flags or source; the adapters shown bind that other type.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import org.joda.time.DateTime;

class OffenderInformationDisplayForOffenderSearchAddress {

    public String name;
    public String offenderCode;
    public String ssn;
    public DateTime birthDate;
    public String address;
    public String location;
    public String sourceDisplay;
    public Boolean allowed;
}
