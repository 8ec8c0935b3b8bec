/*
 * Declares two GET endpoints under an offender: one lists the body markings for an offender code,
 * the other loads one marking by id, with each path segment filled from its matching parameter.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.web.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;

interface BodyMarkingsClient {
    @GET("offender/{offenderCode}/BodyMarkings")
    Call<BodyMarkingsListContainer> EnumerateDisplayByOffenderCode(@Path("offenderCode") String offenderCode);

    @GET("offender/{offenderCode}/bodyMarkings/{bodyMarkingId}")
    Call<BodyMarkingsModelContainer> Load(@Path("offenderCode") String offenderCode, @Path("bodyMarkingId") int bodyMarkingId);
}
