/*
 * Package-private holder of one nullable Integer amount, with no unit stated.
 */
package com.dormevio.icon.mobile.common;

class Money {
    public Integer value;
}
