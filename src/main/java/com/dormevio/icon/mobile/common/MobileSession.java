/*
 * Public, mutable fields with no checks; nextReauthenticateDate records when the session must next
 * reauthenticate.
 */
package com.dormevio.icon.mobile.common;

import org.joda.time.DateTime;

// Class representing authenticated user session.
public class MobileSession {
    public String sessionId;
    public String sessionKey;
    public String cacheDatabasePassword;
    public String loginName;
    public DateTime loginDate;
    public DateTime nextReauthenticateDate;
}
