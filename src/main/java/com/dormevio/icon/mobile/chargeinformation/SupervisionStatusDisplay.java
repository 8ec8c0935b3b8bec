/*
 * Holds one supervision status row as it is listed: its reference key, modifier and status texts,
 * TDD/SDD texts, start and end dates, work unit, case manager and change reason.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

class SupervisionStatusDisplay {

    private static final FormatService formatService = new FormatService();
    /**
     * Private, and set to the int value of ObjectStatus.ACTIVE at construction.
     */
    private int status = ObjectStatus.ACTIVE.value;
    /**
     * Its id is what the fragment passes to the add/edit dialog when this row is clicked.
     */
    public ReferenceKey referenceKey;
    public String supervisionModifier;
    public String supervisionStatus;
    public String primarySupervisionStatusDescription;
    public String tddOrSdd;
    public String tddSddDisplay;
    public DateTime startDate;
    public DateTime endDate;
    public String workUnitName;
    public String caseManagerFullName;
    public String changeReason;

    public SupervisionStatusDisplay() {

    }
}
