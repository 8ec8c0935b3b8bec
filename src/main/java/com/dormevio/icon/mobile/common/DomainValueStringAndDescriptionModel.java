/*
 * Plain pair of a string value and its description, set through the constructor or the public
 * fields.
 */
package com.dormevio.icon.mobile.common;

public class DomainValueStringAndDescriptionModel {
    public String value;
    public String description;

    public DomainValueStringAndDescriptionModel(String value, String description) {
        this.value = value;
        this.description = description;
    }
}
