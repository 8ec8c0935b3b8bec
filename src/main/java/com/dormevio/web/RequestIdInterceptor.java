/*
 * Tags each outgoing request with a random UUID in the X-Request-Id header, times the rest of the
 * chain, and logs the id, URL, method, status and duration, at warning level when the call took
 * over a minute.
 */
package com.dormevio.web;

import com.dormevio.icon.mobile.common.StopwatchFactory;
import com.dormevio.icon.mobile.logging.Timber;
import com.google.common.base.Stopwatch;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class RequestIdInterceptor implements Interceptor {
    private static final String TAG = "RequestIdInterceptor";
    private static final String REQUEST_ID_HEADER_NAME = "X-Request-Id";

    public RequestIdInterceptor() {}

    @Override
    public Response intercept(Chain chain) throws IOException {
        // A fresh id is made on each pass through this interceptor.
        String requestId = UUID.randomUUID().toString();
        Request request = chain.request().newBuilder().header(REQUEST_ID_HEADER_NAME, requestId).build();
        String url = request.url().toString();
        String method = request.method();
        Stopwatch stopwatch = StopwatchFactory.createStarted();
        // Stays null if proceed throws; the finally block then logs status -1 and a null message
        // before the exception propagates.
        Response response = null;
        try {
            response = chain.proceed(request);
        }
        finally
        {
            stopwatch.stop();
            String status = String.format("intercept - requestId: %s, url: '%s', method: %s, statusCode: %d, message: %s, took: %s",
                    requestId,
                    url,
                    method,
                    response != null ? response.code() : -1,
                    response != null ? response.message() : null,
                    stopwatch);
            // Whole seconds, truncated: 60.9 s gives 60 and is logged at debug level, while 61.2 s
            // gives 61 and is a warning.
            long seconds = TimeUnit.SECONDS.convert(stopwatch.elapsed(TimeUnit.NANOSECONDS), TimeUnit.NANOSECONDS);
            boolean warn = seconds > 60; // requests slower than a minute are logged as warnings
            if (warn) {
                Timber.tag(TAG).w(status);
            }
            else {
                Timber.tag(TAG).d(status);
            }
        }
        return response;
    }
}
