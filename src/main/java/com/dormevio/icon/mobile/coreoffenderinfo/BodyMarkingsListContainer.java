/*
 * Holds the body marking rows that BodyMarkingsFragment's load passes to its list adapter.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import java.util.List;

public class BodyMarkingsListContainer {
    public List<BodyMarkingsDisplay> list;
}
