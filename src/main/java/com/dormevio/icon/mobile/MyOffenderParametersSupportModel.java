/*
 * Holds public nullable request fields: remove-all and next-review-date flags, an offender code
 * and a CurrentOnlyReferenceKey.
 */
package com.dormevio.icon.mobile;

import com.dormevio.icon.mobile.common.CurrentOnlyReferenceKey;

class MyOffenderParametersSupportModel {

    public Boolean removeAll;
    public Boolean includeNoNextReviewDate;
    public String offenderCode;
    public CurrentOnlyReferenceKey userOffenderReferenceKey;

    public MyOffenderParametersSupportModel() {
    }
}
