/*
 * Plain holder for a reference key, display name, title and extra description; toString returns
 * the name, so widgets that call toString show it.
 */
package com.dormevio.icon.mobile.common;

public class DomainReferencePlusModel {
    public ReferenceKey referenceKey;
    public String name;
    public String plusDescription;
    public String title;

    public DomainReferencePlusModel(ReferenceKey referenceKey, String name, String title){
        this.referenceKey = referenceKey;
        this.name = name;
        this.title = title;
    }

    public DomainReferencePlusModel(){

    }

    @Override
    public String toString() {
        return name;
    }
}
