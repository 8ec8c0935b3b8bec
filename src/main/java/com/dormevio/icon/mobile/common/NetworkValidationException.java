/*
 * ValidationException built from a single message rather than a collection.
 */
package com.dormevio.icon.mobile.common;

public class NetworkValidationException extends ValidationException {
    public NetworkValidationException(String message) {
        super(message);
    }
}
