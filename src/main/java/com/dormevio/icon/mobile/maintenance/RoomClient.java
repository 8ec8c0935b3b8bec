/*
 * Declares a Retrofit POST to the Room path that takes a raw request body and returns a
 * RoomListContainer.
 */
package com.dormevio.icon.mobile.maintenance;

import com.dormevio.web.Call;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RoomClient {
    @POST("Room")
    Call<RoomListContainer> EnumerateDomainReferenceByHousingUnitId(@Body RequestBody body);
}
