/*
 * Interface annotated with Retrofit's GET and Query that asks OffenderTextBox for one offender and
 * returns the project's own Call of OffenderTextBoxModel; Retrofit leaves a null argument out of
 * the URL.
 */
package com.dormevio.icon.mobile.common;

import com.dormevio.web.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface OffenderTextBoxClient {

    @GET("OffenderTextBox")
    Call<OffenderTextBoxModel> loadOffender(
            @Query("offenderCode") String offenderCode,
            @Query("showPhoneNumber") Boolean showPhoneNumber,
            @Query("showPrimarySupStatus") Boolean showPrimarySupStatus
    );
}
