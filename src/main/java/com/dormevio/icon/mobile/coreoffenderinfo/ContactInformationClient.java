/*
 * Declares three calls under offender/{offenderCode}/contactInformation, with Retrofit
 * substituting each @Path value into the URL: a list filtered by type, a single-record load and a
 * save.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.web.Call;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit interface for the contact information web service methods.
 */
interface ContactInformationClient {

    /**
     * Lists the contact information of an offender, optionally filtered by contact type.
     */
    @GET("offender/{offenderCode}/contactInformation")
    Call<ContactInformationListContainer> EnumerateDisplayByOffenderCode(
            @retrofit2.http.Path("offenderCode") String offenderCode,
            @Query("contactTypeCode") String contactTypeCode
    );

    /**
     * Adds the record id as the last segment, e.g. offender/X/contactInformation/7, and returns
     * the model together with its lookup lists.
     */
    @GET("offender/{offenderCode}/contactInformation/{contactInformationId}")
    Call<ContactInformationModelContainer> Load(
            @retrofit2.http.Path("offenderCode") String offenderCode,
            @retrofit2.http.Path("contactInformationId") int contactInformationId
    );

    /**
     * POSTs the given body to the collection path and returns the saved model's container.
     */
    @POST("offender/{offenderCode}/contactInformation")
    Call<ContactInformationModelContainer> Save(
            @retrofit2.http.Path("offenderCode") String offenderCode,
            @Body RequestBody requestBody
    );
}
