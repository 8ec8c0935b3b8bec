package com.dormevio.icon.mobile;

import com.dormevio.icon.mobile.common.MobileSession;
import com.dormevio.web.Call;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;

/**
 * Client used to create and destroy a mobile session with the API.
 */
public interface LoginClient {

	/**
	 * POST creates a session from the JSON login body; DELETE on the same path ends it.
	 */
	@POST("Session")
    Call<MobileSession> UserLogin(@Body RequestBody loginParametersJson);

	@DELETE("Session")
	Call<Void> Logout();
}
