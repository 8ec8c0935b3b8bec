/*
 * Declares the HTTP endpoints used for address phones, each under a path scoped to the offender
 * code: a POST that saves a JSON body, a GET for one record with its lookup lists, and a GET for
 * the phone rows of one address.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.web.Call;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

interface AddressPhoneClient {

    @POST("offender/{offenderCode}/AddressPhoneSave")
    Call<AddressPhoneModelContainer> Save(@Path("offenderCode") String offenderCode, @Body RequestBody body);

    @GET("offender/{offenderCode}/AddressPhone/{addressPhoneId}")
    Call<AddressPhoneModelContainer> Load(@Path("offenderCode") String offenderCode, @Path("addressPhoneId") int addressPhoneId);

    @GET("offender/{offenderCode}/AddressPhoneList/{addressInformationId}")
    Call<AddressPhoneListContainer> EnumerateDisplayByAddressInformationIdd(@Path("offenderCode") String offenderCode, @Path("addressInformationId") int addressInformationId);
}
