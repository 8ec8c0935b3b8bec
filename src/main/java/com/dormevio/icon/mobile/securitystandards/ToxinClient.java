/*
 * Declares the Retrofit HTTP calls for toxin records: substance panels and their substances, an
 * offender's toxin list by date range, loading one record with default region, work unit and staff
 * ids, and saving. Each method returns a Call, and the path templates are relative, so they
 * resolve against the base URL the client is built with.
 */
package com.dormevio.icon.mobile.securitystandards;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.icon.mobile.maintenance.SecurityStandardsToxinSubstancePlusModel;
import com.dormevio.web.Call;

import java.util.List;

import okhttp3.RequestBody;

import org.joda.time.DateTime;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface ToxinClient {

    /**
     * The id goes in the query string, not the path, so panel 5 requests
     * substancePanelId?substancePanelId=5.
     */
    @GET("substancePanelId")
    Call<List<SecurityStandardsToxinSubstancePlusModel>> LoadSecurityStandardToxinSubstance(
            @Query("substancePanelId") int substancePanelId);

    @GET("regionId/{regionId}/workUnitId/{workUnitId}")
    Call<List<DomainReferenceModel>> LoadSubstancePanel(
            @Path("regionId") int regionId,
            @Path("workUnitId") int workUnitId);

    @GET("offender/{offenderCode}/toxin")
    Call<ToxinListContainer> SearchByOffenderCode(
            @Path("offenderCode") String offenderCode,
            @Query("startDate") DateTime startDate,
            @Query("endDate") DateTime endDate);

    /**
     * Every id fills a path segment, so Load("A1", 7, 2, 3, 4) requests
     * offender/A1/toxin/7/defaultRegionId/2/defaultWorkUnitId/3/defaultStaffInformationId/4.
     */
    @GET("offender/{offenderCode}/toxin/{toxinId}/defaultRegionId/{defaultRegionId}/defaultWorkUnitId/{defaultWorkUnitId}/defaultStaffInformationId/{defaultStaffInformationId}")
    Call<ToxinModelContainer> Load(@Path("offenderCode") String offenderCode,
                                   @Path("toxinId") int toxinId,
                                   @Path("defaultRegionId") int defaultRegionId,
                                   @Path("defaultWorkUnitId") int defaultWorkUnitId,
                                   @Path("defaultStaffInformationId")int defaultStaffInformationId);

    /**
     * The body is an already built RequestBody, so the caller serializes the container and
     * Retrofit sends it unchanged.
     */
    @POST("offender/{offenderCode}/toxin")
    Call<ToxinModelContainer> Save(@Path("offenderCode") String offenderCode, @Body RequestBody securityStandardsToxinContainer);


}
