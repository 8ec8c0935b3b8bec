/*
 * Declares a Retrofit POST to the Facility path that sends a caller-built request body. The reply
 * decodes straight into a list of DomainReferenceModel, with no wrapper object.
 */
package com.dormevio.icon.mobile.maintenance;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.web.Call;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FacilityClient {
    @POST("Facility")
    Call<List<DomainReferenceModel>> EnumerateDomainReferenceByRegionId(@Body RequestBody body);
}
