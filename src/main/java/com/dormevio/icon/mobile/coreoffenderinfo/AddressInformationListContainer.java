/*
 * Wraps the list of address display rows returned by EnumerateDisplayByOffenderCode.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import java.util.List;

public class AddressInformationListContainer
{
    public List<AddressInformationDisplay> list;
}
