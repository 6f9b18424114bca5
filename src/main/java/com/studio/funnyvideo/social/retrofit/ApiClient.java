package com.studio.funnyvideo.social.retrofit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instance behind ApiInterface. The base URL is read from the system property
 * "api.base.url"; by default it is the stand-in video server on this machine.
 */
public class ApiClient {

    public static final String BASE_URL = "http://localhost:8085/";

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
