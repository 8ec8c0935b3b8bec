/*
 * Row of an employment phone list: its key plus type and number as ready-made text, with a status
 * that defaults to ACTIVE.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

class EmploymentPhoneDisplay {

    public ReferenceKey referenceKey;
    private Integer status = ObjectStatus.ACTIVE.value;
    public String phoneType;
    public String phoneNumber;

    public EmploymentPhoneDisplay() {
    }
}
