/*
 * Shows a two-column grid of devotional videos fetched in pages from a Retrofit service and starts
 * PlayActivity when a video is tapped, sometimes after an interstitial ad. The fetched items live
 * in a static list, so returning to the fragment shows them without a new request. The first page
 * comes from CallVideo_Json, which replaces the list. Later pages come from
 * CallVideo_Json_Loadmore, triggered by the endless scroll listener while the static NextToken
 * differs from "0". A tap counter in AppConfigFile picks when to show the ad, and closing the ad
 * plays the video at the saved position pos.
 */
package com.studio.funnyvideo.social.myfragmentvertical;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmenDevotional_Vertical extends Fragment {
    /**
     * Static list shared by all instances of this class, so it survives view recreation; the
     * adapter reads it and util_file.Ads_Added adds each page's items.
     */
    private static ArrayList<VideoModel> VideoList_V_Devotional = new ArrayList<>();
    GridLayoutManager Gridlayer;
    /**
     * Paging token used as the "page" parameter: "1" on a first load, the server's nextPageToken
     * after each successful page, and "0" when no token came back. It is static and shared by
     * every instance.
     */
    static String NextToken;
    ProgressBar progressBar_main, probottom;
    VideolistAdapter_Portrait adapter;
    RecyclerView recycleview_video;
    String Language, Category;
    /**
     * Index of the last tap, read by onInterstitialDismissed to play the chosen video after the ad
     * closes.
     */
    int pos;
    InterstitialAd interstitialAd;

    /**
     * The framework instantiates fragments through this no-argument constructor when it restores
     * them.
     */
    public FragmenDevotional_Vertical() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        // Both strings are sent with every request as the "language" and "category" parameters.
        Language="hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category="devotional";

        progressBar_main = view.findViewById(R.id.progressBar);
        // The main bar covers first-page loads and probottom covers load-more; both stay hidden
        // until a request starts.
        progressBar_main.setVisibility(View.GONE);
        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);
        recycleview_video = view.findViewById(R.id.recycleview_video);
        // Clicks are routed either straight to playback or through the interstitial, based on the
        // shared tap counter.
        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_V_Devotional, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel item, final int position) {
                // Saved first, since the ad path returns without playing and the dismiss callback
                // must know which item was tapped.
                pos=position;
                try {
                    // Items of type 1 span the full row and are not opened. A lookup exception is
                    // only logged, and the tap continues.
                    if (VideoList_V_Devotional.get(position).getViewtype() == 1) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Example with Interstitial_call = 2: taps 1 and 2 play immediately, and tap 3
                // (counter 3 > 2) shows the ad if one is loaded and resets the counter. With no ad
                // loaded, every following tap stays above the limit and plays directly until an ad
                // finishes loading.
                AppConfigFile.Interstitial_zero++;

                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        // The video is opened later, in onInterstitialDismissed, not here.
                        interstitialAd.show();
                    } else {
                        try {
                            VideoModel videoModel = VideoList_V_Devotional.get(position);
                            // All three launch sites must pass the same extras with identical
                            // keys; a failure here is only printed, and no activity starts.
                            Intent i = new Intent(getContext(), PlayActivity.class);
                            i.putExtra("videourl", videoModel.get_url());
                            i.putExtra("videotitile", videoModel.get_name());
                            i.putExtra("videoid", videoModel.getId());
                            i.putExtra("videothumb", videoModel.get_thumb());
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        VideoModel videoModel = VideoList_V_Devotional.get(position);
                        Intent i = new Intent(getContext(), PlayActivity.class);
                        i.putExtra("videourl", videoModel.get_url());
                        i.putExtra("videotitile", videoModel.get_name());
                        i.putExtra("videoid", videoModel.getId());
                        i.putExtra("videothumb", videoModel.get_thumb());
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // A span size of 1 gives type 0 half a row, and 2 gives type 1 the full row.
        Gridlayer = new GridLayoutManager(getContext(), 2);
        Gridlayer.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Stays -1 if getItemViewType throws, so such a position uses the default branch.
                int viewType = -1;
                try {
                    viewType = adapter.getItemViewType(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                switch (viewType) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return -1;
                }
            }
        });
        recycleview_video.setLayoutManager(Gridlayer);
        // When onLoadMore fires, the NextToken check alone decides whether another page is
        // fetched.
        recycleview_video.addOnScrollListener(new EndlessRecyclerViewScrollListener(Gridlayer) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A token of "0" means the previous response had no next page.
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }
            }
        });

        // If the static list already has items, they are shown at once; otherwise the first fetch
        // attaches the adapter once its response succeeds.
        if (VideoList_V_Devotional.isEmpty()) {
            CallVideo_Json();
        } else {
            recycleview_video.setAdapter(adapter);
        }
        // The ad is created with each new view using the unit id from AppConfigFile. It loads at
        // the end of this method and again after every dismissal.
        interstitialAd = new InterstitialAd(getContext(), AppConfigFile.Interstitial);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("Constraints", "Interstitial ad displayed.");
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("Constraints", "Interstitial ad dismissed.");
                // The ad is requested again first, so a later tap past the limit has a chance to
                // find one loaded.
                interstitialAd.loadAd();
                try {
                    VideoModel videoModel = VideoList_V_Devotional.get(pos);
                    Intent i = new Intent(getContext(), PlayActivity.class);
                    i.putExtra("videourl", videoModel.get_url());
                    i.putExtra("videotitile", videoModel.get_name());
                    i.putExtra("videoid", videoModel.getId());
                    i.putExtra("videothumb", videoModel.get_thumb());
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                // Only logged: with no loaded ad, taps past the limit fall back to direct
                // playback.
                Log.e("Constraints", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("Constraints", "Interstitial ad is loaded and ready to be displayed!");
            }
            @Override
            public void onAdClicked(Ad ad) {
                // Interstitial ad clicked callback
                Log.d("Constraints", "Interstitial ad clicked!");
            }
            @Override
            public void onLoggingImpression(Ad ad) {
                // Interstitial ad impression logged callback
                Log.d("Constraints", "Interstitial ad impression logged!");
            }
        };

        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();

        return view;

    }

    @Override
    public void onDestroyView() {
        // Releases this view's ad; the next onCreateView builds another.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    /**
     * Starts paging over from "1" and shows the main bar. Each callback branch hides the bar,
     * whether the call fails or the body is missing, unsuccessful or good.
     */
    public void CallVideo_Json() {
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> data = new HashMap<>();
        data.put("category", Category);
        data.put("language", Language);
        data.put("page", NextToken);
        // A Base64 value from AppConfigFile is decoded (URL-safe, no wrap, no padding) on every
        // request and passed as GetVideo's first argument.
        byte[] bytes = Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String value = new String(bytes);
        Call<VideoResponse> call = apiService.GetVideo(value, data);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    // Cleared before the success check, so a non-null body whose success is not
                    // "true" empties the grid.
                    VideoList_V_Devotional.clear();
                    VideoResponse videoResponse = response.body();
                    // The success field is a string and is matched ignoring case.
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }
                        util_file.Ads_Added(videoResponse.items, VideoList_V_Devotional);
                        // Set here because onCreateView does not attach the adapter while the list
                        // is empty.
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
                progressBar_main.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the page named by NextToken and appends to the existing list, with the bottom bar
     * visible meanwhile. NextToken moves only on a successful response, so after a failure the
     * same page is requested on the next trigger.
     */
    public void CallVideo_Json_Loadmore() {
        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> data = new HashMap<>();
        data.put("category", Category);
        data.put("language", Language);
        data.put("page", NextToken);
        byte[] bytes = Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String value = new String(bytes);
        Call<VideoResponse> call = apiService.GetVideo(value, data);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    VideoResponse videoResponse = response.body();
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }
                        // Appended after the current items with no clearing; notifyDataSetChanged
                        // then refreshes the whole grid.
                        util_file.Ads_Added(videoResponse.items, VideoList_V_Devotional);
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
                probottom.setVisibility(View.GONE);
            }
        });

    }




}
