/*
 * Retrofit interface that loads one offender's information with a GET whose path embeds the
 * offender code.
 */
package com.dormevio.icon.mobile;

import com.dormevio.icon.mobile.coreoffenderinfo.OffenderInformationModel;
import com.dormevio.web.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;

interface OffenderInformationClient {
    @GET("offender/{offenderCode}")
    Call<OffenderInformationModel> loadOffender(@Path("offenderCode") String offenderCode);
}
