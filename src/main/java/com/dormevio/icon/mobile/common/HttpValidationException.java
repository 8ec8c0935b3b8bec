/*
 * Validation failure that carries its messages together with the numeric HTTP code of the request
 * that produced it.
 */
package com.dormevio.icon.mobile.common;

import java.util.Collection;

public class HttpValidationException extends ValidationException {
    /**
     * Resolves to 412, the number toInt gives PreconditionFailed.
     */
    public static final Integer LOCKED_OUT_STATUS_CODE = HttpStatusCode.PreconditionFailed.toInt();


    private final Integer _requestCode;

    public HttpValidationException(Collection<String> messages, Integer requestCode) {
        super(messages);
        _requestCode = requestCode;
    }

    public Integer getRequestCode() {
        return _requestCode;
    }
}
