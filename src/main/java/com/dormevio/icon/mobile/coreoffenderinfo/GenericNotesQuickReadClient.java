/*
 * Declares the quick-read request: a GET on offender/{offenderCode}/genericNotesQuickRead with the
 * offender code in the path and the start date, end date and current note reference key id as
 * query parameters, answered with a GenericNotesModelContainer.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.web.Call;

import org.joda.time.DateTime;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface GenericNotesQuickReadClient {
    @GET("offender/{offenderCode}/genericNotesQuickRead")
    Call<GenericNotesModelContainer> Search(@Path("offenderCode") String offenderCode,
                                            @Query("startDate") DateTime startDate,
                                            @Query("endDate") DateTime endDate,
                                            @Query("currentGenericNoteReferenceKeyId") int currentGenericNoteReferenceKeyId);
}
