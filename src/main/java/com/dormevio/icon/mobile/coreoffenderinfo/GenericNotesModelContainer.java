/*
 * Bundles one note model with the lists a note form can choose from: note categories, supervision
 * levels and note reference keys, the last held as raw Hashtables, plus a service type and a
 * supervision level id.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.common.OffenderServiceTypeModel;

import java.util.Hashtable;
import java.util.List;

public class GenericNotesModelContainer {
    public GenericNotesModel model;
    public List<DomainReferenceModel> noteCategory;
    public List<Hashtable> genericNoteReferenceKeyList;
    public List<DomainReferenceModel> supervisionLevelList;
    public OffenderServiceTypeModel offenderServiceType;
    public int supervisionLevelId;
}
