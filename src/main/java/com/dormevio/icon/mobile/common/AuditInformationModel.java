/*
 * Holds who entered a record and when, as public fields.
 */
package com.dormevio.icon.mobile.common;

import org.joda.time.DateTime;

public class AuditInformationModel {
	public String enteredBy;
	public DateTime enteredDate;
}
