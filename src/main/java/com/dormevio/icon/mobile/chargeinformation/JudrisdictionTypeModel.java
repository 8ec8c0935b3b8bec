/*
 * Package-private wrapper around a single list of jurisdiction-type domain references.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

class JudrisdictionTypeModel {
    public List<DomainReferenceModel> judrisdictionCdTypeList;

    public JudrisdictionTypeModel() {
    }
}
