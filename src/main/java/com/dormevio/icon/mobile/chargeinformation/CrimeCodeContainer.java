/*
 * Pairs a crime-code category string with its list of crime codes.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.icon.mobile.common.CrimeCodeDomainReferencePlus;

import java.util.List;

public class CrimeCodeContainer {
    public String crimeCodeCategory;
    public List<CrimeCodeDomainReferencePlus> crimeCdList;
}
