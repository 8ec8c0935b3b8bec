/*
 * Retrofit service for an offender's address records, all addressed by offender code in the path.
 * It lists display entries, loads one record by numeric id, and saves with a POST, each returning
 * a Call of a container type.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.web.Call;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

interface AddressInformationClient {

    @GET("offender/{offenderCode}/addressInformation")
    Call<AddressInformationListContainer> EnumerateDisplayByOffenderCode(
            @Path("offenderCode") String offenderCode);

    @GET("offender/{offenderCode}/addressInformation/{addressInformationId}")
    Call<AddressInformationModelContainer> Load(
            @Path("offenderCode") String offenderCode,
            @Path("addressInformationId") int AddressInformationId
    );

    /**
     * A RequestBody is sent as given without a converter, so the caller picks its serialization
     * and content type.
     */
    @POST("offender/{offenderCode}/addressInformation")
    Call<AddressInformationModelContainer> Save(
            @Path("offenderCode") String offenderCode,
            @Body RequestBody body);
}
