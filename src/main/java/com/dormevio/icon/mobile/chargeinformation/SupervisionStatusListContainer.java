/*
 * Holds an offender's supervision statuses split into open and closed lists.
 */
package com.dormevio.icon.mobile.chargeinformation;

import java.util.List;

public class SupervisionStatusListContainer {
    public List<SupervisionStatusDisplay> openList;
    public List<SupervisionStatusDisplay> closedList;
}
