package com.dormevio.icon.mobile.common;

/** A toxin test type, with whether a urinalysis sample applies to it. */
public class SecurityStandardToxinTypeDomainReferencePlus extends DomainReferenceModel
{
	/** Whether a UA sample is taken for this type; null when not supplied. */
	public Boolean uaSampleApplicable;

	public SecurityStandardToxinTypeDomainReferencePlus(ReferenceKey referenceKey, String name, Boolean uaSampleApplicable)
	{
		super(referenceKey, name);
		this.uaSampleApplicable = uaSampleApplicable;
	}
}
