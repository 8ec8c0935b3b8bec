package com.dormevio.icon.mobile.common;

/** Domain reference plus model containing additional crime code specific fields. */
public class CrimeCodeDomainReferencePlus extends DomainReferenceModel
{
	/** The crime code class. */
	public String crimeCodeClass;
	
	/**  The offense description. */
	public String offenseDescription;
	
	/** The offense type sub type display. */
	public String offenseTypeSubTypeDisplay;
	
	/** A boolean to determine if enhanced is applicable. */
	public Boolean enhancedApplicable;
	
	/** A boolean to determine if mandatory minimum is applicable. */
	public Boolean mandatoryMinimumApplicable;
	
	/** The constructor. */
	public CrimeCodeDomainReferencePlus(ReferenceKey referenceKey,
			String name,
			String crimeCodeClass,
			String offenseDescription,
			String offenseTypeSubTypeDisplay,
			Boolean enhancedApplicable,
			Boolean mandatoryMinimumApplicable)
	{
		// The remaining fields are stored as given. The Boolean flags can be null as well as true
		// or false, and unboxing a null throws NullPointerException.
		super(referenceKey, name);
		this.crimeCodeClass = crimeCodeClass;
		this.offenseDescription = offenseDescription;
		this.offenseTypeSubTypeDisplay = offenseTypeSubTypeDisplay;
		this.enhancedApplicable = enhancedApplicable;
		this.mandatoryMinimumApplicable = mandatoryMinimumApplicable;
	}
}
