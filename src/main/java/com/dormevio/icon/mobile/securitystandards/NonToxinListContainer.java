/*
 * Search response: display rows plus the offender's earliest conducted date, if any.
 */
package com.dormevio.icon.mobile.securitystandards;

import java.util.List;

import org.joda.time.DateTime;

public class NonToxinListContainer {
	public List<NonToxinDisplay> display;
	public DateTime firstConductedDate;
}
