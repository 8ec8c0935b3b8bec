/*
 * Status with a fixed int value: INACTIVE -1, DELETED 0, ACTIVE 1.
 */
package com.dormevio.icon.mobile.common;

public enum ObjectStatus {

    INACTIVE(-1),
    DELETED(0),
    ACTIVE(1);

    public int value;

    ObjectStatus(int value) {
        this.value = value;
    }
}
