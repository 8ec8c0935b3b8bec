/*
 * Holds one related-offender row with name, code and a status-or-override string as plain text;
 * its private status starts as ACTIVE.
 */
package com.dormevio.icon.mobile.interventions;

import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

class InterventionsSexualViolencePropensityDisplay
{
  private static final FormatService formatService = new FormatService();

  public ReferenceKey referenceKey;
  public String svpOffenderName;
  public String finalInstitutionStatusOrOverride;
  public String offenderCode;
  private int status = ObjectStatus.ACTIVE.value;
}
