/*
 * Wraps the photo rows so a JSON list can be parsed into it.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import java.util.List;

public class BodyMarkingsPhotoListContainer {
    public List<BodyMarkingsPhotoDisplay> list;

}
