/*
 * Retrofit endpoints for generic notes: load one note by id, search an offender's notes between a
 * start and an end date, and save. Save posts to a path without an offender code and sends a
 * violation date and comments as query parameters beside the JSON body.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.web.Call;

import okhttp3.RequestBody;

import org.joda.time.DateTime;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface GenericNotesClient {

    @GET("offender/{offenderCode}/genericNotes/{genericNotesId}")
    Call<GenericNotesModelContainer> Load(@Path("offenderCode") String offenderCode, @Path("genericNotesId") int genericNotesId);

    @GET("offender/{offenderCode}/genericNotes")
    Call<GenericNotesListContainer> SearchByOffenderCode(@Path("offenderCode") String offenderCode, @Query("startDate") DateTime startDate, @Query("endDate") DateTime endDate);

    @POST("genericNotes")
    Call<GenericNotesModelContainer> Save(@Query("violationDate") DateTime violationDate, @Query("violationComments") String violationComments, @Body RequestBody body);
}
