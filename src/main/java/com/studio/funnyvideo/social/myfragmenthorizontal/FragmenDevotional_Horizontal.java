/*
 * Shows a vertical list of devotional-category videos fetched page by page from a Retrofit
 * endpoint and opens a tapped video in PlayActivity, sometimes after an interstitial ad.
 * onCreateView wires up the adapter, the endless-scroll listener and the ad, then either fetches
 * page one or reattaches the list it already holds. CallVideo_Json loads the first page, and
 * CallVideo_Json_Loadmore appends later pages while NextToken is not "0". Both methods share the
 * static list and token with every instance of the class, and the tap handler and the ad-dismiss
 * callback share pos.
 */
package com.studio.funnyvideo.social.myfragmenthorizontal;

import android.content.Intent;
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

public class FragmenDevotional_Horizontal extends Fragment {
    /**
     * Static, so the rows outlive this fragment's view and instance; the adapter reads this same
     * list, which is why changing it and then calling notifyDataSetChanged is enough to refresh
     * the screen.
     */
    private static ArrayList<VideoModel> VideoList_H_Devotional = new ArrayList<>();
    RecyclerView recycleview_video;
    VideolistAdapter_Landscape adapter;
    LinearLayoutManager linearVertical;
    String Language, Category;
    /**
     * Value sent as the "page" parameter: CallVideo_Json sets it to "1", each successful response
     * replaces it, and "0" means the server gave no further token, which stops load-more.
     */
    static String NextToken;
    ProgressBar progressBar_main, probottom;
    /**
     * Position of the last tapped row, kept so onInterstitialDismissed can open that same video
     * once the ad closes.
     */
    int pos;

    public FragmenDevotional_Horizontal() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        // Comma-separated value sent unchanged as the "language" request parameter.
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "devotional";

