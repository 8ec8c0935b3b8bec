/*
 * Retrofit endpoints for employment phones, relative to the root URL the client is built with.
 * Load returns one phone with both dropdown lists, the list call returns display rows for one
 * employment record, and Save posts a JSON body used for add, edit and delete alike, told apart by
 * its status.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.web.Call;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

interface EmploymentPhoneClient {

    @GET("offender/{offenderCode}/EmploymentPhone/{employmentPhoneId}")
    Call<EmploymentPhoneModelContainer> Load(@Path("offenderCode") String offenderCode, @Path("employmentPhoneId") int employmentPhoneId);

    @GET("offender/{offenderCode}/EmploymentPhoneList/{employmentInformationId}")
    Call<EmploymentPhoneListContainer> EnumerateDisplayByEmploymentInformationId(@Path("offenderCode") String offenderCode, @Path("employmentInformationId") int employmentInformationId);

    @POST("offender/{offenderCode}/EmploymentPhoneSave")
    Call<EmploymentPhoneModelContainer> Save(@Path("offenderCode") String offenderCode, @Body RequestBody body);
}
