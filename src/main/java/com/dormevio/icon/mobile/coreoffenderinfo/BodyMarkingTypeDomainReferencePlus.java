/*
 * Domain reference entry for body-marking types that adds the type name and three flags for
 * whether quality, colors and location are required. The flags are boxed Booleans, so each one can
 * hold null as well as true or false.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

public class BodyMarkingTypeDomainReferencePlus extends DomainReferenceModel
{
    private java.lang.Boolean requireQuality;
    private java.lang.Boolean requireColors;
    private java.lang.Boolean requireLocation;
    private String bodyMarkingType;


    public BodyMarkingTypeDomainReferencePlus(ReferenceKey referenceKey, java.lang.String domainValue, java.lang.String bodyMarkingType, java.lang.Boolean requireQuality, java.lang.Boolean requireColors, java.lang.Boolean requireLocation)
    {
        // The key and display value go to the base DomainReferenceModel, while the extra values
        // are stored here.
        super(referenceKey, domainValue);
        this.bodyMarkingType = bodyMarkingType;

        this.requireQuality = requireQuality;
        this.requireColors = requireColors;
        this.requireLocation = requireLocation;
    }


}
