/*
 * Shows a vertically scrolling, paged list of inspiration videos and opens the tapped one in
 * PlayActivity, sometimes showing an interstitial ad first. onCreateView builds the list, the
 * paging scroll listener and the ad. CallVideo_Json loads page one, and CallVideo_Json_Loadmore
 * adds later pages when the scroll listener fires. The static video list and the static NextToken
 * cursor outlive the view and are shared by every instance of this class, with "0" in NextToken
 * meaning no more pages. The tap counter in AppConfigFile decides when the ad shows, and the ad's
 * dismiss callback plays the video recorded in pos.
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

public class FragmenInspiration_Horizontal extends Fragment {

    String Language;
    String Category;
    RecyclerView recycleview_video;
    LinearLayoutManager linearVertical;
    VideolistAdapter_Landscape adapter;
    /**
     * Page cursor for the "page" parameter. It is "1" before the first request, then the server's
     * nextPageToken, or "0" when the reply has none. Static, so it persists across views and
     * instances.
     */
    static String NextToken;
    /**
     * Static backing list of the adapter. Loaded rows survive view recreation, and only the
     * first-page response clears it.
     */
    private static ArrayList<VideoModel> VideoList_H_Inspiration = new ArrayList<>();
    InterstitialAd interstitialAd;
    ProgressBar progressBar_main, probottom;
    /**
     * Index of the most recent tap, read by onInterstitialDismissed to play that video after the
     * ad.
     */
    int pos;

    public FragmenInspiration_Horizontal() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video, container, false);
        // Languages sent as one comma-separated "language" parameter together with the category
        // below on every request.
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "inspiration";

        progressBar_main = root.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);
        probottom = root.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);
        recycleview_video = root.findViewById(R.id.recycleview_video);

        // Because the adapter holds the static list itself, the callbacks change the list and then
        // call notifyDataSetChanged.
        adapter = new VideolistAdapter_Landscape(getContext(), VideoList_H_Inspiration, new VideolistAdapter_Landscape.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel model, int position) {
                pos = position;
                try {
                    // Rows whose view type is 1 do nothing when tapped. A lookup exception is only
                    // printed, and the tap then carries on.
                    if (VideoList_H_Inspiration.get(position).getViewtype() == 1)
                        return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shared tap counter. When it exceeds Interstitial_call and an ad is ready, the ad
                // is shown and the counter reset to 0. For example, with Interstitial_call at 3,
                // taps 1 to 3 play directly and tap 4 shows the ad. If no ad is loaded, the
                // counter keeps rising, so the next tap checks again.
                AppConfigFile.Interstitial_zero = AppConfigFile.Interstitial_zero + 1;
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        // No playback here. The dismiss callback starts PlayActivity for pos after
                        // the ad closes.
                        interstitialAd.show();
                    } else {
                        // Ad due but not ready: the video plays right away so the tap still works.
                        // Every path to PlayActivity passes the same four extras.
                        try {
                            VideoModel videoModel = VideoList_H_Inspiration.get(position);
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
                    // Below the threshold: play directly without an ad.
                    try {
                        VideoModel videoModel = VideoList_H_Inspiration.get(position);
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
        // EndlessRecyclerViewScrollListener takes this LinearLayoutManager, so the same vertical
        // manager serves both the list and the paging.
        linearVertical = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recycleview_video.setLayoutManager(linearVertical);
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearVertical) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A token of "0" means the last page has been reached, so further scrolling sends
                // no requests.
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }
            }
        };
        recycleview_video.addOnScrollListener(scrollListener);
        // Fetch page one only when nothing is loaded yet. Otherwise show the rows kept in the
        // static list from an earlier view.
        if (VideoList_H_Inspiration.isEmpty())
            CallVideo_Json();
        else
            recycleview_video.setAdapter(adapter);

        // Created after the list is set up. Until loading finishes, threshold taps take the
        // not-loaded branch and play directly.
        interstitialAd = new InterstitialAd(getContext(), AppConfigFile.Interstitial);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("Constraints", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("Constraints", "Interstitial ad dismissed.");
                // Preload the next ad right after this one closes, ready for the next threshold
                // tap.
                interstitialAd.loadAd();
                try {
                    // Plays the video saved in pos when the row was tapped. Any exception, such as
                    // the list having changed, is caught and printed.
                    VideoModel videoModel = VideoList_H_Inspiration.get(pos);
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

        interstitialAd.loadAd();

        return root;
    }

    @Override
    public void onDestroyView() {
        // Frees the ad before the view is torn down. onCreateView makes a new one next time.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    /*
    First time Load video call
     */
    public void CallVideo_Json() {
        // Always request page "1" first, whatever token an earlier view left in the static field.
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language", Language);
        params.put("page", NextToken);
        // Base64-decodes an AppConfigFile value, using the URL-safe alphabet with no wrapping and
        // no padding, into the text given to GetVideo as its first argument.
        byte[] data = Base64.decode(AppConfigFile.mainjsonlandscape(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        String text = null;
        try {
            text = new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is queued asynchronously. Retrofit on Android runs the callback on the main
        // thread, where it can safely touch views.
        Call<VideoResponse> videocall = apiService.GetVideo(text, params);
        videocall.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    // Clearing happens once a body exists but before success is checked, so a
                    // reply not marked "true" empties the list.
                    VideoList_H_Inspiration.clear();
                    VideoResponse videoResponse = response.body();
                    // The success flag is a string compared without regard to case.
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            // Missing token means the last page. "0" makes onLoadMore stop sending
                            // requests.
                            NextToken = "0";
                        }
                        // Passes the reply's items and the shared list to util_file.Ads_Added,
                        // which fills the list the adapter displays.
                        util_file.Ads_Added(videoResponse.items, VideoList_H_Inspiration);
                        // The adapter is only attached here, on the first load, so no rows appear
                        // until page one has arrived.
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
                // A failed request only hides the spinner. The list and NextToken stay as they
                // were.
                progressBar_main.setVisibility(View.GONE);
            }
        });

    }

    /*
    Call Video load Json for load more data
     */
    public void CallVideo_Json_Loadmore() {
        // The bottom spinner shows progress while the existing rows stay on screen.
        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language", Language);
        // Reuses the token from the last reply, so the server, not a local count, decides which
        // page comes next.
        params.put("page", NextToken);
        byte[] data = Base64.decode(AppConfigFile.mainjsonlandscape(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        String text = null;
        try {
            text = new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Call<VideoResponse> videocall = apiService.GetVideo(text, params);
        videocall.enqueue(new Callback<VideoResponse>() {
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
                        // The list is not cleared, so this page adds to the rows already shown.
                        util_file.Ads_Added(videoResponse.items, VideoList_H_Inspiration);
                        // The adapter is already attached to this list from the first load, so a
                        // notify is enough.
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
                // The token is unchanged after a failure, so the next onLoadMore retries the same
                // page.
                probottom.setVisibility(View.GONE);
            }
        });

    }


}
