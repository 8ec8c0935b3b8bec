package com.dormevio.icon.mobile.common;

import android.content.Context;

import java.util.List;

/** A spinner adapter for toxin test types: each row shows the type's name. */
class SecurityStandardToxinTypeDomainReferencePlusModelAdapter extends DomainReferenceModelAdapter
{
	@SuppressWarnings("unchecked")
	public SecurityStandardToxinTypeDomainReferencePlusModelAdapter(Context context, int resource,
			List<SecurityStandardToxinTypeDomainReferencePlus> objects)
	{
		// The adapter reads rows from the given list itself, so the list is handed on, not copied.
		super(context, resource, (List<DomainReferenceModel>) (List<?>) objects);
	}
}
