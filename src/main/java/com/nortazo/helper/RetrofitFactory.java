package com.nortazo.helper;

import d.w;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    /**
     * Builds a Retrofit instance with a Gson converter and two-minute timeouts. The sync methods
     * set up their own clients with five-minute timeouts instead.
     */
    public static Retrofit createRetrofit(String baseUrl) {
        w client = new w.a_2().b(2L, TimeUnit.MINUTES)
                .c(2L, TimeUnit.MINUTES)
                .a(2L, TimeUnit.MINUTES).a();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }
}
