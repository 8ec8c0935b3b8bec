/*
 * Wraps the intervention list response; its list is handed unchanged to a new adapter, and a null
 * list reaches the adapter as null.
 */
package com.dormevio.icon.mobile.interventions;

import java.util.List;

public class InterventionsListContainer {
  public List<InterventionsDisplay> list;
}
