/*
 * Retrofit call-adapter factory that returns this package's Call type in place of Retrofit's and
 * classifies each HTTP response as a success or as one of the app's exceptions. get accepts only
 * return types whose raw type is that Call, and each adapter wraps the Retrofit call in a
 * ValidationCall. ValidationCall forwards lifecycle methods to the wrapped call, and both execute
 * and enqueue pass each response through ensureSuccessful. enqueue then routes the outcome to the
 * callback's success, error, webServiceCallFailedExceptionError or validationError method, on
 * Retrofit's callback executor when there is one.
 */
package com.dormevio.web;

import com.dormevio.icon.mobile.common.AuthenticationException;
import com.dormevio.icon.mobile.common.HttpStatusCode;
import com.dormevio.icon.mobile.common.HttpValidationException;
import com.dormevio.icon.mobile.common.NetworkIOException;
import com.dormevio.icon.mobile.common.NetworkValidationException;
import com.dormevio.icon.mobile.common.ServerException;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.concurrent.Executor;

import okhttp3.Request;

import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

class ValidationHandlingCallAdapterFactory extends CallAdapter.Factory
{
    /**
     * Single shared instance, built through the private create(); the constructor is private too.
     */
    public static final ValidationHandlingCallAdapterFactory INSTANCE = create();

    private ValidationHandlingCallAdapterFactory() {}

    @Override
    public CallAdapter<?, ?> get(Type returnType,
                                 Annotation[] annotations,
                                 Retrofit retrofit)
    {
        // Returning null tells Retrofit this factory does not handle the return type, so Retrofit
        // moves on to the next registered factory.
        if (getRawType(returnType) != Call.class)
        {
            return null;
        }

        // A raw Call with no type argument is rejected with an IllegalStateException, since the
        // body type cannot be determined.
        if (!(returnType instanceof ParameterizedType))
        {
            throw new IllegalStateException(
              "Call must have generic type (e.g., Call<ResponseBody>)");
        }

        // For Call<? extends Foo> the upper bound Foo is used, and Retrofit converts the response
        // body to that type.
        Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        // This may be null when Retrofit has no callback executor. ValidationCall then runs
        // callbacks directly on the thread Retrofit reports the result on.
        final Executor callbackExecutor = retrofit.callbackExecutor();

        return new ValidationCallAdapter(responseType, callbackExecutor);
    }

    public static final class ValidationCallAdapter<R> implements CallAdapter<R, Call<R>>
    {
        private final Type responseType;
        private final Executor callbackExecutor;

        public ValidationCallAdapter(Type responseType,
                                     Executor callbackExecutor)
        {
            this.responseType = responseType;
            this.callbackExecutor = callbackExecutor;
        }

        @Override
        public Type responseType()
        {
            return responseType;
        }

        @Override
        public Call<R> adapt(retrofit2.Call<R> call)
        {
            return new ValidationCall<R>(call, callbackExecutor);
        }
    }

    public static final class ValidationCall<T> implements Call<T>
    {
        /**
         * This is a raw type, so bodies taken from it are cast to T unchecked.
         */
        private final retrofit2.Call _call;
        private final Executor _callbackExecutor;

        public ValidationCall(retrofit2.Call delegate, Executor callbackExecutor)
        {
            _call = delegate;
            _callbackExecutor = callbackExecutor;
        }

        @Override
        public Call<T> clone()
        {
            // Clones the delegate to get a fresh, unexecuted request and keeps the same callback
            // executor.
            return new ValidationCall<T>(_call.clone(), _callbackExecutor);
        }

        @Override
        public void cancel()
        {
            _call.cancel();
        }

        @Override
        public void enqueue(final Callback<T> callback)
        {
            // Retrofit calls onResponse for any HTTP response, error statuses included, so
            // ensureSuccessful decides which callback method runs. onFailure covers transport and
            // conversion failures.
            _call.enqueue(new retrofit2.Callback()
            {
                @Override
                public void onResponse(final retrofit2.Call call, final Response response)
                {
                    if(_callbackExecutor != null)
                    {
                        _callbackExecutor.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // WebServiceCallFailedException is tested first so it reaches its
                                // own callback method. Any other exception goes to error, and only
                                // a null result counts as success.
                                RuntimeException exception = ensureSuccessful(response);
                                if(exception instanceof WebServiceCallFailedException)
                                {
                                    callback.webServiceCallFailedExceptionError((WebServiceCallFailedException) exception);
                                }
                                else if(exception != null)
                                {
                                    callback.error(exception);
                                }
                                else
                                {
                                    // For a 204 No Content response Retrofit supplies a null body,
                                    // so success may receive null.
                                    callback.success((T) response.body());
                                }
                            }
                        });
                    }
                    else
                    {
                        // Same routing as above, run on whichever thread Retrofit invoked
                        // onResponse from.
                        RuntimeException exception = ensureSuccessful(response);
                        if(exception instanceof WebServiceCallFailedException)
                        {
                            callback.webServiceCallFailedExceptionError((WebServiceCallFailedException) exception);
                        }
                        else if(exception != null)
                        {
                            callback.error(exception);
                        }
                        else
                        {
                            callback.success((T) response.body());
                        }
                    }
                }

