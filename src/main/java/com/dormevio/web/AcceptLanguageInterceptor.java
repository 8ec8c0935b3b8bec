package com.dormevio.web;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets Accept-Language on every request, replacing any value already on it.
 */
class AcceptLanguageInterceptor implements Interceptor {
    private final String acceptLanguage;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Get the original request from the intercept chain.
        // We don't want to blow away our original request, we just want to modify its headers.
        final Request originalRequest = chain.request();

        // Copy the original request, then modify its headers, and add it to the interception chain.
        final Request interceptedRequest = originalRequest.newBuilder()
                .header("Accept-Language", acceptLanguage)
                .build();

        return chain.proceed(interceptedRequest);
    }

    private AcceptLanguageInterceptor(String acceptLang) {
        // The create factory gives an empty value only for a locale with neither language nor country.
        if (acceptLang == null || acceptLang.length() == 0) {
            throw new IllegalArgumentException("AcceptLanguageInterceptor needs a valid accept language value");
        }
        acceptLanguage = acceptLang;
    }

    public static AcceptLanguageInterceptor create(Locale loc) {
        if (loc == null) {
            throw new IllegalArgumentException("Null locale!");
        }
        // For example, "en" and "US" give "en-US"; a locale without a country gives "en".
        String lang = loc.getCountry().length() == 0
                ? loc.getLanguage()
                : loc.getLanguage() + "-" + loc.getCountry();
        return new AcceptLanguageInterceptor(lang);
    }

}
