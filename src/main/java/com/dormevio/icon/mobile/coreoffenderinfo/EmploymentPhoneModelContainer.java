/*
 * Response of load and save: the phone record plus the choices that fill the phone type and level
 * of verification spinners.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.util.List;

public class EmploymentPhoneModelContainer {

    public EmploymentPhoneModel model;
    public List<DomainReferenceModel> phoneTypeList;
    public List<DomainReferenceModel> lovList;
}
