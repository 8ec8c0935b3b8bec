/*
 * Small record for one offense behavior code: status, a reference key and the code string, visible
 * only inside this package.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.ReferenceKey;

class ClOffenseBehaviorCodePlusModel {
    // System Properties
    public Integer status;
    public ReferenceKey referenceKey;
    // Custom Properties
    public String behaviorCode;

    public ClOffenseBehaviorCodePlusModel() {
    }
}