                @Override
                public void onFailure(final retrofit2.Call call, final Throwable t)
                {
                    if(_callbackExecutor != null)
                    {
                        _callbackExecutor.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A NetworkIOException, such as the one UserAgentInterceptor
                                // throws for connection failures, becomes a validation error that
                                // keeps its message. Any other throwable is passed on untouched.
                                if(t instanceof NetworkIOException)
                                {
                                    callback.validationError(new NetworkValidationException(t.getMessage()));
                                }
                                else
                                {
                                    callback.error(t);
                                }

                            }
                        });
                    }
                    else
                    {
                        if(t instanceof NetworkIOException)
                        {
                            callback.validationError(new NetworkValidationException(t.getMessage()));
                        }
                        else
                        {
                            callback.error(t);
                        }
                    }
                }
            });
        }

        @Override
        public boolean isExecuted()
        {
            return _call.isExecuted();
        }

        @Override
        public boolean isCanceled()
        {
            return _call.isCanceled();
        }

        @Override
        public Request request()
        {
            return _call.request();
        }

        @Override
        public T execute() throws IOException
        {
            // Transport IOExceptions, NetworkIOException included, propagate as thrown here.
            // Unlike in enqueue, none is converted to a NetworkValidationException.
            Response response = _call.execute();

            RuntimeException exception = ensureSuccessful(response);

            if(exception != null)
            {
                // The classified exception is thrown rather than returned, so synchronous callers
                // see HTTP failures as unchecked exceptions.
                throw exception;
            }

            return (T) response.body();
        }

        private RuntimeException checkForError(Response response)
        {
            int statusCode = response.raw().code();
            boolean isAuthenticationError = statusCode == 401 || statusCode == 403;
            boolean isClientError = statusCode >= 400 && statusCode < 500;
            boolean isServerError = statusCode >= 500 && statusCode < 600;

            if(isAuthenticationError || isClientError || isServerError)
            {
                Collection<String> errorMessages = ResponseMessageParser.INSTANCE.parseMessages(response);

                if(errorMessages.size() > 0)
                {
                    if(isAuthenticationError)
                    {
                        return new AuthenticationException(errorMessages);
                    }
                    if(isClientError)
                    {
                        return new HttpValidationException(errorMessages, statusCode);
                    }
                    return new ServerException(errorMessages);
                }
            }
            return null;
        }

        /**
         * Returns the exception describing a failed response instead of throwing it, or null when
         * the status is among successCodes. When no successCodes are given, Ok, Created and
         * NoContent count as success, and every caller in this class passes none. For example, a
         * Conflict status yields the client-upgrade exception and ExpectationFailed yields the
         * reauthentication one. Any other unlisted status yields a WebServiceCallFailedException
         * holding the body's messages.
         */
        public RuntimeException ensureSuccessful(Response<T> response, HttpStatusCode... successCodes)
        {
            int statusCode = response.raw().code();
            boolean success = false;
            if(successCodes == null || successCodes.length == 0)
            {
                successCodes = new HttpStatusCode[]
                        {
                                HttpStatusCode.Ok, HttpStatusCode.Created, HttpStatusCode.NoContent
                        };
            }
            for(HttpStatusCode code : successCodes)
            {
                if(statusCode == code.toInt())
                {
                    success = true;
                    break;
                }
            }

            if( ! success)
            {
                if(statusCode == HttpStatusCode.Conflict.toInt())
                {
                    // The returned exception is handed back to the caller; enqueue then routes it
                    // by type, and execute throws it.
                    return WebServiceCallFailedException.throwRequiresClientUpgradeException();
                }
                else if(statusCode == HttpStatusCode.ExpectationFailed.toInt())
                {
                    return WebServiceCallFailedException.throwRequiresReauthenticationException();
                }
                else
                {
                    // parseMessages(Response) returns the body's message or messages, or the HTTP
                    // reason phrase when none are found or reading fails, so the list has at least
                    // one entry.
                    Collection<String> errorMessages = ResponseMessageParser.INSTANCE.parseMessages(response);

                    if(errorMessages.size() > 0)
                    {
                        return new WebServiceCallFailedException(errorMessages);
                    }
                }
            }
            return null;
        }

    }

    /**
     * Used only to initialize INSTANCE.
     */
    private static ValidationHandlingCallAdapterFactory create()
    {
        return new ValidationHandlingCallAdapterFactory();
    }
}
