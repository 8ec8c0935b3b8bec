/*
 * Retrofit interface for the body marking photo endpoints, with paths relative to the client's
 * base URL. It lists the photos of one body marking, loads one photo record by its file id, and
 * posts a record for saving. Save also carries deletes, which send status DELETED in the body.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import com.dormevio.web.Call;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

interface BodyMarkingsPhotoClient {
    @GET("offender/{offenderCode}/BodyMarkingsPhotoList/{bodyMarkingId}")
    Call<BodyMarkingsPhotoListContainer> ListBySourceTypeBySourceId(@Path("offenderCode") String offenderCode, @Path("bodyMarkingId") int bodyMarkingId);

    @GET("offender/{offenderCode}/BodyMarkingsPhoto/{offenderFileId}")
    Call<BodyMarkingsPhotoModel> Load(@Path("offenderCode") String offenderCode, @Path("offenderFileId") int offenderFileId);

    @POST("offender/{offenderCode}/BodyMarkingsPhotoSave")
    Call<BodyMarkingsPhotoModel> Save(@Path("offenderCode") String offenderCode, @Body RequestBody requestBody);
}
