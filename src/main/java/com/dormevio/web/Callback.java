/*
 * Receives an asynchronous call's outcome, with one method for decoded data and separate ones for
 * general, validation and web service call failures.
 */
package com.dormevio.web;

import com.dormevio.icon.mobile.common.ValidationException;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;

public interface Callback<T> {
    void success(T data);
    void error(Throwable t);
    void validationError(ValidationException t);
    void webServiceCallFailedExceptionError(WebServiceCallFailedException t);
}
