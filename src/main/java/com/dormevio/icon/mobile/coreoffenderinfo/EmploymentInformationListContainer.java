/*
 * Response wrapper whose list of employment display entries becomes the fragment's list adapter
 * data.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import java.util.List;

public class EmploymentInformationListContainer {

    public List<EmploymentInformationDisplay> list;
}
