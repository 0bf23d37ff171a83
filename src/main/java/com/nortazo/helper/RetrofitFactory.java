/*
 * Builds a Retrofit instance for the given base URL with Gson conversion and a new OkHttp client
 * whose read, write and connect timeouts are two minutes; nothing is cached between calls.
 */
package com.nortazo.helper;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    public static Retrofit createRetrofit(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(2L, TimeUnit.MINUTES)
                .writeTimeout(2L, TimeUnit.MINUTES)
                .connectTimeout(2L, TimeUnit.MINUTES).build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }
}
