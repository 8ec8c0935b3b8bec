/*
 * A plain data row for one offender search result. The three search adapters read allowed as the
 * gate for showing details, and the alias flags as italic markers. The source value "Victims"
 * hides the address or phone.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import org.joda.time.DateTime;

public class OffenderInformationDisplayForOffenderSearch {

    public String name;
    public String offenderCode;
    public String ssn;
    public DateTime birthDate;
    public String address;
    public String phone;
    public String location;
    public String sourceDisplay;
    public String source;
    public Boolean safetyAlert;
    public Boolean medicalAlert;
    public Boolean nameAlias;
    public Boolean ssnAlias;
    public Boolean birthDateAlias;
    public Boolean allowed;


}
