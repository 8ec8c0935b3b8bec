/*
 * Display row for an address phone list, holding its key, number text and type text.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

class AddressPhoneDisplay
{
    public ReferenceKey referenceKey;
    public String phoneNumber;
    public String phoneType;

    /**
     * Starts as the ACTIVE status value.
     */
    private Integer status = ObjectStatus.ACTIVE.value;


    public AddressPhoneDisplay()
    {

    }

}
