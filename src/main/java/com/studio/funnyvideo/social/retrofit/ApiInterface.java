/*
 * Declares Retrofit GET requests whose full URL is passed in by the caller; each method returns an
 * unsent Call that must be executed or enqueued.
 */
package com.studio.funnyvideo.social.retrofit;

import com.studio.funnyvideo.social.adapter.VideoResponse;
import com.studio.funnyvideo.social.adapter.myads_structure;
import com.studio.funnyvideo.social.adapter.nativemyadsmodel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiInterface {

    /**
     * Each map entry is appended to the given URL as a query parameter.
     */
    @GET
    Call<VideoResponse> GetVideo(@Url String url, @QueryMap Map<String, String> params);


    @GET
    Call<myads_structure> MyAds(@Url String url);

    @GET
    Call<nativemyadsmodel> NativeMyads(@Url String url);
}
