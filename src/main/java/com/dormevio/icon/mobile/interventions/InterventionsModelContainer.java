/*
 * Bundles a single InterventionsModel with the choice lists, staff titles, threat group,
 * keep-separate, needs and related-offender data that a detail view needs. Everything is a public
 * nullable field with no logic.
 */
package com.dormevio.icon.mobile.interventions;

import com.dormevio.icon.mobile.common.DomainReferenceModel;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.List;

public class InterventionsModelContainer
{
  public InterventionsModel model;

  /**
   * This status string sits beside the model rather than in it.
   */
  public String finalInstitutionStatusOrOverride;
  public BigDecimal feeMoney;

  public List<DomainReferenceModel> interventionClassList;

  public List<DomainReferenceModel> referringStaffList;
  public String referringStaffTitle;
  public List<DomainReferenceModel> referringRegionList;
  public List<DomainReferenceModel> referringWorkUnitList;

  public List<DomainReferenceModel> facilitator1StaffInformationList;
  public String facilitator1StaffTitle;
  public List<DomainReferenceModel> facilitator2StaffInformationList;
  public String facilitator2StaffTitle;

  public List<DomainReferenceModel> coordinatorStaffInformationList;
  public String coordinatorStaffTitle;

  public List<DomainReferenceModel> interventionClosureTypeList;

  public ThreatGroupInvolvementForOpen offenderThreatGroup;

  /**
   * These lists hold raw Hashtable entries, so their keys and value types are not checked and must
   * be read by key at runtime.
   */
  public List<Hashtable> keepSeparateList;
  public List<Hashtable> threatGroupInvolvementList;
  public List<InterventionsNeedsDisplay> needsSelectedList;

  public List<InterventionsSexualViolencePropensityDisplay> svpVicinityViolationList;
}
