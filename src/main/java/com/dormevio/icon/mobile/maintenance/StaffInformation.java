/*
 * Package-private record of one staff member. Its five private fields are set only by the
 * constructor, and the class has no accessors.
 */
package com.dormevio.icon.mobile.maintenance;

import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

class StaffInformation {
    private ReferenceKey staffInformationReferenceKey;
    private String fullName;
    private Integer status;
    private String offenderCode;
    private String statusDescription;

    public StaffInformation(String fullName, ReferenceKey referenceKey, ObjectStatus status, String offenderCode, String statusDescription) {
        this.fullName = fullName;
        this.staffInformationReferenceKey = referenceKey;
        // Stores the ObjectStatus integer value, so a null status throws NullPointerException.
        this.status = status.value;
        this.offenderCode = offenderCode;
        this.statusDescription = statusDescription;
    }
}
