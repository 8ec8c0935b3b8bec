/*
 * Parameter holder for loading and searching notes: offender code, date strings, a loading flag
 * and note ids, all public and left unset by the empty constructor.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

class GenericNotesLoadAndSearchParametersModel {
    public String offenderCode;
    public String startDate;
    public String endDate;
    public Boolean loadingExistingItems;
    public Integer genericNotesId;
    public int currentGenericNoteReferenceKeyId;

    public GenericNotesLoadAndSearchParametersModel() {}
}
