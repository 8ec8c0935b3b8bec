/*
 * Declares the HTTP GET endpoints that fetch one intervention or an offender's intervention list.
 * They resolve against the base URL the client is built with, and each returned Call is run by the
 * caller.
 */
package com.dormevio.icon.mobile.interventions;

import com.dormevio.web.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface InterventionsClient {
  /**
   * Both path placeholders are filled from the arguments; the offender code goes into the path as
   * given.
   */
  @GET("offender/{offenderCode}/interventions/{interventionId}")
  Call<InterventionsModelContainer> Load(@Path("offenderCode") String offenderCode, @Path("interventionId") int interventionId);
  @GET("offender/{offenderCode}/interventions")
  Call<InterventionsListContainer> EnumerateDisplayByOffenderCode(@Path("offenderCode") String offenderCode);
}
