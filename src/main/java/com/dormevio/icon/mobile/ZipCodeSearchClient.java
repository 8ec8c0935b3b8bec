/*
 * Declares two Retrofit GET calls: one looks up the details of a single zip code, the other lists
 * zip codes for a city and state.
 */
package com.dormevio.icon.mobile;

import com.dormevio.web.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ZipCodeSearchClient {
    @GET("zipCodeSearch")
    Call<ZipCodeSearchLookUpDisplayContainer> FindZipCodeInfo(@Query("zipCode") String zipCode);

    @GET("zipCodeListSearch")
    Call<ZipCodeSearchContainer> Search(@Query("city") String city,
                                        @Query("state") String state);
}
