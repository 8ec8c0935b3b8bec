/*
 * Holds the full editable record of one intervention as public fields: reference keys for type,
 * referring staff and location, facilitators and coordinator, plus a fee, dates, closure type,
 * comments and audit data. Any field may be null.
 */
package com.dormevio.icon.mobile.interventions;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

public class InterventionsModel
{
  public ReferenceKey referenceKey;
  public Integer status;
  public ReferenceKey interventionClassReferenceKey;
  public ReferenceKey interventionReferenceKey;
  public ReferenceKey referringStaffInformationReferenceKey;
  public ReferenceKey referringWorkUnitRegionReferenceKey;
  public ReferenceKey referringWorkUnitReferenceKey;
  public Double feeCsh;
  public String interventionRequired;
  public ReferenceKey facilitator1StaffInformationReferenceKey;
  public ReferenceKey facilitator2StaffInformationReferenceKey;
  public ReferenceKey coordinatorStaffInformationReferenceKey;
  public DateTime eligibilityDate;
  public DateTime startDate;
  public DateTime endDate;
  public ReferenceKey interventionClosureTypeReferenceKey;
  public String comments;

  /**
   * Audit information travels with the model as a nested object rather than as separate fields.
   */
  public AuditInformationModel auditInformation;
}
