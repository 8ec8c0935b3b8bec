/*
 * Holds one row of an intervention summary, with dates already formatted as strings, so the list
 * adapter copies the public fields straight into text views.
 */
package com.dormevio.icon.mobile.interventions;

import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

class InterventionsDisplay
{
  private static final FormatService formatService = new FormatService();

  public ReferenceKey referenceKey;
  public String intervention;
  public String regionName;
  public String interventionLocation;
  public String eligibilityDateFormat;
  public String startDateFormat;
  public String endDateFormat;
  public String interventionClosureType;
  /**
   * Status is private and starts as ACTIVE; the adapter reads only the public fields.
   */
  private int status = ObjectStatus.ACTIVE.value;
}
