/*
 * Retrofit interface that posts a JSON body to FileManager/downloadDocument and returns the raw
 * response body.
 */
package com.dormevio.icon.mobile.common;

import com.dormevio.web.Call;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

interface DocumentClient {
    @POST("FileManager/downloadDocument")
    Call<ResponseBody> downloadDocument(@Body RequestBody jsonBody);
}
