/*
 * Declares a Retrofit POST to the Region path that sends a caller-built body. Its method name
 * carries no filtering id, and the reply decodes straight into a list of DomainReferenceModel.
 */
package com.dormevio.icon.mobile.maintenance;

import com.dormevio.icon.mobile.common.DomainReferenceModel;
import com.dormevio.web.Call;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RegionClient {
    @POST("Region")
    Call<List<DomainReferenceModel>> EnumerateDomainReference(@Body RequestBody body);
}
