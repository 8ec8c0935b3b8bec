package com.dormevio.icon.mobile.coreoffenderinfo;

import org.joda.time.DateTime;

/**
 * A search-result row with a phone, like OffenderInformationDisplayForOffenderSearch but with no
 * address, alias flags or source; the adapters shown bind that other type.
 */
class OffenderInformationDisplayForOffenderSearchPhone {

    public String name;
    public String offenderCode;
    public String ssn;
    public DateTime birthDate;
    public String phone;
    public String location;
    public String sourceDisplay;
    public Boolean allowed;

}
