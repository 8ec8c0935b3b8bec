/*
 * Unchecked exception for failed web service calls that carries two flags: a client upgrade is
 * needed, or the session must reauthenticate. The wrapping constructors copy both flags when the
 * cause is itself one of these exceptions, so the flags survive rewrapping. The static factories
 * build flagged instances and return them without throwing. getMessages is non-null only for
 * instances built from messages.
 */
package com.dormevio.icon.mobile.common;

import com.dormevio.icon.mobile.DashboardActivity;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;

/**
 * A Throwable supertype for Web Service failures.
 */
public class WebServiceCallFailedException extends RuntimeException {
    private static DashboardActivity dashboardActivity;
    public boolean requiresClientUpgrade = false;
    public boolean requiresReauthentication = false;
    private Collection<String> _messages;

    /**
     * Delegates to the collection constructor, so getMessages holds this single message.
     */
    private WebServiceCallFailedException(String message) {
        this(Collections.singletonList(message));
    }

    public WebServiceCallFailedException(String message, Throwable throwable) {
        super(message, throwable);

        if (throwable instanceof WebServiceCallFailedException) {
            WebServiceCallFailedException convertedThrowable = (WebServiceCallFailedException) throwable;

            requiresClientUpgrade = convertedThrowable.requiresClientUpgrade;
            requiresReauthentication = convertedThrowable.requiresReauthentication;
        }
    }

    public WebServiceCallFailedException(Throwable throwable) {
        super(throwable.getMessage(), throwable);

        if (throwable instanceof WebServiceCallFailedException) {
            WebServiceCallFailedException convertedThrowable = (WebServiceCallFailedException) throwable;

            requiresClientUpgrade = convertedThrowable.requiresClientUpgrade;
            requiresReauthentication = convertedThrowable.requiresReauthentication;
        }
    }

    public WebServiceCallFailedException(Collection<String> messages) {
        super(Joiner.on("\n").join(messages));
        _messages = ImmutableList.copyOf(messages);
    }

    public WebServiceCallFailedException() {
    }

    /**
     * The caller must throw the result; the message text comes from UtilityService.
     */
    public static WebServiceCallFailedException throwRequiresClientUpgradeException() {
        WebServiceCallFailedException throwable = new WebServiceCallFailedException(UtilityService.getInstance().getUpdateRequiredMessage());
        throwable.requiresClientUpgrade = true;
        return throwable;
    }

    public static WebServiceCallFailedException throwRequiresReauthenticationException() {
        WebServiceCallFailedException exception = new WebServiceCallFailedException("Session reauthentication required");
        exception.requiresReauthentication = true;
        return exception;
    }

    /**
     * Null for instances made by the Throwable or no-argument constructors.
     */
    public Collection<String> getMessages() {
        return _messages;
    }
}
