package com.dormevio.icon.mobile.common;

/**
 * The offender the user is working on, shown in the action bar and read by every offender screen.
 */
public class SelectedOffenderInformation
{
    public String offenderCode;
    public String name;
    public Boolean safetyAlert;
    public Boolean medicalAlert;
}
