/*
 * One row of a non-toxin search result. The adapter reads its type, subtype, conducted date and
 * satisfactory value, and the fragment reads its reference key id to open the record.
 */
package com.dormevio.icon.mobile.securitystandards;

import com.dormevio.icon.mobile.common.FormatService;
import com.dormevio.icon.mobile.common.ObjectStatus;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

class NonToxinDisplay {
	public static final FormatService formatService = new FormatService();

	public NonToxinDisplay() {
		this.status = ObjectStatus.ACTIVE.value;
	}

	public String securityStandardNonToxinType;
	public String securityStandardNonToxinSubtype;
	public DateTime conductedDate;

	public Integer satisfactory;
	public ReferenceKey referenceKey;
	private Integer status;
}
