/*
 * Bundles an address model with its choice lists for lov, property type, country, county and
 * state. It also carries a forwarding address and zip code search results, all as public fields.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.ZipCodeLookUpInfo;
import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

public class AddressInformationModelContainer
{
    public AddressInformationModel model;
    public List<DomainReferenceModel> lovList;
    public List<DomainReferenceModel> propertyList;
    public List<DomainReferenceModel> countryList;
    public List<DomainReferenceModel> countyList;
    public List<DomainReferenceModel> states;
    public ForwardingAddressModel forwardingAddress;
    public List<ZipCodeLookUpInfo> zipCodeSearchList;
}
