/*
 * Response wrapper that exposes housing unit references through its housingUnitList field.
 */
package com.dormevio.icon.mobile.maintenance;

import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

public class HousingUnitListContainer {
    public List<DomainReferenceModel> housingUnitList;
}
