/*
 * Turns one row of the log table into a Serializable entry whose fields carry the Json annotation,
 * with the row id marked JsonIgnore. fromCursor is the only builder and looks up every column by
 * the names in LoggerContract.Columns.
 */
package com.dormevio.icon.mobile.logging;

import android.database.Cursor;

import com.dormevio.icon.mobile.Json;
import com.dormevio.web.JsonIgnore;

import java.io.Serializable;

public class LoggerServerEntry implements Serializable {
    /**
     * Row id from the _id column, kept on the object but marked to be left out of the JSON form.
     */
    @JsonIgnore
    public Integer logId;
    @Json
    public String applicationVersion;
    @Json
    public String exceptionString;
    @Json
    public String level;
    @Json
    public String loggerName;
    @Json
    public String message;
    @Json
    public String threadName;
    @Json
    public String userName;
    @Json
    public String workstationAddress;
    @Json
    public String workstationDate;
    /**
     * Set from Cursor.getShort, so a value above 32767 in the stored column would not fit this
     * type.
     */
    @Json
    public Short workstationDateTimeOffsetMinutes;
    @Json
    public String workstationName;
    @Json
    public String requestId;


    /**
     * Reads only the cursor's current row and does not move it, so the caller must first position
     * the cursor on a row. Each getColumnIndexOrThrow throws IllegalArgumentException when the
     * result set lacks that column, so the query projection must include all thirteen columns read
     * here.
     */
    public static LoggerServerEntry fromCursor(Cursor cursor) {
        LoggerServerEntry entry = new LoggerServerEntry();
        // getInt returns a primitive that is boxed here, so logId is never null after this method.
        entry.logId = cursor.getInt(cursor.getColumnIndexOrThrow(LoggerContract.Columns._ID));
        entry.applicationVersion = cursor.getString(cursor.getColumnIndexOrThrow(LoggerContract.Columns.COLUMN_NAME_APPLICATION_VERSION));
        entry.exceptionString = cursor.getString(cursor.getColumnIndexOrThrow(LoggerContract.Columns.COLUMN_NAME_EXCEPTION_STRING));
        entry.level = cursor.getString(cursor.getColumnIndexOrThrow(LoggerContract.Columns.COLUMN_NAME_LEVEL));
        entry.loggerName = cursor.getString(cursor.getColumnIndexOrThrow(LoggerContract.Columns.COLUMN_NAME_LOGGER_NAME));
        entry.message = cursor.getString(cursor.getColumnIndexOrThrow(LoggerContract.Columns.COLUMN_NAME_MESSAGE));
        entry.threadName = cursor.getString(cursor.getColumnIndexOrThrow(LoggerContract.Columns.COLUMN_NAME_THREAD_NAME));
        entry.userName = cursor.getString(cursor.getColumnIndexOrThrow(LoggerContract.Columns.COLUMN_NAME_USER_NAME));
        entry.workstationAddress = cursor.getString(cursor.getColumnIndexOrThrow(LoggerContract.Columns.COLUMN_NAME_WORKSTATION_ADDRESS));
        entry.workstationDate = cursor.getString(cursor.getColumnIndexOrThrow(LoggerContract.Columns.COLUMN_NAME_WORKSTATION_DATE));
        // Also boxed from a primitive, so the offset field is never null when built through this
        // method.
        entry.workstationDateTimeOffsetMinutes = cursor.getShort(cursor.getColumnIndexOrThrow(LoggerContract.Columns.COLUMN_NAME_WORKSTATION_DATE_TIME_OFFSET_MINUTES));
        entry.workstationName = cursor.getString(cursor.getColumnIndexOrThrow(LoggerContract.Columns.COLUMN_NAME_WORKSTATION_NAME));
        entry.requestId = cursor.getString(cursor.getColumnIndexOrThrow(LoggerContract.Columns.COLUMN_REQUEST_ID));
        return entry;
    }
}
