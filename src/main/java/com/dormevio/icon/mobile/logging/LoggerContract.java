/*
 * Defines the fixed names through which app code reaches a session-log content provider: the
 * authority, the two content URIs built from it, the column names of the log table and a level
 * enum. The URIs and column names are shared constants, so any code that queries or writes rows
 * must use the same strings as the provider that serves them.
 */
package com.dormevio.icon.mobile.logging;

import android.net.Uri;
import android.provider.BaseColumns;

public class LoggerContract {
    /**
     * Key strings to pass alongside queries; this file only defines them, and their values must
     * match whatever the provider expects.
     */
    public static final String METHOD_QUERY_ALL = "method_query_all";
    public static final String QUERY_LIMIT = "QUERY_LIMIT";

    private static final String AUTHORITY = "com.dormevio.session.log.provider";
    /**
     * Base URI from which both table URIs are built; changing AUTHORITY moves both.
     */
    private static final Uri CONTENT_URI_BASE = Uri.parse("content://" + AUTHORITY);

    private static final String TABLE_NAME = "log";
    private static final String TABLE_NAME_CONTEXT = "queue";

    public static final Uri CONTENT_URI_LOG = Uri.withAppendedPath(CONTENT_URI_BASE, TABLE_NAME);
    public static final Uri CONTENT_URI_CONTEXT = Uri.withAppendedPath(CONTENT_URI_BASE, TABLE_NAME_CONTEXT);

    /**
     * Constants are declared from TRACE to FATAL, so ordinal() runs from 0 for TRACE up to 5 for
     * FATAL.
     */
    public enum LogLevel {
        TRACE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        FATAL
    }

    /**
     * _ID redeclares the BaseColumns field with the same "_id" value, so either reference gives
     * the same column.
     */
    public static class Columns implements BaseColumns {
        public static final String _ID = "_id";
        public static final String COLUMN_NAME_APPLICATION_VERSION = "application_version";
        public static final String COLUMN_NAME_EXCEPTION_STRING = "exception_string";
        public static final String COLUMN_NAME_LEVEL = "level";
        public static final String COLUMN_NAME_LOGGER_NAME = "logger_name";
        public static final String COLUMN_NAME_MESSAGE = "message";
        public static final String COLUMN_NAME_THREAD_NAME = "thread_name";
        public static final String COLUMN_NAME_USER_NAME = "user_name";
        public static final String COLUMN_NAME_WORKSTATION_ADDRESS = "workstation_address";
        public static final String COLUMN_NAME_WORKSTATION_DATE = "workstation_date";
        public static final String COLUMN_NAME_WORKSTATION_DATE_TIME_OFFSET_MINUTES = "workstation_date_time_offset_minutes";
        public static final String COLUMN_NAME_WORKSTATION_NAME = "workstation_name";
        public static final String COLUMN_REQUEST_ID = "request_id";
        /**
         * LoggerServerEntry.fromCursor reads every column here except this one.
         */
        public static final String COLUMN_NAME_SERVER_FLAG = "server_flag";
    }
}
