/*
 * Response of a city and state search: the matching city and zip code rows, plus the states to
 * offer.
 */
package com.dormevio.icon.mobile;

import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

public class ZipCodeSearchContainer
{
    public List<ZipCodeSearchDisplay> searchList;
    public List<DomainReferenceModel> stateList;
}
