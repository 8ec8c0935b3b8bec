package com.dormevio.web;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AndroidInterceptor implements Interceptor {

    private final Context context;

    public AndroidInterceptor(Context context){ this.context = context; }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The original request.
        Request request = chain.request();
        // Execute the request and retrieve a response.
        Response response = chain.proceed(request);
        // Broadcast intent of this successful request
        if(response.isSuccessful()){
            SuccessfulWebServiceCallBroadcast.send(context);
        }
        return response;
    }


}
