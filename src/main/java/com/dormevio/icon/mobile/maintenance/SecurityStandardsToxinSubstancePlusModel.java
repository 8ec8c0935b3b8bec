/*
 * Holds one substance entry of a toxin record: its own key, the parent record's key, the substance
 * key and name, the test level and result, the retest level, flag and result, an offender code,
 * and a numeric status with its description.
 */
package com.dormevio.icon.mobile.maintenance;

import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

public class SecurityStandardsToxinSubstancePlusModel {
    private ReferenceKey referenceKey;
    private ReferenceKey securityStandardsToxinReferenceKey;
    public ReferenceKey securityStandardSubstanceReferenceKey;
    /**
     * Not assigned by the constructor, so it stays null until the public field is set directly.
     */
    public ReferenceKey securityStandardSubstancePanelReferenceKey;
    public String securityStandardSubstance;
    public String level;
    public String result;
    public String retestLevel;
    public Boolean retestRequested;
    public String retestResult;
    public String offenderCode;
    public Integer status;
    public String statusDescription;
    /**
     * originalRetestRequested and originalRetestResult are also left null by the constructor and
     * can only be filled through their public fields.
     */
    public Boolean originalRetestRequested;
    public String originalRetestResult;

    public SecurityStandardsToxinSubstancePlusModel(ReferenceKey referenceKey, ReferenceKey securityStandardsToxinReferenceKey, ReferenceKey securityStandardSubstanceReferenceKey, String securityStandardSubstance, String level, String result, String retestLevel, Boolean retestRequested, String retestResult, String offenderCode, ObjectStatus status, String statusDescription) {
        this.referenceKey = referenceKey;
        this.securityStandardsToxinReferenceKey = securityStandardsToxinReferenceKey;
        this.securityStandardSubstanceReferenceKey = securityStandardSubstanceReferenceKey;
        this.securityStandardSubstance = securityStandardSubstance;
        this.level = level;
        this.result = result;
        this.retestLevel = retestLevel;
        this.retestRequested = retestRequested;
        this.retestResult = retestResult;
        this.offenderCode = offenderCode;
        // Keeps the integer value of the ObjectStatus rather than the enum itself. A null status
        // throws NullPointerException here.
        this.status = status.value;
        this.statusDescription = statusDescription;
    }
}
