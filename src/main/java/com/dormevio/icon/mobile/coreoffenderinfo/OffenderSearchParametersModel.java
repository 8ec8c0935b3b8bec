/*
 * Carries offender search criteria as plain public fields with no methods, so every field can be
 * left null and nothing here checks or combines them. Scalar text fields, reference keys and
 * paired start and end values sit side by side, and any code that builds a search reads them
 * directly.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

import java.util.List;

import org.joda.time.DateTime;

public class OffenderSearchParametersModel
{
  public Integer state;
  public String offenderCode;
  public String searchOption;
  public String searchType;
  public String correctionType;
  public String correctionValue;
  public ReferenceKey workUnitReferenceKey;
  public ReferenceKey workUnitRegionReferenceKey;
  public ReferenceKey caseManagerReferenceKey;
  public ReferenceKey facilityReferenceKey;
  public ReferenceKey regionReferenceKey;
  public String firstName;
  public String middleName;
  public String lastName;
  public String address;
  public String city;
  public String zipCode;
  public String openAddress;
  public String phone;
  public String openPhone;
  /**
   * Each start and end pair (birth date, height, weight) is stored independently, so nothing here
   * stops a start later than its end or one side being null.
   */
  public DateTime birthDateStart;
  public DateTime birthDateEnd;
  public String socialSecurityNumber;
  public String sex;
  public Integer startHeight;
  public Integer endHeight;
  public Integer startWeight;
  public Integer endWeight;
  public ReferenceKey raceReferenceKey;
  public ReferenceKey ethnicOriginReferenceKey;
  public ReferenceKey bodyMarkingTypeReferenceKey;
  /**
   * These lists hold DomainReferenceModel entries rather than single keys, so several values can
   * be given for one criterion; a null list and an empty list are both possible.
   */
  public List<DomainReferenceModel> bodyMarkingLocationList;
  public List<DomainReferenceModel> hairColorList;
  public List<DomainReferenceModel> leftEyeColorList;
  public List<DomainReferenceModel> rightEyeColorList;
  public List<DomainReferenceModel> facilityList;
  public List<DomainReferenceModel> regionList;
}
