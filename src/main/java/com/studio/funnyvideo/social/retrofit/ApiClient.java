package com.studio.funnyvideo.social.retrofit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instance behind ApiInterface. The base URL is read from the system property
 * "api.base.url"; by default it is the stand-in video server on this machine. The instance is
 * kept, and built again only when that setting changes.
 */
public class ApiClient {

    public static final String BASE_URL = "http://localhost:8085/";

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        String baseUrl = System.getProperty("api.base.url", BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
