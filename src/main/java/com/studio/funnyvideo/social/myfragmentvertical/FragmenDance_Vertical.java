/*
 * Shows a two-column grid of dance videos fetched page by page through a Retrofit service, and
 * opens PlayActivity for a tapped video, sometimes after a full-screen interstitial ad.
 * onCreateView builds the adapter over a static list, so fetched items outlive the view, and a
 * recreated view reuses them instead of fetching again. CallVideo_Json loads the first page and
 * replaces the list. The endless scroll listener calls CallVideo_Json_Loadmore, which appends
 * further pages while the static NextToken is not "0". A counter in AppConfigFile decides when a
 * tap shows the ad, and the ad's dismiss callback then opens the video at the remembered position
 * pos.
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

public class FragmenDance_Vertical extends Fragment {
    /**
     * Static, so the items stay at class level across view and fragment instances; the adapter
     * reads this same list, and util_file.Ads_Added fills it from each response's items.
     */
    private static ArrayList<VideoModel> VideoList_V_Dance = new ArrayList<>();
    String Language, Category;
    ProgressBar progressBar_main, probottom;
    VideolistAdapter_Portrait adapter;
    RecyclerView recycleview_video;
    /**
     * Sent as the "page" parameter. It is "1" for the first request, then the server's
     * nextPageToken, and "0" once a response carries no token, which stops load-more. Being
     * static, it is shared with every instance of this class.
     */
    static String NextToken;
    GridLayoutManager Gridlayer;
    InterstitialAd interstitialAd;
    /**
     * Last tapped position, kept so onInterstitialDismissed can open the video the user picked
     * before the ad covered the screen.
     */
    int pos;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // Comma-separated languages and the category go into the query map of every request from
        // this fragment.
        Language="hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category="dance";

        progressBar_main = view.findViewById(R.id.progressBar);
        // Both bars start hidden: the main bar is shown only during a first-page load, and
        // probottom only during a load-more.
        progressBar_main.setVisibility(View.GONE);
        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video = view.findViewById(R.id.recycleview_video);
        // The click listener either starts playback at once or routes it through the interstitial,
        // depending on the shared tap counter.
        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_V_Dance, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel item, final int position) {
                // Stored before any check, because when the ad is shown this method returns
                // without playing and the dismiss callback needs the index.
                pos=position;
                try {
                    // Type 1 items fill a whole row (see getSpanSize) and taps on them are
                    // ignored. If the lookup throws, the error is only logged and the tap goes on
                    // to the ad logic.
                    if (VideoList_V_Dance.get(position).getViewtype() == 1) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Worked example with Interstitial_call = 3: taps 1 to 3 open the video directly;
                // tap 4 makes the counter 4 > 3, so a loaded ad is shown and the counter resets to
                // 0. If no ad is loaded, the counter stays above the limit, so every later tap
                // retries until an ad is ready.
                AppConfigFile.Interstitial_zero++;
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        // Playback is not started here; onInterstitialDismissed starts it after
                        // the user closes the ad.
                        interstitialAd.show();
                    } else {
                        try {
                            VideoModel videoModel = VideoList_V_Dance.get(position);
                            // Each of the three launch sites in this class must put the same four
                            // extra keys, spelled identically. An exception, such as an index past
                            // the list's end, is only logged and nothing opens.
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
                        VideoModel videoModel = VideoList_V_Dance.get(position);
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
        // Two columns: the span lookup below gives type 0 items one column and type 1 items both.
        Gridlayer = new GridLayoutManager(getContext(), 2);
        Gridlayer.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Starting at -1 sends a failed adapter lookup to the default branch instead of
                // either known type.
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
        // The listener calls onLoadMore; here only the NextToken check decides whether another
        // page is requested.
        recycleview_video.addOnScrollListener(new EndlessRecyclerViewScrollListener(Gridlayer) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // "0" is set when the last response had no nextPageToken, so no more pages are
                // requested.
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }


            }
        });

        // An empty static list means nothing has been fetched yet: CallVideo_Json attaches the
        // adapter when page 1 arrives. Otherwise the kept items are shown at once.
        if (VideoList_V_Dance.isEmpty()) {
            CallVideo_Json();
        } else {
            recycleview_video.setAdapter(adapter);
        }


        // A new ad object per view, using the unit id from AppConfigFile. It is loaded at the end
        // of this method and again after each dismissal, so a later tap past the limit can find
        // one ready.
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
                // Reloading before launching playback lets the next cycle find isAdLoaded() true.
                interstitialAd.loadAd();
                try {
                    VideoModel videoModel = VideoList_V_Dance.get(pos);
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
                // A load failure is only logged; isAdLoaded() stays false, so taps past the limit
                // keep opening videos directly.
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
        // The ad belongs to this view and is destroyed with it; onCreateView creates a fresh one.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    /**
     * Resets paging to page 1 and shows the main progress bar. Every outcome (failure, empty body,
     * success not "true", or success) hides the bar again.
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
        // A Base64 value from AppConfigFile, decoded as URL-safe with no wrap and no padding on
        // every call, becomes the first argument of GetVideo.
        byte[] bytes = Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String value = new String(bytes);
        Call<VideoResponse> call = apiService.GetVideo(value, data);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    // The list is cleared as soon as any body arrives, before the success flag is
                    // checked, so a body whose success is not "true" leaves the grid empty.
                    VideoList_V_Dance.clear();
                    VideoResponse videoResponse = response.body();
                    // success is a string, compared ignoring case.
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }
                        util_file.Ads_Added(videoResponse.items, VideoList_V_Dance);
                        // Attached here because onCreateView skips setAdapter while the list is
                        // still empty.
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
     * Requests the page named by the current NextToken and appends to the list without clearing
     * it, showing the bottom bar meanwhile. Only a successful response advances NextToken; on
     * failure it is unchanged, so the same page is asked for again on the next trigger.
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
                        // New items go after the existing ones; notifyDataSetChanged then redraws
                        // the whole grid.
                        util_file.Ads_Added(videoResponse.items, VideoList_V_Dance);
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
