/*
 * Holds two nullable region identifiers as public fields; the class is package-private, so only
 * this package can use it.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

class OffenderSearchParametersSupportModel {
  public Integer housingRegionId;
  public Integer workUnitRegionId;
}
