/*
 * Holds one offender's threat group involvement as public nullable fields; isInactive is a Boolean
 * object, so null is distinct from false.
 */
package com.dormevio.icon.mobile.interventions;

import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

public class ThreatGroupInvolvementForOpen {
  public ReferenceKey referenceKey;
  public Integer status;
  public String offenderCode;
  public Boolean isInactive;
  public String threatGroupFaction;
  public String threatGroupSubFaction;
  public DateTime startDate;
  public ReferenceKey threatGroupInvolvementEndingReferenceKey;
  public String comments;
}
