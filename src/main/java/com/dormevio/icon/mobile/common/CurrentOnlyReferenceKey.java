/*
 * Pairs a numeric id with a location code as public fields.
 */
package com.dormevio.icon.mobile.common;

public class CurrentOnlyReferenceKey
{
	public Integer id;
	public String locationCode;
}
