/*
 * Declares two Retrofit staff lookups. A POST to StaffInformation sends a caller-built body and
 * returns DomainReferencePlusModel entries, and a GET is scoped to one offender and filtered by
 * user name.
 */
package com.dormevio.icon.mobile.maintenance;

import com.dormevio.icon.mobile.common.DomainReferencePlusModel;
import com.dormevio.icon.mobile.common.StaffInformationModelContainer;
import com.dormevio.web.Call;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StaffInformationClient {
    @POST("StaffInformation")
    Call<List<DomainReferencePlusModel>> EnumerateDomainReferencePlusByLikeLastNm(@Body RequestBody requestBody);

    /**
     * offenderCode fills the path segment and userName is appended as a query parameter, e.g.
     * offender/A1/StaffInformation?userName=x.
     */
    @GET("offender/{offenderCode}/StaffInformation")
    Call<StaffInformationModelContainer> SearchByUserName(@Path("offenderCode") String offenderCode, @Query("userName") String userName);
}
