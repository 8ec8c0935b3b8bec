/*
 * Retrofit interface for offender search: a GET loads the supporting option lists, and a POST
 * sends a prebuilt request body and returns the matching offenders.
 */
package com.dormevio.icon.mobile;

import com.dormevio.icon.mobile.coreoffenderinfo.OffenderInformationDisplayForOffenderSearch;
import com.dormevio.web.Call;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

interface OffenderSearchClient {
    @GET("OffenderSearch")
    Call<OffenderSearchSupportModel> loadSupport();

    @POST("OffenderSearch")
    Call<List<OffenderInformationDisplayForOffenderSearch>> search(@Body RequestBody params);
}
