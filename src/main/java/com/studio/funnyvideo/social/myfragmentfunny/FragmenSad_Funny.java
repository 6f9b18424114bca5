/*
 * Shows a two-column grid of videos in the "sad" category, fetched page by page through Retrofit,
 * and opens a tapped video in PlayActivity, sometimes after an interstitial ad. onCreateView
 * builds the adapter, grid and endless-scroll listener, then fetches page one with CallVideo_Json
 * or, if the static list already holds items, reattaches the adapter to it. The list and NextToken
 * are static, so they outlive the views and are shared by every instance of this class. The
 * first-page fetch replaces the list and the load-more fetch appends to it, both setting NextToken
 * from the reply. Taps advance the shared AppConfigFile.Interstitial_zero counter, and past
 * Interstitial_call a loaded ad is shown first, with the video opened from onInterstitialDismissed
 * using pos.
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmenSad_Funny extends Fragment {

    /**
     * Become the "category" and "language" request parameters; they are set in onCreateView, so
     * every fetch must come after it.
     */
    String Category, Language;
    //TAB FUNNY
    RecyclerView recycleview_video;
    /**
     * Static, so the items outlive this fragment's views and skip a refetch when a view is
     * recreated; the adapter reads it directly and util_file.Ads_Added fills it.
     */
    private static ArrayList<VideoModel> VideoList_F_Sad = new ArrayList<>();
    VideolistAdapter_Portrait adapter;
    /**
     * progressBar_main belongs to the first-page fetch and probottom to load-more; each is hidden
     * again on success, on a failed reply and on failure.
     */
    ProgressBar progressBar_main, probottom;
    /**
     * "1" for the first page, then the server's nextPageToken, and "0" when none is sent, which
     * blocks further load-more requests.
     */
    static String NextToken;

    //Interstitial
    InterstitialAd interstitialAd;
    /**
     * Last tapped index, kept so that the ad-dismiss callback can open the same video.
     */
    int pos;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);

        //Languages
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        //Category
        Category = "sad";

        //TAB FUNNY
        progressBar_main = rootView.findViewById(R.id.progressBar);
        // Both bars start hidden; each fetch shows only the bar it owns.
        progressBar_main.setVisibility(View.GONE);

        probottom = rootView.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video = rootView.findViewById(R.id.recycleview_video);
        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_F_Sad, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel item, int position) {
                // Stored first because, when an ad is shown, the video is opened later by
                // onInterstitialDismissed.
                pos = position;
                try {
                    // Type 1 items fill a full row and are ignored on tap; a lookup failure is
                    // only logged and the tap continues to the ad logic.
                    if (VideoList_F_Sad.get(position).getViewtype() == 1)
                    {
                        return;
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Shared counter: with Interstitial_call at 2, taps 1 and 2 open directly and tap
                // 3 shows an ad if one is loaded. It resets only when an ad is shown, so every
                // later tap checks again.
                AppConfigFile.Interstitial_zero++;
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        // The video is opened after the ad closes, in onInterstitialDismissed, not
                        // here.
                        interstitialAd.show();
                    } else {
                        //FB Ads not loaded, play the video directly
                        try {
                            VideoModel videoModel = VideoList_F_Sad.get(position);
                            // All three launch sites in this class pass the same four keys, so
                            // they must be changed together.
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
                    try {
                        // Under the threshold the video opens immediately, with no ad.
                        VideoModel videoModel = VideoList_F_Sad.get(position);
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

        //FOR GRID FULL LIST
        GridLayoutManager gridLayoutManager_Main = new GridLayoutManager(getContext(), 2);
        //FOR GRID FULL LIST
        gridLayoutManager_Main.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Stays -1 if the lookup throws, which selects the default branch.
                int viewtype = -1;
                try {
                    viewtype = adapter.getItemViewType(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // In the two-span grid, type 0 fills one column and type 1 fills both.
                switch (viewtype) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return -1;
                }
            }
        });

        recycleview_video.setLayoutManager(gridLayoutManager_Main);

        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager_Main) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // "0" marks that the last reply had no next page, so scrolling further makes no
                // request.
                if(!NextToken.equalsIgnoreCase("0"))
                {
                    // Triggered only when new data needs to be appended to the list
                    CallVideo_Json_Loadmore();
                }
            }
        };
        // Adds the scroll listener to RecyclerView
        recycleview_video.addOnScrollListener(scrollListener);

        //IF NO ALREADY CALL DATA FUNNY TAB
        if (VideoList_F_Sad.isEmpty()) {
            // No data yet: fetch page one, whose callback attaches the adapter; otherwise attach
            // it to the retained list at once.
            CallVideo_Json();
        } else {
            recycleview_video.setAdapter(adapter);
        }

        //FB Ads
        //INT FACEBOOK
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(getContext(), AppConfigFile.Interstitial);
        // Set a listener to get notified on changes or when the user interact with the ad.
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
                // Reloads at once so that a later tap can find an ad ready.
                interstitialAd.loadAd();
                try {
                    // pos was set in onItemClick before show(); an index failure is only logged.
                    VideoModel videoModel = VideoList_F_Sad.get(pos);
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
        // Initial load; before it finishes, taps past the threshold go straight to the video.
        interstitialAd.loadAd();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Frees the ad created in onCreateView for this view.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    public void CallVideo_Json() {
        // Reset before the params are built, so this always fetches the first page.
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Map<String,String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language",Language);
        params.put("page",NextToken);

        // The endpoint is stored in AppConfigFile as URL-safe, unpadded, unwrapped Base64 and is
        // decoded on each call.
        byte[] data = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING);
        String mainjsonfunnyvideo = new String(data);

        Call<VideoResponse> callget = apiService.GetVideo(mainjsonfunnyvideo,params);
        // Asynchronous; Retrofit on Android calls back on the main thread, so views can be changed
        // here.
        callget.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {

                    // Cleared on any non-null body before success is tested, so a reply with
                    // success other than "true" leaves the grid empty.
                    VideoList_F_Sad.clear();

                    VideoResponse videoResponse = response.body();
                    if(videoResponse.success.equalsIgnoreCase("true"))
                    {
                        // No nextPageToken gives "0", which stops load-more.
                        if(videoResponse.nextPageToken != null)
                        {
                            NextToken = videoResponse.nextPageToken;
                        }else {
                            NextToken = "0";
                        }

                        // Passes the page's items and the shared list to util_file.Ads_Added;
                        // notifyDataSetChanged then shows the result.
                        util_file.Ads_Added(videoResponse.items, VideoList_F_Sad);

                        // Needed because the first-view path in onCreateView did not attach the
                        // adapter.
                        recycleview_video.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        progressBar_main.setVisibility(View.GONE);
                    }else {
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

    public void CallVideo_Json_Loadmore() {
        // The bottom bar shows while a page loads below the existing items.
        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Map<String,String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language",Language);
        // Carries the token from the last reply, e.g. "3" after a reply whose nextPageToken was
        // "3".
        params.put("page",NextToken);

        byte[] data = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING);
        String mainjsonfunnyvideo = new String(data);

        Call<VideoResponse> callget = apiService.GetVideo(mainjsonfunnyvideo,params);
        callget.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    // Nothing is cleared: new items follow those already shown.
                    VideoResponse videoResponse = response.body();
                    if(videoResponse.success.equalsIgnoreCase("true"))
                    {
                        if(videoResponse.nextPageToken != null)
                        {
                            NextToken = videoResponse.nextPageToken;
                        }else {
                            NextToken = "0";
                        }

                        util_file.Ads_Added(videoResponse.items, VideoList_F_Sad);

                        // The adapter is already attached, so only a notify is needed.
                        adapter.notifyDataSetChanged();
                        probottom.setVisibility(View.GONE);
                    }else {

                        probottom.setVisibility(View.GONE);
                    }
                } else {
                    probottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<VideoResponse> call, @NonNull Throwable t) {
                // On failure NextToken is unchanged, so the next load-more request repeats the
                // same page.
                probottom.setVisibility(View.GONE);
            }
        });
    }

}
