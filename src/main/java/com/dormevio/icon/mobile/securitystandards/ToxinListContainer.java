/*
 * Search response: the rows to list, plus the offender's first conducted date, which the fragment
 * treats as absent when null.
 */
package com.dormevio.icon.mobile.securitystandards;

import java.util.List;

import org.joda.time.DateTime;

public class ToxinListContainer {
    public List<ToxinDisplay> display;
    public DateTime firstConductedDate;
}
