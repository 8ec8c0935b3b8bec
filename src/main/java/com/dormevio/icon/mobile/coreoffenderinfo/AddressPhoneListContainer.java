/*
 * Wrapper for the list of phone display rows.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import java.util.List;

public class AddressPhoneListContainer {
    public List<AddressPhoneDisplay> list;
}
