/*
 * One zip code lookup result. The constructor sets only the id, the zip code and the combined
 * city-and-state text, and leaves the state, state id, city name and counties null.
 */
package com.dormevio.icon.mobile;

import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

public class ZipCodeLookUpInfo {

    public Integer zipId;
    public String state;
    public Integer stateId;
    public String zipCode;
    public String cityName;
    public String cityAndState;
    public List<DomainReferenceModel> counties;

    public ZipCodeLookUpInfo(Integer zipId, String zipCode, String cityAndState) {
        this.zipId = zipId;
        this.zipCode = zipCode;
        this.cityAndState = cityAndState;
    }
}
