/*
 * Full contact record as held in the model field of the container that the load and save calls
 * return. Every field is public, and none has logic or a default.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.icon.mobile.common.AuditInformationModel;
import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

/**
 * Use this java class to just hold the object properties for JSON parsing coming back from the server.
 */
public class ContactInformationModel {

    public ReferenceKey referenceKey;
    /**
     * Boxed and with no default here, unlike the display classes, which start status at the active
     * value.
     */
    public Integer status;
    public AuditInformationModel auditInformation;

    public String offenderCode;
    public String firstName;
    public String lastName;
    public String middleName;
    public String suffix;
    public String sex;
    /**
     * Dates use Joda-Time DateTime, and each has a String counterpart with the psi prefix further
     * down.
     */
    public DateTime birthDate;
    public String address1;
    public String address2;
    public String residencePhoneNumber;
    public String cellularPhoneNumber;
    public String messagesOnlyPhoneNumber;
    public String pagerNumber;
    public String faxNumber;
    public String city;
    public String comments;
    public String deceasedCause;
    public DateTime deceasedDate;
    public String socialSecurityNumber;
    public String occupation;
    public String employer;
    public String businessPhoneNumber;
    public DateTime marriageDate;
    public DateTime marriageEndDate;
    public String marriageEndReason;
    public String noPhone;
    public String zipCode;
    public String contactOffenderCode;
    public Boolean primaryEmergencyContact;
    public Boolean accomplice;
    /**
     * A String code; the list screen filters by the value field of the chosen contact type.
     */
    public String contactTypeCode;

    /**
     * Each of the six phone numbers also has an extension, a basic-number string and an
     * international flag, grouped by kind below: Ext, then Basic, then International.
     */
    public String residencePhoneNoExt;
    public String cellularPhoneNoExt;
    public String messagesOnlyPhoneNoExt;
    public String pagerNoExt;
    public String faxNoExt;
    public String businessPhoneNoExt;
    public String residencePhoneNoBasic;
    public String cellularPhoneNoBasic;
    public String messagesOnlyPhoneNoBasic;
    public String pagerNoBasic;
    public String faxNoBasic;
    public String businessPhoneNoBasic;
    public Boolean residencePhoneNoInternational;
    public Boolean cellularPhoneNoInternational;
    public Boolean messagesOnlyPhoneNoInternational;
    public Boolean pagerNoInternational;
    public Boolean faxNoInternational;
    public Boolean businessPhoneNoInternational;

    /**
     * Strings paired by name with birthDate, deceasedDate, marriageDate and marriageEndDate, plus
     * psiComment beside comments.
     */
    public String psiBirthDate;
    public String psiDeceasedDate;
    public String psiMarriageDate;
    public String psiMarriageEndDate;
    public String psiComment;

    /**
     * Boxed flags, so each may be null as well as true or false.
     */
    public Boolean emergencyContact;
    public Boolean dependant;
    public Boolean custody;
    public Boolean visitingList;
    public Boolean childInvestigationOccurence;
    public Boolean abuseIssues;
    public Boolean substituteParent;

    /**
     * The container supplies DomainReferenceModel lists named for these keys: relationships,
     * states, countryList and maritalStatusList.
     */
    public ReferenceKey relationshipReferenceKey;
    public ReferenceKey stateReferenceKey;
    public ReferenceKey countryReferenceKey;
    public ReferenceKey maritalStatusReferenceKey;
    public ReferenceKey esHighestGradeCompletedReferenceKey; // need esHighestGradeCompletedList also
    public ReferenceKey lovReferenceKey; // need lovList also
    public ReferenceKey otherParentReferenceKey; // need otherParents list also

}
