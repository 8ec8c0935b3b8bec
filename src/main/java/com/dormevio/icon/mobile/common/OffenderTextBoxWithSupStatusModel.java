/*
 * Public, mutable holder for an offender's name, supervision status and allowed flag.
 */
package com.dormevio.icon.mobile.common;

public class OffenderTextBoxWithSupStatusModel {

    public String offenderName;
    public String supervisionStatus;
    public Boolean allowed;
}
