/*
 * Declares the HTTP endpoints for non-toxin security-standard records. ClientFactory turns them
 * into a client. They load one record using a default region and work unit, list the types and
 * subtypes for a work unit, save a record, and search an offender's records within a date range.
 * Each method returns a Call that the caller enqueues.
 */
package com.dormevio.icon.mobile.securitystandards;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.web.Call;

import java.util.List;

import okhttp3.RequestBody;

import org.joda.time.DateTime;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface NonToxinClient {
	@GET("offender/{offenderCode}/nonToxin/{toxinId}/defaultRegionId/{defaultRegionId}/defaultWorkUnitId/{defaultWorkUnitId}")
	Call<NonToxinModelContainer> Load(@Path("offenderCode") String offenderCode, @Path("toxinId") int toxinId, @Path("defaultRegionId") int defaultRegionId, @Path("defaultWorkUnitId") int defaultWorkUnitId);

	@GET("workUnitId/{workUnitId}/loadNonToxinSubtype")
	Call<NonToxinSubtypeContainer> LoadNonToxinSubType(@Path("workUnitId") int workUnitId, @Query("nonToxinTypeId") int id, @Query("includenonToxinTypeId") int nonToxinTypeId);

	@GET("workUnitId/{workUnitId}/includenonToxinTypeId/{includenonToxinTypeId}")
	Call<List<DomainReferenceModel>> LoadNonToxinType(@Path("workUnitId") int workUnitId, @Path("includenonToxinTypeId") int includenonToxinTypeId);

	@POST("offender/{offenderCode}/nonToxin")
	Call<NonToxinModelContainer> Save(@Path("offenderCode") String offenderCode, @Body RequestBody model);

	@GET("offender/{offenderCode}/nonToxin")
	Call<NonToxinListContainer> SearchByOffenderCode(@Path("offenderCode") String offenderCode, @Query("startDate") DateTime startDate, @Query("endDate") DateTime endDate);
}
