/*
 * Declares a Retrofit POST to the WorkUnit path that sends a prebuilt body. The reply decodes
 * straight into a DomainReferenceModel list.
 */
package com.dormevio.icon.mobile.maintenance;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.web.Call;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WorkUnitClient {
    @POST("WorkUnit")
    Call<List<DomainReferenceModel>> EnumerateDomainReferenceByRegionId(@Body RequestBody body);
}
