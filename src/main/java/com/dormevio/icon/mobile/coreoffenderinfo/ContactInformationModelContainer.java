/*
 * Bundles one ContactInformationModel with the lookup lists and flags an edit screen needs; it is
 * the response type of the client's load and save calls.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.ZipCodeLookUpInfo;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;

import java.util.List;

/**
 * A contact information model together with its lookup lists.
 */
public class ContactInformationModelContainer {
    public ContactInformationModel model;

    public List<DomainReferenceModel> relationships;
    public List<DomainReferenceModel> states;
    public List<DomainReferenceModel> countryList;
    public List<DomainValueStringAndDescriptionModel> genderList;
    public List<DomainReferenceModel> maritalStatusList;
    public List<ZipCodeLookUpInfo> zipCodeSearchList;
    /**
     * Boxed, so it can be null; it is sent alongside the model rather than inside it.
     */
    public Boolean primaryEmergencyContactExists;
    public List<DomainReferenceModel> esHighestGradeCompletedList;
    public List<DomainReferenceModel> lovList;
    public List<DomainReferenceModel> otherParents;
}
