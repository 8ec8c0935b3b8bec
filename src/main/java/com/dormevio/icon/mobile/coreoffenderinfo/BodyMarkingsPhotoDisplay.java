/*
 * Plain data holder for one body-markings photo row, filled from parsed JSON; its private status
 * starts at the active ObjectStatus value.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

class BodyMarkingsPhotoDisplay {

    public ReferenceKey referenceKey;
    public String DocumentToken;
    public String comments;
    public String originalFileName;
    public String userFileDateFormat;
    private Integer status = ObjectStatus.ACTIVE.value;

    public BodyMarkingsPhotoDisplay() {}
}
