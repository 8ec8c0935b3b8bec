/*
 * Retrofit calls for an offender's employment records: an unfiltered list, a load by id, and two
 * POST saves to separate endpoints that both return the model container.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.web.Call;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

interface EmploymentInformationClient {

    @GET("offender/{offenderCode}/EmploymentInformation")
    Call<EmploymentInformationListContainer> EnumerateDisplayByOffenderCode(
            @retrofit2.http.Path("offenderCode") String offenderCode
    );
    @GET("offender/{offenderCode}/EmploymentInformation/{employmentInformationId}")
    Call<EmploymentInformationModelContainer> Load(
            @retrofit2.http.Path("offenderCode") String offenderCode,
            @retrofit2.http.Path("employmentInformationId") int employmentInformationId
    );

    /**
     * Posts to EmploymentInformationSaveOnAdd, an endpoint separate from the plain save below;
     * both send a RequestBody under the offender's path.
     */
    @POST("offender/{offenderCode}/EmploymentInformationSaveOnAdd")
    Call<EmploymentInformationModelContainer> SaveOnAdd(
            @retrofit2.http.Path("offenderCode") String offenderCode,
            @Body RequestBody requestBody);

    @POST("offender/{offenderCode}/EmploymentInformationSave")
    Call<EmploymentInformationModelContainer> Save(
            @retrofit2.http.Path("offenderCode") String offenderCode,
            @Body RequestBody requestBody

    );

}
