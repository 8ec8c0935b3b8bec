/*
 * Bundles one supervision status model with the status and change-reason reference lists used
 * alongside it.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

public class SupervisionStatusModelContainer {

    public List<DomainReferenceModel> supervisionStatusList;
    public List<DomainReferenceModel> changeReasonList;
    public SupervisionStatusModel model;
}
