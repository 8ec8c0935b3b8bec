/*
 * Holds one broadcast message: subject, text, importance label, posted date-time, a reference key
 * and an integer status, set through public fields.
 */
package com.dormevio.icon.mobile;

import com.dormevio.icon.mobile.common.ReferenceKey;

import org.joda.time.DateTime;

class MessageDisplay {

    public String broadcastMessageImportance;
    public String broadcastMessageSubject;
    public String broadcastMessageText;
    public DateTime postedDate;
    public ReferenceKey referenceKey;
    public Integer status;

    public MessageDisplay() {

        // DO NOTHING
    }
}
