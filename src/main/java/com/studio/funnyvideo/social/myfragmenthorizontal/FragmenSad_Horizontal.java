/*
 * Presents the "sad" video category as a vertically scrolling, paged list and launches
 * PlayActivity for the chosen row, inserting an interstitial ad every so many taps. onCreateView
 * sets up the list, its adapter, the endless-scroll listener and the ad; CallVideo_Json loads page
 * one and CallVideo_Json_Loadmore adds following pages, both passing the response items through
 * util_file.Ads_Added into the static VideoList_H_Sad. That list and this class's own static
 * NextToken persist across view recreation, so returning to the screen shows cached rows and keeps
 * paging where it stopped. The ad pacing counter in AppConfigFile is shared with the love-video
 * fragment.
 */
package com.studio.funnyvideo.social.myfragmenthorizontal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.studio.funnyvideo.social.AppConfigFile;
import com.studio.funnyvideo.social.EndlessRecyclerViewScrollListener;
import com.studio.funnyvideo.social.PlayActivity;
import com.studio.funnyvideo.social.R;
import com.studio.funnyvideo.social.adapter.VideoModel;
import com.studio.funnyvideo.social.adapter.VideoResponse;
import com.studio.funnyvideo.social.adapter.VideolistAdapter_Landscape;
import com.studio.funnyvideo.social.retrofit.ApiClient;
import com.studio.funnyvideo.social.retrofit.ApiInterface;
import com.studio.funnyvideo.social.util_file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmenSad_Horizontal extends Fragment{

    /**
     * Query filters for every request: a comma-separated language list and the category, both
     * assigned in onCreateView before the first call.
     */
    String Language;
    String Category;

    /**
     * Held statically so rows survive the view being destroyed; the adapter wraps this very list,
     * so edits show once notifyDataSetChanged is called.
     */
    private static ArrayList<VideoModel> VideoList_H_Sad = new ArrayList<>();
    RecyclerView recycleview_video;
    VideolistAdapter_Landscape adapter;
    LinearLayoutManager linearVertical;

    ProgressBar progressBar_main;
    ProgressBar probottom;

    /**
     * Next page to request: "1" on a full load, the returned nextPageToken after a successful
     * response, "0" once the server sends none, which blocks further load-more calls. Shared by
     * all instances of this class.
     */
    static String NextToken;

    //==========Interstitial_ad=============
    InterstitialAd interstitialAd;
    /**
     * Remembers the tapped row so the dismissal callback, which fires later, can open that video.
     */
    int pos;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "sad";

        progressBar_main = view.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);

        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video = view.findViewById(R.id.recycleview_video);

        adapter = new VideolistAdapter_Landscape(getContext(), VideoList_H_Sad, new VideolistAdapter_Landscape.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel item, int pos) {

                FragmenSad_Horizontal.this.pos = pos;

                try {
                    // A row with view type 1 ignores the tap and does not count toward the ad
                    // limit; a lookup exception is printed and handling continues into the ad
                    // logic.
                    if (VideoList_H_Sad.get(pos).getViewtype() == 1){
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //----------ADS Call----------

                AppConfigFile.Interstitial_zero++;

                // Example with Interstitial_call of 2: the first two taps play directly, the third
                // makes the counter 3, above 2. A loaded ad resets the counter to 0 and is shown,
                // playback following on dismissal; without one the video starts now and the
                // counter stays high, so every following tap checks for an ad again.
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {

                    if (interstitialAd.isAdLoaded() == true){

                        AppConfigFile.Interstitial_zero = 0;
                        // Playback is deferred to onInterstitialDismissed, which uses pos.
                        interstitialAd.show();
                    }
                    else {
                        try {
                            // These four extras are repeated in three places here; keep all copies
                            // in step when editing one.
                            VideoModel videoModel = VideoList_H_Sad.get(pos);
                            Intent intent = new Intent(getContext(), PlayActivity.class);
                            intent.putExtra("videourl", videoModel.get_url());
                            intent.putExtra("videotitile", videoModel.get_name());
                            intent.putExtra("videoid", videoModel.getId());
                            intent.putExtra("videothumb", videoModel.get_thumb());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                else {

                    try {
                        VideoModel videoModel = VideoList_H_Sad.get(pos);
                        Intent intent = new Intent(getContext(), PlayActivity.class);
                        intent.putExtra("videourl", videoModel.get_url());
                        intent.putExtra("videotitile", videoModel.get_name());
                        intent.putExtra("videoid", videoModel.getId());
                        intent.putExtra("videothumb", videoModel.get_thumb());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });

        linearVertical = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recycleview_video.setLayoutManager(linearVertical);

        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearVertical) {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // A token of "0" marks the final page, so the end of the list triggers nothing
                // more. NextToken is set by this point, either by CallVideo_Json before it returns
                // or by the earlier load that filled the list.
                if (NextToken.equalsIgnoreCase("0")) {

                } else {
                    CallVideo_Json_Loadmore();
                }

            }
        };

        recycleview_video.addOnScrollListener(scrollListener);


        // With no rows held, or after a first-page response emptied the list, a full load is
        // started; otherwise the cached rows are attached at once with no request.
        if (VideoList_H_Sad.isEmpty())
        {
            CallVideo_Json();
        }
        else {
            recycleview_video.setAdapter(adapter);
        }


        ///--------Interstitial Ads-----------

        interstitialAd = new InterstitialAd(getContext(), AppConfigFile.Interstitial);
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("Constraints", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("Constraints", "Interstitial ad dismissed.");

                // Requests a fresh ad immediately so one can be ready the next time the counter
                // passes the limit.
                interstitialAd.loadAd();

                try {
                    // Launches the video the user picked before the ad appeared, found through
                    // pos.
                    VideoModel videoModel = VideoList_H_Sad.get(pos);
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("videourl", videoModel.get_url());
                    intent.putExtra("videotitile", videoModel.get_name());
                    intent.putExtra("videoid", videoModel.getId());
                    intent.putExtra("videothumb", videoModel.get_thumb());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("Constraints", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("Constraints", "Interstitial ad is loaded and ready to be displayed!");

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("Constraints", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("Constraints", "Interstitial ad impression logged!");
            }
        });

        // Starts the first ad load; isAdLoaded stays false until it finishes, so taps past the
        // limit meanwhile open the player directly.
        interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Frees the ad along with the view; a new ad object is made on every onCreateView.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    public void CallVideo_Json() {

        // Begins again at page one; this load replaces the list instead of extending it.
        NextToken = "1";

        progressBar_main.setVisibility(View.VISIBLE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language", Language);
        params.put("page", NextToken);

        // The request path is kept Base64-encoded (URL-safe, unwrapped, unpadded) in AppConfigFile
        // and decoded per call; the String constructor uses the platform default charset.
        byte[] decodedBytes = Base64.decode(AppConfigFile.mainjsonlandscape(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        // Convert the bytes to a string
        String decodedUrl = new String(decodedBytes);

        Call<VideoResponse> call = apiService.GetVideo(decodedUrl,params);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                if (response.body() != null) {

                    // The list is emptied for any non-null body before success is checked, so an
                    // unsuccessful body leaves no rows.
                    VideoList_H_Sad.clear();
                    VideoResponse dataResponse = response.body();

                    if (dataResponse.success.equalsIgnoreCase("true")) {

                        if (dataResponse.nextPageToken != null) {

                            NextToken = dataResponse.nextPageToken;

                        } else {
                            NextToken = "0";
                        }

                        util_file.Ads_Added(dataResponse.items, VideoList_H_Sad);

                        // Only here does a fresh load attach the adapter, so nothing is drawn
                        // until the first page succeeds.
                        recycleview_video.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        progressBar_main.setVisibility(View.GONE);

                    }
                    else {
                        progressBar_main.setVisibility(View.GONE);
                    }

                } else {
                    progressBar_main.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(@NonNull Call<VideoResponse> call, @NonNull Throwable t) {

                // On failure only the spinner is hidden; existing rows stay and NextToken remains
                // "1".
                progressBar_main.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Fetches the page given by NextToken and adds it after the current rows, with the bottom
     * spinner visible; onLoadMore calls this only while NextToken is not "0".
     */
    public void CallVideo_Json_Loadmore() {

        probottom.setVisibility(View.VISIBLE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language", Language);
        params.put("page", NextToken);

        byte[] decodedBytes = Base64.decode(AppConfigFile.mainjsonlandscape(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        // Convert the bytes to a string
        String decodedUrl = new String(decodedBytes);
        Call<VideoResponse> call = apiService.GetVideo(decodedUrl,params);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                if (response.body() != null) {

                    VideoResponse dataResponse = response.body();

                    if (dataResponse.success.equalsIgnoreCase("true")) {

                        if (dataResponse.nextPageToken != null) {

                            NextToken = dataResponse.nextPageToken;

                        } else {
                            NextToken = "0";
                        }

                        // New items are added after the old ones; notifyDataSetChanged then
                        // refreshes the entire list, not just the added range.
                        util_file.Ads_Added(dataResponse.items, VideoList_H_Sad);
                        adapter.notifyDataSetChanged();

                        probottom.setVisibility(View.GONE);

                    }
                    else {
                        probottom.setVisibility(View.GONE);
                    }

                } else {
                    probottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<VideoResponse> call, @NonNull Throwable t) {
                // Since NextToken is updated only on success, the next load-more after a failure
                // repeats the same page request.
                probottom.setVisibility(View.GONE);
            }
        });

    }

}
