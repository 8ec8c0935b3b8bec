/*
 * Pairs a photo's DocumentReference with the owning offender's code.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.DocumentReference;

public class BodyMarkingsPhotoModel {
    public DocumentReference model;
    public String offenderCode;

}
