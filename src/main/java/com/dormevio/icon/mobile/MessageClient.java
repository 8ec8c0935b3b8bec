/*
 * Declares a Retrofit GET on Messages that returns a list of MessageDisplay.
 */
package com.dormevio.icon.mobile;

import com.dormevio.web.Call;

import java.util.List;

import retrofit2.http.GET;

interface MessageClient {

    @GET("Messages")
    Call<List<MessageDisplay>> GetMessages();
}
