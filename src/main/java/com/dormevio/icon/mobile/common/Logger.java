/*
 * Static wrappers around android.util.Log that format a message first and, in the overloads taking
 * a Throwable, also report that throwable to Firebase Crashlytics. The info overload without a
 * throwable also copies its text into the Crashlytics log, so it accompanies later crash reports,
 * while debug, warn and error without a throwable reach only Logcat.
 */
package com.dormevio.icon.mobile.common;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

@SuppressWarnings("unused")
public class Logger {

    public static void debug (String tag, String messageFormat, Object... args) {
        Log.d(tag, formatMessage(messageFormat, args));
    }

    public static void error(String tag, String messageFormat, Object... args) {
        Log.e(tag, formatMessage(messageFormat,args));
    }

    public static void info(String tag, String messageFormat, Object... args) {
        String result = formatMessage(messageFormat, args);
        Log.i(tag, result);
        FirebaseCrashlytics.getInstance().log(result);
    }

    public static void warn(String tag, String messageFormat, Object... args) {
        Log.w(tag, formatMessage(messageFormat,args));
    }

    public static void debug (String tag, Throwable exception, String messageFormat, Object... args) {
        Log.d(tag, formatMessage(messageFormat, args));
        // A null exception is accepted and just skips the Crashlytics report; the message is still
        // logged.
        if (exception != null) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    public static void error(String tag, Throwable exception, String messageFormat, Object... args) {
        Log.e(tag, formatMessage(messageFormat, args));
        if (exception != null) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    public static void info(String tag, Throwable exception, String messageFormat, Object... args) {
        Log.i(tag, formatMessage(messageFormat, args));
        if (exception != null) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    public static void warn(String tag, Throwable exception, String messageFormat, Object... args) {
        Log.w(tag, formatMessage(messageFormat, args));
        if (exception != null) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * With no args the format string is returned untouched, so a message such as "100% done" needs
     * no escaping.
     */
    private static String formatMessage (String messageFormat, Object[] args) {
        if (args == null || args.length == 0) {
            // Avoid the overhead of formatString if args is null or empty.
            return messageFormat;
        } else {
            return String.format(messageFormat, args);
        }
    }
    public static void verbose (String tag, String messageFormat, Object... args) {
        // Unlike the other methods, this calls String.format directly, so even with no args a
        // percent sign is read as a format specifier.
        Log.v(tag, String.format(messageFormat, args));
    }
}
