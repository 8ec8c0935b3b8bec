/*
 * Extends the shared domain reference (a key and a name) with a movement code's description, its
 * number, and eight flags. For each of region-from, region-to, facility-from and facility-to, one
 * flag says whether that location applies and another whether it is required. The flags are public
 * for callers to read, while the adapter in this package shows only the inherited name.
 */
package com.dormevio.icon.mobile.movements;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

public class MovementCodeDomainReferencePlus extends DomainReferenceModel {
    /**
     * Private with no getter, so the description is kept but can't be read outside this class.
     */
    private String movementDescription;
    public Integer movementCodeNumber;
    public Boolean regionFromApplicable;
    public Boolean regionFromRequired;
    public Boolean regionToApplicable;
    public Boolean regionToRequired;
    public Boolean facilityFromApplicable;
    public Boolean facilityFromRequired;
    public Boolean facilityToApplicable;
    public Boolean facilityToRequired;

    public MovementCodeDomainReferencePlus(ReferenceKey referenceKey,
                                           String name,
                                           String movementDescription,
                                           Integer movementCodeNumber,
                                           Boolean regionFromApplicable,
                                           Boolean regionFromRequired,
                                           Boolean regionToApplicable,
                                           Boolean regionToRequired,
                                           Boolean facilityFromApplicable,
                                           Boolean facilityFromRequired,
                                           Boolean facilityToApplicable,
                                           Boolean facilityToRequired
                                          ) {
        // Hands key and name to DomainReferenceModel, whose name field is what the spinner adapter
        // displays.
        super(referenceKey, name);
        this.movementDescription = movementDescription;
        this.movementCodeNumber = movementCodeNumber;
        this.regionFromApplicable = regionFromApplicable;
        this.regionFromRequired = regionFromRequired;
        this.regionToApplicable = regionToApplicable;
        this.regionToRequired = regionToRequired;
        this.facilityFromApplicable = facilityFromApplicable;
        this.facilityFromRequired = facilityFromRequired;
        this.facilityToApplicable = facilityToApplicable;
        this.facilityToRequired = facilityToRequired;
    }
}
