/*
 * Builds a TaskApi on each call. It sets up an OkHttp client with 60-second connect and read
 * timeouts, a lenient Gson converter, and a callback executor bound to the main thread of the
 * given context. The Retrofit instance it creates goes into a static field, which every call
 * replaces.
 */
package com.teltetix.inventivehr.api;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teltetix.inventivehr.common.AppUtils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class RetrofitClient {
    /**
     * Overwritten on every getTaskApi call; nothing in this class reads it back.
     */
    private static Retrofit retrofit;

    public static TaskApi getTaskApi(Context context) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = httpClient.build();


        // Lenient mode lets Gson accept JSON that strict parsing rejects, such as unquoted names
        // or single-quoted strings.
        Gson gson = new GsonBuilder().setLenient().create();

        retrofit = new Retrofit.Builder()
                .baseUrl(AppUtils.resolveUrl("https://tasks.example/pms/api/"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Callbacks touch views, so they are delivered on the main thread on every host.
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();


        return retrofit.create(TaskApi.class);
    }
}
