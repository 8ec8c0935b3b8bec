/*
 * Package-private holder for facility domain references in its facilities list.
 */
package com.dormevio.icon.mobile.maintenance;

import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

class FacilityModel {
    public List<DomainReferenceModel> facilities;
}
