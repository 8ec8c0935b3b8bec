package com.dormevio.icon.mobile.chargeinformation;

import android.content.Context;
import android.net.Uri;

import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.Call;
import com.dormevio.web.ClientFactory;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Fetches the paths that the supervision services build, signed as every client's request is. The
 * services read the answer with JsonService.
 */
interface SupervisionClient {
    @GET
    Call<ResponseBody> Get(@Url String path);

    /**
     * The answer to GET path, relative to rootUrl. It blocks, so it runs off the main thread (in a
     * RemoteAsyncTask). A failed status throws as Call.execute does.
     */
    static String get(Context context, String rootUrl, Uri.Builder path) throws IOException {
        return new ClientFactory.Builder()
                .baseUrl(rootUrl)
                .addSuccessInterceptor(new AndroidInterceptor(context))
                .context(context)
                .build()
                .create(SupervisionClient.class)
                .Get(path.build().toString())
                .execute()
                .string();
    }
}
