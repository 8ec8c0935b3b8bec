/*
 * Holds the movements list response: display rows and the commitment indicator text.
 */
package com.dormevio.icon.mobile.movements;

import java.util.List;

public class MovementsListContainer {
	public List<MovementsDisplay> list;
	public String commitmentIndicator;
}
