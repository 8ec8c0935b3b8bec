/*
 * Retrofit interface for the charge requests, resolved against the base URL given to the client
 * factory. Path parameters fill URL segments and Query parameters become query-string values. Each
 * method returns a Call, which the fragment enqueues; the list call also takes the order option
 * string.
 */
package com.dormevio.icon.mobile.chargeinformation;

import com.dormevio.web.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface ChargesClient {
    @GET("offender/{offenderCode}/charges")
    Call<ChargesListContainer> EnumerateDisplayPlusByOffenderCdForActive(@Path("offenderCode") String offenderCode, @Query("orderByOption") String value);

    @GET("offender/{offenderCode}/charges/{chargesId}")
    Call<ChargesModelContainer> Load(@Path("offenderCode") String offenderCode, @Path("chargesId") int chargeId);

    @GET("loadJurisdictionCd")
    Call<ChargesModelContainer> LoadJurisdictionCd(@Query("jurisdictionCdType") String jurisdictionCdType, @Query("includeJurisdictionCdId") int jurisdictionCdId);

    @GET("loadCrimeCd")
    Call<CrimeCodeContainer> LoadCrimeCd(@Query("crimeCodeCategory") String crimeCodeCategory, @Query("crimeCd") String crimeCd);

}
