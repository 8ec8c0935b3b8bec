/*
 * List row data for an employment record; its private status starts at the active ObjectStatus
 * value.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

class EmploymentInformationDisplay {

    private Integer status = ObjectStatus.ACTIVE.value;
    public ReferenceKey referenceKey;
    public String employer;
    public String jobStatus;
    public String typeOfWork;
    /**
     * String dates kept alongside the DateTime start and end fields.
     */
    public String psiEmploymentStartDate;
    public String psiEmploymentEndDate;
    public DateTime employmentStartDate;
    public DateTime employmentEndDate;

    public EmploymentInformationDisplay() {}
}
