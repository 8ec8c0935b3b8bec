/*
 * Holds one non-toxin security-standard record, mostly as reference keys to region, facility,
 * housing unit, room, bed, work unit, and the type, subtype and reason entries. conductedDate is a
 * DateTime, while startDate and endDate are plain strings. satisfactory is an Integer, the same
 * field the list rows show as Yes only when it equals 1.
 */
package com.dormevio.icon.mobile.securitystandards;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

public class NonToxinModel {

	public ReferenceKey bedReferenceKey;
	public String comments;
	public AuditInformationModel auditInformation;
	public Integer status;
	public String endDate;
	public String entryType;
	public String entryTypeDisplay;
	public ReferenceKey facilityReferenceKey;
	public ReferenceKey housingUnitReferenceKey;
	public ReferenceKey incidentRegionReferenceKey;
	public ReferenceKey offenderApprovedDestinationReferenceKey;
	public String offenderCode;
	public String originalViolationComments;
	public ReferenceKey referenceKey;
	public DateTime conductedDate;
	public ReferenceKey regionReferenceKey;
	public ReferenceKey roomReferenceKey;
	public Integer satisfactory;
	public ReferenceKey securityStandardNonToxinSubtypeReferenceKey;
	public ReferenceKey securityStandardNonToxinTypeReferenceKey;
	public ReferenceKey securityStandardReasonReferenceKey;
	public String startDate;
	public ReferenceKey supervisionStatusReferenceKey;
	public String violationComments;
	public ReferenceKey workUnitReferenceKey;


}
