/*
 * Declares two Retrofit GETs under an offender's path. One lists all of that offender's movements,
 * and the other loads a single movement by its integer id, e.g. offender/A1/movement/42.
 */
package com.dormevio.icon.mobile.movements;

import com.dormevio.web.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;

interface MovementsClient {
    @GET("offender/{offenderCode}/movements")
    Call<MovementsListContainer> EnumerateDisplayByOffenderCode(@Path("offenderCode") String offenderCode);

    @GET("offender/{offenderCode}/movement/{movementId}")
    Call<MovementsModelContainer> Load(@Path("offenderCode") String offenderCode, @Path("movementId") int movementId);
}
