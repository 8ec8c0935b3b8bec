/*
 * Response wrapper whose bedList field holds the returned bed references.
 */
package com.dormevio.icon.mobile.maintenance;

import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

public class BedListContainer {
    public List<DomainReferenceModel> bedList;
}
