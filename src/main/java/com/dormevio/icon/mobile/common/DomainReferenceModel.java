/*
 * Spinner item pairing a reference key with a title and name. getStaffTitle matches on the key's
 * id and returns the title.
 */
package com.dormevio.icon.mobile.common;

public class DomainReferenceModel 
{
	public ReferenceKey referenceKey; 
	public String title;
	public String name;
	
	public DomainReferenceModel(){}
	
	public DomainReferenceModel(ReferenceKey rk, String n)
	{
		this.referenceKey = rk;
		this.name = n;
	}
}
