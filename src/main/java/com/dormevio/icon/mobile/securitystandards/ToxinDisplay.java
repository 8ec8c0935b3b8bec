/*
 * One row of a toxin search result, as public fields filled by the caller. The private status
 * starts at the value of ObjectStatus.ACTIVE.
 */
package com.dormevio.icon.mobile.securitystandards;

import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

class ToxinDisplay {
    public static final FormatService formatService = new FormatService();

    public ToxinDisplay(){}

    public DateTime conductedDate;
    public ReferenceKey referenceKey;
    /**
     * ToxinDisplayAdapter compares this with 1 to print Yes or No.
     */
    public Integer satisfactory;

    public String retestRequestedFormat;
    public String retestResultsFormat;

    private Integer status = ObjectStatus.ACTIVE.value;

    public String securityStandardToxinType;
    public String securityStandardToxinUaSample;
}
