/*
 * Stamps each request with the configured User-Agent header. It turns unknown-host, connection,
 * timeout and SSL failures into a NetworkIOException carrying the localized network_error string,
 * and logs the network context first unless the interceptor was built quietly. Other IOExceptions
 * propagate unchanged.
 */
package com.dormevio.web;

import android.content.Context;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.common.NetworkContext;
import com.dormevio.icon.mobile.common.NetworkIOException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

class UserAgentInterceptor implements Interceptor
{
    private final Context context;
    private String userAgent;
    private final boolean canLogErrors;

    public UserAgentInterceptor(Context context, String userAgent, boolean quietly)
    {
        this.context = context;
        this.canLogErrors = !quietly;
        // A null or empty user agent is rejected here, so intercept can set the header without
        // checking it.
        if(userAgent == null || userAgent.length() == 0)
        {
            throw new IllegalArgumentException("UserAgentInterceptor needs a valid user agent value");
        }
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        RealInterceptorChain realInterceptorChain = (RealInterceptorChain)chain;
        Request request = realInterceptorChain.request();

        // header() replaces any User-Agent already on the request instead of adding a second one.
        request = request.newBuilder()
                .header("User-Agent", userAgent)
                .build();

        try
        {
            return realInterceptorChain.proceed(request);
        }
        catch(UnknownHostException | ConnectException | SocketTimeoutException | SSLException e)
        {
            if(canLogErrors)
            {
                NetworkContext.logNetworkContext(context, "Network Call Failed: " + request.url());
            }
            // The original exception is not attached. ValidationCall.enqueue later turns this
            // NetworkIOException into a NetworkValidationException for the callback.
            throw new NetworkIOException(context.getString(R.string.network_error));
        }
    }
}
