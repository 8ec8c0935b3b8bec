/*
 * Declares a Retrofit GET on Dashboard that sends the user name as a query parameter.
 */
package com.dormevio.icon.mobile;

import com.dormevio.web.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

interface DashboardClient {

    @GET("Dashboard")
    Call<LoadDashboardResponse> GetSupport(@Query("userName") String userName);
}
