/*
 * Declares Retrofit calls on the MyOffender resource: a GET with an includeNoNextReviewDate flag
 * and a POST with a raw request body both return the display list, and DELETE removes one entry by
 * path id or all entries.
 */
package com.dormevio.icon.mobile;

import com.dormevio.web.Call;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface MyOffenderClient {

    @GET("MyOffender")
    Call<List<MyOffenderDisplay>> loadScreen(@Query("includeNoNextReviewDate") Boolean includeNoNextReviewDate);

    @POST("MyOffender")
    Call<List<MyOffenderDisplay>> add(@Body RequestBody loadScreen);

    @DELETE("MyOffender/{id}")
    Call<Void> delete(@Path("id") int id);

    @DELETE("MyOffender")
    Call<Void> deleteAll();
}
