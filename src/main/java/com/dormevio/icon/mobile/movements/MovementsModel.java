/*
 * Holds one movement record's fields: date, movement code, source, from and to locations, parole
 * or special sentence, and commitment flags, with the original date and original new-commitment
 * value kept beside the current ones.
 */
package com.dormevio.icon.mobile.movements;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

public class MovementsModel {

	public AuditInformationModel auditInformation;
	public String comments;
	public String commitmentIndicator;
	public Integer status;
	public DateTime movementDate;
	public ReferenceKey movementCodeReferenceKey;
	public String movementSource;
	public ReferenceKey movementFromReferenceKey;
	public ReferenceKey movementToReferenceKey;
	public String offenderCode;
	public DateTime originalMovementDate;
	public String paroleOrSpecialSentence;
	public ReferenceKey referenceKey;
	public ReferenceKey movementSourceReferenceKey;
	public Boolean newCommitment;
	public Boolean originalNewCommitment;
}
