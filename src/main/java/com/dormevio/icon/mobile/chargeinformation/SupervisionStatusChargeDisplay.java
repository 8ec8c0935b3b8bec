/*
 * Holds one charge row for a supervision status display, with each charge detail already as text,
 * plus its reference key.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

/**
 * One formatter instance is shared as a public constant, and each new row's private status starts
 * at the active value.
 */
class SupervisionStatusChargeDisplay {

    /* Public Static */
    public static final FormatService formatService = new FormatService();

    /* Public Instance */
    public String cause;
    public String classStatus;
    public String convicting;
    public String count;
    public String jurisdiction;
    public String mandatoryMinimum;
    public String offenseDate;
    public ReferenceKey referenceKey;
    public String sDD;
    public String statusType;
    public String supervisionStatus;

    /* Private Instance */
    private Integer status = ObjectStatus.ACTIVE.value;

    public SupervisionStatusChargeDisplay() {}
}
