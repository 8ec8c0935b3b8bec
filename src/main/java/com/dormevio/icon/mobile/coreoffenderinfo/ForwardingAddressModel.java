/*
 * Plain holder for a forwarding address: an address id, an offender code and the address text.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

@SuppressWarnings({"MismatchedReadAndWriteOfArray", "CanBeFinal"})
public class ForwardingAddressModel {

    public int addressId;
    public String offenderCd;
    public String forwardingAddress;

    public ForwardingAddressModel() {
    }
}
