/*
 * Builds a Retrofit-based factory for web service interfaces. The nested Builder gathers settings,
 * and build checks the required ones, fills defaults from the device and app, and assembles an
 * OkHttp client with its header, logging, token and success interceptors. That client goes into a
 * Retrofit instance with a validation-handling call adapter and parameter map, Joda time and Gson
 * converters. context, baseUrl and a success interceptor must be set before build, or it throws
 * RuntimeException. The resulting factory's create then turns service interfaces into working
 * clients.
 */
package com.dormevio.web;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.adapters.ByteArrayTypeAdapter;
import com.dormevio.icon.mobile.adapters.DateTimeTypeAdapter;
import com.dormevio.icon.mobile.adapters.DurationTypeAdapter;
import com.dormevio.icon.mobile.adapters.LocalDateTimeTypeAdapter;
import com.dormevio.icon.mobile.adapters.LocalDateTypeAdapter;
import com.dormevio.icon.mobile.adapters.LocalTimeTypeAdapter;
import com.dormevio.icon.mobile.adapters.UriTypeAdapter;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.converters.JodaTimeConverterFactory;
import com.dormevio.icon.mobile.converters.ParameterMapConverterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ClientFactory {

	public static final class Builder {
		private final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
		private final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
		/**
		 * Only used for the default TokenInterceptor; ignored when addTokenInterceptor has
		 * supplied one.
		 */
		private String body = null;
		private Gson gson;
		private Context context;
		private String baseUrl;
		/**
		 * The version, locale, model and system version fields are read in build, where a null one
		 * gets a default.
		 */
		private Integer versionCode;
		private String versionName;
		private Interceptor tokenInterceptor;
		private Interceptor successfulWebServiceCallBroadcastInterceptor;
		private Locale locale;
		private String model;
		private String systemVersion;
		private boolean skipLoggingNetworkErrors = false;

		public ClientFactory build() {
			if (context == null) {
				throw new RuntimeException("ClientFactory.context must be set.");
			}

			// Fetched before the baseUrl check; later used only for the default token
			// interceptor's session and device values.
			UtilityService utilityService = UtilityService.getInstance(context);

			if (baseUrl == null || baseUrl.isEmpty()) {
				throw new RuntimeException("ClientFactory.baseUrl must be set!");
			}

			// Both version values come from VersionService only when versionCode is missing, so a
			// preset versionName is replaced in that case and checked as is otherwise.
			if (versionCode == null) {
				VersionService versionService = new VersionService(context);
				versionCode = versionService.getVersionCode();
				versionName = versionService.getVersionName();
			}

			if (versionCode == null) {
				throw new RuntimeException("ClientFactory.versionCode must be set!");
			}

			if (versionName == null) {
				throw new RuntimeException("ClientFactory.versionName must be set!");
			}

			if (locale == null) {
				locale = Locale.getDefault();
			}

			if (locale == null) {
				throw new RuntimeException("ClientFactory.locale must be set!");
			}

			if (model == null) {
				model = Build.MODEL;
			}
			if (model == null) {
				model = "Unknown";
			}

			if (systemVersion == null) {
				systemVersion = Build.VERSION.RELEASE;
			}
			if (systemVersion == null) {
				systemVersion = "0";
			}

			// For example, app name "Field App", version 1.4 with code 27, model "X1", Android 13
			// and locale en_US give "Field-App 1.4 rv:27 (X1; Android 13; en_US)"; spaces in the
			// app name become hyphens.
			String userAgent = String.format("%s %s rv:%d (%s; Android %s; %s)",
			        context.getString(R.string.app_name).replace(" ", "-"),versionName, versionCode,
					model, systemVersion, locale.toString());

			UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor(context, userAgent, skipLoggingNetworkErrors);
			// OkHttp runs application interceptors in the order added, so the user agent, language
			// and request id interceptors see the request before the token and success
			// interceptors, and the request id timing covers those later ones and the network
			// call.
			clientBuilder.addInterceptor(userAgentInterceptor)
				.addInterceptor(AcceptLanguageInterceptor.create(locale))
				.addInterceptor(new RequestIdInterceptor());

			// A supplied token interceptor replaces the default one, whose session key, device
			// code, session id and body are read once here and stay fixed for this client.
			if(tokenInterceptor != null) {
                clientBuilder.addInterceptor(tokenInterceptor);
            }
            else{
				clientBuilder.addInterceptor(new TokenInterceptor(
						utilityService.getSessionOrDefaultKey(),
						utilityService.getDeviceCode(),
						utilityService.getSessionId(),
						body));
			}

			// The broadcast interceptor is required and added last, so it is the innermost of
			// these and sees the response first.
			if(successfulWebServiceCallBroadcastInterceptor == null)
			    throw new RuntimeException("Did you forget to set addSuccessInterceptor?");

			clientBuilder.addInterceptor(successfulWebServiceCallBroadcastInterceptor);

			// The default Gson handles Joda types, byte arrays and Uri through the listed adapters
			// and skips fields marked JsonIgnore.
			if (gson == null) {
				gson = new GsonBuilder()
						.registerTypeAdapter(byte[].class, ByteArrayTypeAdapter.INSTANCE)
						.registerTypeAdapter(DateTime.class, DateTimeTypeAdapter.INSTANCE)
						.registerTypeAdapter(Duration.class, DurationTypeAdapter.INSTANCE)
						.registerTypeAdapter(LocalDate.class, LocalDateTypeAdapter.INSTANCE)
						.registerTypeAdapter(LocalDateTime.class, LocalDateTimeTypeAdapter.INSTANCE)
						.registerTypeAdapter(LocalTime.class, LocalTimeTypeAdapter.INSTANCE)
						.registerTypeAdapter(Uri.class, UriTypeAdapter.INSTANCE)
						.setExclusionStrategies(new JsonIgnoreExclusionStrategy())
						.create();
			}

			// Retrofit asks converter factories in order. The parameter map and Joda converters
			// must come before Gson, which accepts any type.
			// Callbacks run on the main thread, where the screens' views live, whatever platform
			// Retrofit detects.
			Retrofit retrofit = retrofitBuilder
                    .client(clientBuilder.build())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(ValidationHandlingCallAdapterFactory.INSTANCE)
                    .addConverterFactory(ParameterMapConverterFactory.INSTANCE)
					.addConverterFactory(JodaTimeConverterFactory.INSTANCE)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

			return new ClientFactory(retrofit);
		}

        /**
         * Required: build throws if this was never called with a non-null interceptor.
         */
        public Builder addSuccessInterceptor(Interceptor successfulWebServiceCallBroadcastInterceptor) {
			this.successfulWebServiceCallBroadcastInterceptor = successfulWebServiceCallBroadcastInterceptor;
			return this;
		}

		public Builder skipLoggingNetworkErrors() {
			this.skipLoggingNetworkErrors = true;
			return this;
		}

        /**
         * A non-null interceptor here means the default TokenInterceptor and the body value are
         * not used.
         */
        public Builder addTokenInterceptor(Interceptor tokenInterceptor) {
            this.tokenInterceptor = tokenInterceptor;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

		public Builder context(Context context) {
			this.context = context;
			return this;
		}

		public Builder baseUrl(String baseUrl) {
			this.baseUrl = baseUrl;
			return this;
		}
	}

    private final Retrofit retrofit;

    private ClientFactory(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    /**
     * Retrofit builds the implementation from the interface's annotations, using the call adapter
     * and converters set up in build.
     */
    public <T> T create(final Class<T> service) {
        return retrofit.create(service);
    }
}
