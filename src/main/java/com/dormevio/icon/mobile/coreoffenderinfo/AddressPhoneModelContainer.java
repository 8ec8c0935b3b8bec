/*
 * Load response that pairs one phone model with the option lists for both dialog spinners.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

public class AddressPhoneModelContainer {
    public AddressPhoneModel model;
    public List<DomainReferenceModel> phoneTypeList;
    public List<DomainReferenceModel> lovList;

}
