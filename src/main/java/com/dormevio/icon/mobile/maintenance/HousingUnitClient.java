/*
 * Declares a Retrofit POST to the HousingUnit path that takes a prebuilt request body and yields a
 * HousingUnitListContainer wrapper.
 */
package com.dormevio.icon.mobile.maintenance;

import com.dormevio.web.Call;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface HousingUnitClient {
    @POST("HousingUnit")
    Call<HousingUnitListContainer> EnumerateDomainReferenceByFacilityId(@Body RequestBody body);
}
