/*
 * Bundles one ChargesModel with the lookup lists and flags that travel with it. The crime-code
 * lists use CrimeCodeDomainReferencePlus, the jurisdiction and end-reason lists use
 * DomainReferenceModel, and the behavior codes are split into selected and available lists.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.CrimeCodeDomainReferencePlus;
import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;

import java.util.Hashtable;
import java.util.List;

public class ChargesModelContainer {
    public ChargesModel chargeDisplay;
    public List<ClOffenseBehaviorCodePlusModel> selectedBehaviorCodeList;
    public List<ClOffenseBehaviorCodePlusModel> availableBehaviorCodeList;
    public List<CrimeCodeDomainReferencePlus> originalCrimeCdList;
    public List<CrimeCodeDomainReferencePlus> convictingCrimeCdList;
    public List<CrimeCodeDomainReferencePlus> enhancedCrimeCdList;
    public List<CrimeCodeDomainReferencePlus> mandatoryMinimumCrimeCdList;
    public List<DomainReferenceModel> jurisdictionCdList;
    /**
     * Raw Hashtable entries, so neither keys nor values are type-checked.
     */
    public List<Hashtable> existingCauseNumberList;
    public List<DomainValueStringAndDescriptionModel> jurisdictionCdTypeList;
    /**
     * These flags are boxed and may be null.
     */
    public Boolean openSentence;
    public Boolean isTiedToTimeComp;
    public Integer supervisionStatusId;
    public List<DomainReferenceModel> chargeEndReasonList;
    public Boolean displaySentenceInfo;
}
