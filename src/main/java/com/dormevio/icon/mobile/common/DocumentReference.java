/*
 * Metadata describing a stored document. DocumentService sends its documentToken and fileName to
 * fetch the bytes.
 */
package com.dormevio.icon.mobile.common;

import org.joda.time.DateTime;

public class DocumentReference
{
    public String documentToken;
    public String fileName;
    public String originalFileName;
    public String comments;
    public Integer status;
    public DateTime userFileDate;
    public String offenderCode;
    public ReferenceKey referenceKey;
    public AuditInformationModel auditInformation;
}
