/*
 * Shows a two-column grid of "attitude" videos fetched page by page from a remote JSON endpoint,
 * and opens PlayActivity when a video cell is tapped, sometimes after a Facebook interstitial ad.
 * onCreateView builds the adapter, grid and endless-scroll listener over the static list
 * VideoList_F_Attitude. It then either starts the first fetch with CallVideo_Json or, when the
 * list already holds items from an earlier view, just reattaches the adapter. Scrolling near the
 * end calls CallVideo_Json_Loadmore, which sends the static NextToken as the page and appends to
 * the same list. Taps count up AppConfigFile.Interstitial_zero; once it passes Interstitial_call
 * and an ad is loaded, the ad is shown and playback waits for onInterstitialDismissed, which reads
 * the tapped index from pos.
 */
package com.studio.funnyvideo.social.myfragmentfunny;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import com.studio.funnyvideo.social.adapter.VideolistAdapter_Portrait;
import com.studio.funnyvideo.social.retrofit.ApiClient;
import com.studio.funnyvideo.social.retrofit.ApiInterface;
import com.studio.funnyvideo.social.util_file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAttitude_Funny extends Fragment {

    /**
     * Static, so it outlives the fragment's view and any one instance, and onCreateView reuses its
     * contents instead of refetching while it is non-empty. The adapter, the click handler and
     * both fetch callbacks all work on this same list.
     */
    private static ArrayList<VideoModel> VideoList_F_Attitude= new ArrayList<>();
    RecyclerView recycleview_video;
    VideolistAdapter_Portrait adapter;
    ProgressBar progressBar_main,probottom;

    /**
     * Page value sent with the next request. It is set to "1" before the first fetch, then to the
     * server's nextPageToken, or to "0" when the server sends none, which onLoadMore reads as no
     * further pages. Static, so it is shared by every instance of this class.
     */
    static String NextToken;

    /**
     * Sent as the "language" request parameter; onCreateView sets it to a comma-separated list,
     * and Category is sent as "category".
     */
    String Language;
    String Category;


    /**
     * Created in onCreateView and destroyed in onDestroyView; its dismiss callback starts playback
     * of the item at pos.
     */
    InterstitialAd interstitialAd;
    /**
     * Index of the last tapped item, kept so the ad dismiss callback can open the same video after
     * the ad closes.
     */
    int pos = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video, container, false);

        Language= "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category= "attitude";

        progressBar_main = view.findViewById(R.id.progressBar);
        // Both spinners start hidden; progressBar_main covers the first-page load and probottom
        // covers load-more requests.
        progressBar_main.setVisibility(View.GONE);

        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

       // Init List
        recycleview_video = view.findViewById(R.id.recycleview_video);

        // The adapter reads the static list directly, so changes the fetch callbacks make to it
        // appear once notifyDataSetChanged is called.
        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_F_Attitude, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel contact, int position) {
                // Saved before the view-type check so onInterstitialDismissed knows which item was
                // chosen.
                pos = position;
                try {
                    // Items with view type 1 do nothing on tap and don't count toward the ad
                    // counter; if the lookup throws, the exception is only printed and the tap
                    // goes on.
                    if (VideoList_F_Attitude.get(position).getViewtype() == 1) {
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Interstitial_zero lives in AppConfigFile, so taps in the other fragments that
                // use it add to the same count. Example: if Interstitial_call were 2 and the
                // counter started at 0, the first two taps open the video directly; the third
                // makes it 3, which is greater than 2, so an ad is tried.
                AppConfigFile.Interstitial_zero++;
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {
                    if (interstitialAd.isAdLoaded()) {
                        // The counter resets only when an ad is really shown; with no ad loaded it
                        // keeps growing, so the next tap tries again.
                        AppConfigFile.Interstitial_zero = 0;
                        // Playback is not started here; onInterstitialDismissed opens PlayActivity
                        // for pos once the user closes the ad.
                        interstitialAd.show();
                    } else {

                        try {
                            // No ad is ready, so the video opens at once instead of waiting.
                            VideoModel videoModel = VideoList_F_Attitude.get(position);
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
                } else {

                    // Below the threshold: the video opens straight away with the same four
                    // extras.
                    try {
                        VideoModel videoModel = VideoList_F_Attitude.get(position);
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

        // Two columns; the span lookup below decides how many of them each item takes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Stays -1 if the adapter lookup throws, which falls to the default branch.
                int viewtype = -1;

                try {
                    viewtype = adapter.getItemViewType(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                switch (viewtype) {

                    // View type 0 takes one column, so two such items share a row; view type 1
                    // takes both columns and fills the row alone.
                    case 0:
                        return 1;

                    case 1:
                        return 2;

                    default:
                        return -1;
                }
            }
        });
        recycleview_video.setLayoutManager(gridLayoutManager);

        // ADD OnScrollListener
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // More pages are fetched only while the server has given a next token; "0" marks
                // the last page.
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }
            }
        };

        // ATTACH SCROLLER TO RECYCLER
        recycleview_video.addOnScrollListener(scrollListener);
        // Video List
        if (VideoList_F_Attitude.isEmpty()) {
            // Only an empty list triggers the first-page fetch, which attaches the adapter itself
            // when the data arrives.
            CallVideo_Json();
        } else {
            // A list still holding items from an earlier view is shown as it is, with no network
            // call.
            recycleview_video.setAdapter(adapter);
        }

        // ADS
        interstitialAd = new InterstitialAd(Objects.requireNonNull(getContext()),AppConfigFile.Interstitial);
        // Set a listener to get notified on changes or when the user interact with the ad.
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("Constraints", "Interstitial ad displayed.");
            }

            // Playback for a tap that crossed the threshold starts here, after the ad closes.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("Constraints", "Interstitial ad dismissed.");

                // The next ad starts loading right away so one can be ready the next time the
                // threshold is crossed.
                interstitialAd.loadAd();

                try {

                    // Opens the video tapped before the ad, using the index saved in pos; any
                    // exception is printed and nothing opens.
                    VideoModel videoModel = VideoList_F_Attitude.get(pos);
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

        // First ad request; its result arrives through onAdLoaded or onError. A tap before it
        // loads finds isAdLoaded false and plays directly.
        interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The ad is released before the view goes, and a new one is made in the next onCreateView.
        interstitialAd.destroy();
        super.onDestroyView();
    }


    //Get Latest Video list
    public void CallVideo_Json() {

        // Always restarts from page 1, so this reloads the list from the top.
        NextToken = "1";

        progressBar_main.setVisibility(View.VISIBLE);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // Request parameters
        Map<String, String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language", Language);
        params.put("page", NextToken);


        // The request URL comes from decoding AppConfigFile.mainjsonfunnyvideo() as URL-safe
        // Base64 without padding or line wraps. It is decoded again on every request and turned
        // into a String with the platform default charset.
        byte[] data = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String FullMainUrl = new String(data);


        // GetVideo takes the full URL plus the query map. enqueue runs the request in the
        // background, and Retrofit on Android delivers onResponse or onFailure on the main thread,
        // where views may be touched.
        Call<VideoResponse> call = apiInterface.GetVideo(FullMainUrl, params);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                // A null body, as Retrofit gives for a non-2xx response, just hides the spinner
                // and leaves the list untouched.
                if (response.body() != null) {

                    // The list is emptied as soon as any body arrives, before the success flag is
                    // checked, so a first page replaces older items rather than extending them.
                    VideoList_F_Attitude.clear();
                    VideoResponse videoResponse = response.body();
                    // success is a string compared without regard to case, so "true" and "TRUE"
                    // both count.
                    if (videoResponse.success.equalsIgnoreCase("true")) {

                        // A missing nextPageToken becomes "0" so that onLoadMore stops requesting.
                        if(videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }

                        // util_file.Ads_Added is given the new items and the shared list; whatever
                        // it puts in the list is what the grid shows.
                        util_file.Ads_Added(videoResponse.items,VideoList_F_Attitude);

                        // The adapter is attached here rather than earlier, so on a first load the
                        // grid stays empty until the first page arrives.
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

                // A network or parsing failure only hides the spinner; NextToken stays "1" from
                // the start of the call.
                progressBar_main.setVisibility(View.GONE);
            }
        });

    }

    // Get Load more/old  Video list
    public void CallVideo_Json_Loadmore() {

        // Only the bottom spinner shows, so items already on screen stay visible while the next
        // page loads.
        probottom.setVisibility(View.VISIBLE);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // Request parameters
        Map<String, String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language", Language);
        // Sends the token stored by the previous response. The list is not cleared in this method,
        // so new items are appended.
        params.put("page", NextToken);

        byte[] data = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String FullMainUrl = new String(data);

        Call<VideoResponse> call = apiInterface.GetVideo(FullMainUrl, params);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                if (response.body() != null) {

                    VideoResponse videoResponse = response.body();
                    if (videoResponse.success.equalsIgnoreCase("true")) {

                        if(videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }

                        // The new items are added to the existing list, and notifyDataSetChanged
                        // redraws the whole grid.
                        util_file.Ads_Added(videoResponse.items,VideoList_F_Attitude);
                        adapter.notifyDataSetChanged();

                        probottom.setVisibility(View.GONE);

                    } else {
                        probottom.setVisibility(View.GONE);
                    }
                } else {
                    probottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<VideoResponse> call, @NonNull Throwable t) {

                // On failure the token is unchanged, so the next onLoadMore asks for the same page
                // again.
                probottom.setVisibility(View.GONE);
            }
        });

    }

}
