/*
 * Holds what one load returns: the record itself plus the option lists that the add/edit fragment
 * loads into its four spinners.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

public class SupervisionSpecialtyModelContainer {
    public SupervisionSpecialtyModel model;
    public List<DomainReferenceModel> specialtyList;
    public List<DomainReferenceModel> workUnitRegionList;
    public List<DomainReferenceModel> workUnitList;
    public List<DomainReferenceModel> changeReasonList;
}
