/*
 * Package-private row model for a movement list entry, with its fields read by
 * MovementsDisplayAdapter when binding rows.
 */
package com.dormevio.icon.mobile.movements;

import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

class MovementsDisplay {
    public ReferenceKey referenceKey;
    public String movementCode;
    public DateTime movementDate;
    public String movementDescriptionFormat;
    public String movementFrom;
    public String movementTo;
    private Integer status;
    public Boolean iconAutomated;

    /**
     * New instances start with status set to the ACTIVE integer value. Status is private, so only
     * this constructor sets it.
     */
    public MovementsDisplay(){
        status = ObjectStatus.ACTIVE.value;
    }
}
