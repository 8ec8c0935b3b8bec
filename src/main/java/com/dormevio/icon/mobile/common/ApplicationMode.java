package com.dormevio.icon.mobile.common;

/**
 * The server the app talks to: each mode has its own root URL (see UtilityService.getRootURL).
 */
public enum ApplicationMode
{
    DEVELOPMENT,
    TEST,
    PRODUCTION
}
