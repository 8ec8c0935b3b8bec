/*
 * Holds one row of identified needs, with the date already formatted as text; its private status
 * starts as ACTIVE.
 */
package com.dormevio.icon.mobile.interventions;

import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

class InterventionsNeedsDisplay
{
  private static final FormatService formatService = new FormatService();

  public ReferenceKey referenceKey;
  public String need;
  public String identifiedDateFormat;
  public String staffFullName;
  private int status = ObjectStatus.ACTIVE.value;
}
