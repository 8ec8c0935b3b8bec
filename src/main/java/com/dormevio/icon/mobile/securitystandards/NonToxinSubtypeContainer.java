/*
 * Pairs a list of non-toxin subtypes with the general-or-administrative service type flag, as
 * public fields.
 */
package com.dormevio.icon.mobile.securitystandards;

import java.util.List;

public class NonToxinSubtypeContainer {
    public List<NonToxinSubtypeValueDisplay> securityStandardNonToxinSubtypeList;
    public Boolean isGeneralOrAdminstrativeServiceType;
}
