package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.DomainValueStringAndDescriptionModel;

import java.util.List;

/**
 * The contact information rows for the list view.
 */
public class ContactInformationListContainer {

    /**
     * Rows passed straight to ContactInformationDisplayAdapter; contactTypeList is used only on
     * unfiltered loads.
     */
    public List<ContactInformationDisplay> list;
    /**
     * Contact types for the filter spinner.
     */
    public List<DomainValueStringAndDescriptionModel> contactTypeList;
}
