/*
 * Response of the single zip code lookup, holding its matching entries.
 */
package com.dormevio.icon.mobile;

import java.util.List;

public class ZipCodeSearchLookUpDisplayContainer
{
    public List<ZipCodeLookUpInfo> zipCodeSearchList;
}
