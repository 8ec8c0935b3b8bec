/*
 * Holds one body marking as display strings together with its reference key. The constructor
 * starts each instance with the active status value.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

class BodyMarkingsDisplay {
    public ReferenceKey referenceKey;
    public String bodyMarkingType, bodyMarkingDescription, bodyMarkingLocation, bodyMarkingColor, bodyMarkingQuality;

    private Integer status;

    public BodyMarkingsDisplay() {
        status = ObjectStatus.ACTIVE.value;
    }
}
