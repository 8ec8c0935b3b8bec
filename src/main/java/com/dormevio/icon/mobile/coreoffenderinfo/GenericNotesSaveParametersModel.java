/*
 * Bundles a GenericNotesModel with a violation date and violation comments for a save.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import org.joda.time.DateTime;

class GenericNotesSaveParametersModel {
    public GenericNotesModel item;
    public DateTime violationDate;
    public String violationComments;
}