        progressBar_main = view.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);
        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);
        recycleview_video = view.findViewById(R.id.recycleview_video);

        // The adapter is built on the shared static list, so rows restored from an earlier
        // instance show without a new request.
        adapter = new VideolistAdapter_Landscape(getContext(), VideoList_H_Devotional, new VideolistAdapter_Landscape.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel videoModel, int position) {
                pos = position;
                try {
                    // Rows whose viewtype is 1 do nothing when tapped; if the lookup throws, the
                    // trace is printed and the tap is handled as a video anyway.
                    if (VideoList_H_Devotional.get(position).getViewtype() == 1)
                        return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The tap counter lives in AppConfigFile, so taps in other screens count too. For
                // example, with Interstitial_call at 3, the first three taps open the video
                // directly and the fourth tries to show the ad.
                AppConfigFile.Interstitial_zero++;
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {
                    // Playback is deferred to onInterstitialDismissed only when an ad is ready.
                    // Otherwise the counter is not reset and stays above the limit, so every later
                    // tap tries the ad again until one has loaded.
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        interstitialAd.show();
                    } else {
                        try {
                            // Opens the player directly; the extra keys, including the spelling
                            // "videotitile", are the ones PlayActivity is handed. A bad position
                            // is caught and the tap is dropped.
                            VideoModel model = VideoList_H_Devotional.get(position);
                            Intent intent = new Intent(getContext(), PlayActivity.class);
                            intent.putExtra("videourl", model.get_url());
                            intent.putExtra("videotitile", model.get_name());
                            intent.putExtra("videoid", model.getId());
                            intent.putExtra("videothumb", model.get_thumb());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        VideoModel model = VideoList_H_Devotional.get(position);
                        Intent intent = new Intent(getContext(), PlayActivity.class);
                        intent.putExtra("videourl", model.get_url());
                        intent.putExtra("videotitile", model.get_name());
                        intent.putExtra("videoid", model.getId());
                        intent.putExtra("videothumb", model.get_thumb());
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
            @RequiresApi(api = 19)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Another page is requested only while the server has supplied a next token; "0"
                // marks the end.
                if (!NextToken.equalsIgnoreCase("0"))
                    CallVideo_Json_Loadmore();
            }
        };
        recycleview_video.addOnScrollListener(scrollListener);

        // An empty list means nothing has been fetched yet. Otherwise the existing rows are
        // reattached, and NextToken keeps its earlier value, so scrolling continues from where it
        // stopped.
        if (VideoList_H_Devotional.isEmpty()) {
            CallVideo_Json();
        } else
            recycleview_video.setAdapter(adapter);

        // A new ad object is created for each view and is freed in onDestroyView.
        interstitialAd = new InterstitialAd(getContext(), AppConfigFile.Interstitial);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("Constraints", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("Constraints", "Interstitial ad dismissed.");
                // Starts loading the next ad before leaving, so one may be ready the next time the
                // tap threshold is passed.
                interstitialAd.loadAd();

                try {
                    // Uses pos saved at tap time rather than a callback argument, because the ad
                    // callback carries no row.
                    VideoModel model = VideoList_H_Devotional.get(pos);
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("videourl", model.get_url());
                    intent.putExtra("videotitile", model.get_name());
                    intent.putExtra("videoid", model.getId());
                    intent.putExtra("videothumb", model.get_thumb());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Constraints", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("Constraints", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("Constraints", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("Constraints", "Interstitial ad impression logged!");
            }
        });
        interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Assumes onCreateView ran and created the ad, because it is never null-checked here.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    InterstitialAd interstitialAd;


    public void CallVideo_Json() {
        // Restarts paging at "1" before the token is put into the request map.
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> data = new HashMap<>();
        data.put("category", Category);
        data.put("language", Language);
        data.put("page", NextToken);
        String baseurl = AppConfigFile.mainjsonlandscape();
        // The config value is URL-safe Base64 without padding or line breaks. It is decoded with
        // the platform default charset and passed as the first argument of GetVideo.
        byte[] bytes = Base64.decode(baseurl, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String text = new String(bytes);
        Call<VideoResponse> videocall = apiService.GetVideo(text, data);
        videocall.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    // The list is cleared as soon as any body arrives, before success is checked,
                    // so a body whose success is not "true" leaves the list empty.
                    VideoList_H_Devotional.clear();
                    VideoResponse videoResponse = response.body();
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        // A missing token is stored as "0", which turns off onLoadMore.
                        if (videoResponse.nextPageToken != null)
                            NextToken = videoResponse.nextPageToken;
                        else
                            NextToken = "0";

                        // Fills the shared list from the response items through
                        // util_file.Ads_Added. The adapter is attached only here on a first load,
                        // which is why the list starts blank until this callback runs.
                        util_file.Ads_Added(videoResponse.items, VideoList_H_Devotional);
                        recycleview_video.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        progressBar_main.setVisibility(View.GONE);
                    } else {
                        progressBar_main.setVisibility(View.GONE);
                    }
                } else {
                    progressBar_main.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<VideoResponse> call, @NonNull Throwable t) {
                // On a network failure only the spinner is hidden; the list is unchanged and
                // NextToken stays "1".
                progressBar_main.setVisibility(View.GONE);
            }
        });
    }

    public void CallVideo_Json_Loadmore() {
        // Shows the bottom spinner, not the full-screen one, while a further page loads.
        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> data = new HashMap<>();
        data.put("category", Category);
        data.put("language", Language);
        // Sends the token saved from the previous response, so pages come in server order.
        data.put("page", NextToken);
        String baseurl = AppConfigFile.mainjsonlandscape();
        byte[] bytes = Base64.decode(baseurl, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String text = new String(bytes);


        Call<VideoResponse> videocall = apiService.GetVideo(text, data);
        videocall.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    // No clear here: new items are appended after the rows already shown.
                    VideoResponse videoResponse = response.body();
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        if (videoResponse.nextPageToken != null)
                            NextToken = videoResponse.nextPageToken;
                        else
                            NextToken = "0";
                        util_file.Ads_Added(videoResponse.items, VideoList_H_Devotional);
                        adapter.notifyDataSetChanged();
                        probottom.setVisibility(View.GONE);
                    } else
                        probottom.setVisibility(View.GONE);
                } else {
                    probottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<VideoResponse> call, @NonNull Throwable t) {
                // Failure leaves NextToken unchanged, so a later scroll that triggers onLoadMore
                // asks for the same page again.
                probottom.setVisibility(View.GONE);
            }
        });

    }
}
