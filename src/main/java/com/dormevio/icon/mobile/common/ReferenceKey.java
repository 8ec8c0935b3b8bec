package com.dormevio.icon.mobile.common;

/**
 * The key of a record or a reference-list entry: the id (and location code) it inherits.
 */
public class ReferenceKey extends CurrentOnlyReferenceKey
{
}
