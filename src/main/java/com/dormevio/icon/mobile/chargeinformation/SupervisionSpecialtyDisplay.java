/*
 * Holds one supervision specialty row for display: names and descriptions as text, the reference
 * key, and dates both as a DateTime end date and as preformatted strings.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

class SupervisionSpecialtyDisplay {
    public String statusDescription;
    public String offenderSpecialty;
    public String workUnitName;
    public ReferenceKey referenceKey;
    public DateTime endDate;
    public String startDateFormat;
    public String endDateFormat;
    public Integer supervisionStatusId;

    private Integer status  = ObjectStatus.ACTIVE.value;

    public SupervisionSpecialtyDisplay() {}
}
