/*
 * Holds one row of the MyOffender list: pre-formatted name and next review date, offender code,
 * supervision modifier, reference key, and nullable allowed and alert flags.
 */
package com.dormevio.icon.mobile;

import com.dormevio.icon.mobile.common.CurrentOnlyReferenceKey;

class MyOffenderDisplay {

    public Boolean allowed;
    public String nextReviewDateFormat;
    public CurrentOnlyReferenceKey referenceKey;
    public String offenderNameFormat;
    public String offenderCode;
    public String supervisionModifier;
    public Boolean medicalAlert;
    public Boolean safetyAlert;

    public MyOffenderDisplay() {

        // DO NOTHING
    }
}
