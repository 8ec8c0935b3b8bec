/*
 * One row of the generic notes list, with dates kept as strings; GenericNotesDisplayAdapter parses
 * noteDate and shows noteCategory and shortNote beside it. status defaults to ACTIVE.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

class GenericNotesDisplay {

    private final static FormatService formatService = new FormatService();
    public ReferenceKey referenceKey;
    public String noteCategory;
    public String firstNoteDate;
    public String noteDate;
    public String shortNote;
    private Integer status = ObjectStatus.ACTIVE.value;

    public GenericNotesDisplay() {
    }
}
