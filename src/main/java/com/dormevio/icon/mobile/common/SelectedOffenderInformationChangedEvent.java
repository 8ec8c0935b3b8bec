package com.dormevio.icon.mobile.common;

/**
 * Posted on UtilityService's event bus whenever the selected offender changes.
 */
public class SelectedOffenderInformationChangedEvent
{
    public final SelectedOffenderInformation selectedOffenderInformation;

    public SelectedOffenderInformationChangedEvent(SelectedOffenderInformation selectedOffenderInformation)
    {
        this.selectedOffenderInformation = selectedOffenderInformation;
    }
}
