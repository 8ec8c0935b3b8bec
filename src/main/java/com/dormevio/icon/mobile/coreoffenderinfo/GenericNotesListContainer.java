/*
 * Search response: the rows for the list plus the first note date, null when none.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import java.util.List;

import org.joda.time.DateTime;

public class GenericNotesListContainer {
    public List<GenericNotesDisplay> display;
    public DateTime firstNoteDate;
}
