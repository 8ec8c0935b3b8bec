/*
 * Returns a fixed application mode: getApplicationMode gives PRODUCTION on every call and reads no
 * input.
 */
package com.dormevio.icon.mobile.environment;

import com.dormevio.icon.mobile.common.ApplicationMode;

public class DefaultSettings
{
  public static ApplicationMode getApplicationMode()
  {
    return ApplicationMode.PRODUCTION;
  }
}
