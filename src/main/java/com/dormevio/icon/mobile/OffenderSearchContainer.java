/*
 * Groups a search support model with separate lists of facilities, regions, states and other
 * parents; the constructor leaves every field null.
 */
package com.dormevio.icon.mobile;

import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

class OffenderSearchContainer {
    public OffenderSearchSupportModel model;
    public List<DomainReferenceModel> facilities;
    public List<DomainReferenceModel> regions;
    public List<DomainReferenceModel> states;
    public List<DomainReferenceModel> otherParents;

    public OffenderSearchContainer () {
    }
}
