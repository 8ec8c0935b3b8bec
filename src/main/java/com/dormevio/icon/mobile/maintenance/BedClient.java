/*
 * Declares a Retrofit POST to the Bed path that sends a caller-built request body and returns a
 * BedListContainer.
 */
package com.dormevio.icon.mobile.maintenance;

import com.dormevio.web.Call;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BedClient {
    @POST("Bed")
    Call<BedListContainer> EnumerateDomainReferenceByRoomId(@Body RequestBody body);
}
