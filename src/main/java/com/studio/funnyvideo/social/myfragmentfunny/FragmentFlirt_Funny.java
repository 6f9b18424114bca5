/*
 * Lists "flirt" videos in a two-column grid, loading them page by page from a remote JSON endpoint
 * and opening PlayActivity on tap, with a Facebook interstitial ad shown on some taps.
 * onCreateView wires the adapter, the grid span rules and an endless-scroll listener to the static
 * list VideoList_F_Flirt. It then fetches page 1 through CallVideo_Json only if that list is
 * empty; otherwise it reattaches the adapter. Further pages come from CallVideo_Json_Loadmore,
 * driven by the static NextToken. Each tap bumps the shared AppConfigFile.Interstitial_zero
 * counter; past Interstitial_call, a loaded ad is shown, and playback of the item saved in pos
 * starts when the ad is dismissed.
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

public class FragmentFlirt_Funny extends Fragment {

    /**
     * Static, so items fetched earlier survive view recreation and onCreateView can skip the
     * network while the list is non-empty. The adapter and the fetch callbacks share this one
     * list.
     */
    private static ArrayList<VideoModel> VideoList_F_Flirt = new ArrayList<>();
    RecyclerView recycleview_video;
    VideolistAdapter_Portrait adapter;
    ProgressBar progressBar_main, probottom;

    /**
     * Next page to request: "1" at the start of a fresh load, then the server's nextPageToken, or
     * "0" when none is sent, which stops onLoadMore. Being static, it is shared by all instances
     * of this class.
     */
    static String NextToken;

    /**
     * Sent as the "language" parameter, a comma-separated list set in onCreateView; Category
     * becomes the "category" parameter.
     */
    String Language;
    String Category;

    /**
     * Built in onCreateView and destroyed in onDestroyView; closing it starts playback of the item
     * at pos.
     */
    InterstitialAd interstitialAd;

    /**
     * Remembers the tapped index so the dismiss callback can open that video after the ad.
     */
    int pos = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video, container, false);


        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "flirt";

        progressBar_main = view.findViewById(R.id.progressBar);
        // Both spinners start hidden: progressBar_main is used for the first page and probottom
        // for later pages.
        progressBar_main.setVisibility(View.GONE);

        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);


        // Init List
        recycleview_video = view.findViewById(R.id.recycleview_video);

        // The adapter holds the static list itself, so the fetch callbacks only need to change the
        // list and call notifyDataSetChanged.
        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_F_Flirt, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel contact, int position) {
                // Recorded before the view-type check so the ad path can find the item later.
                pos = position;
                try {
                    // A view type 1 item ignores taps and leaves the ad counter alone; a lookup
                    // exception is printed and the tap continues.
                    if (VideoList_F_Flirt.get(position).getViewtype() == 1) {
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The counter is in AppConfigFile and is also used by other fragments, so their
                // taps add up with these. Example: with Interstitial_call at 3 and the counter at
                // 3, this tap makes it 4, which is greater than 3, so an ad is tried.
                AppConfigFile.Interstitial_zero++;
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {
                    if (interstitialAd.isAdLoaded()) {
                        // Reset happens only when an ad is shown; if none is loaded the counter
                        // stays above the threshold and the next tap tries again.
                        AppConfigFile.Interstitial_zero = 0;
                        // The video is not opened here but in onInterstitialDismissed, using pos.
                        interstitialAd.show();
                    } else {

                        try {
                            // No ad is loaded, so playback starts immediately.
                            VideoModel videoModel = VideoList_F_Flirt.get(position);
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

                    // Under the threshold, the video opens directly with the url, name, id and
                    // thumbnail extras.
                    try {
                        VideoModel videoModel = VideoList_F_Flirt.get(position);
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

        // Two-column grid; getSpanSize below says how many columns each item uses.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Keeps -1 when getItemViewType throws, which goes to the default case.
                int viewtype = -1;

                try {
                    viewtype = adapter.getItemViewType(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                switch (viewtype) {

                    // A view type 0 item uses one column, so two fit per row; a view type 1 item
                    // uses both and takes the row alone.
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

                // Requests another page only while the last response gave a token; "0" means the
                // end was reached.
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }
            }
        };

        // ATTACH SCROLLER TO RECYCLER
        recycleview_video.addOnScrollListener(scrollListener);
        // Video List
        if (VideoList_F_Flirt.isEmpty()) {
            // First fetch, made only for an empty list; it attaches the adapter when the data
            // comes back.
            CallVideo_Json();
        } else {
            // Items cached from an earlier view are shown again without a network call.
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

            // Playback for a tap that crossed the threshold begins here, once the ad is closed.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("Constraints", "Interstitial ad dismissed.");

                // Loads a fresh ad at once so one may be ready the next time the threshold is
                // passed.
                interstitialAd.loadAd();

                try {

                    // Opens the item tapped before the ad, found through pos; an exception here is
                    // only printed.
                    VideoModel videoModel = VideoList_F_Flirt.get(pos);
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

        // Starts loading the first ad; until it finishes, isAdLoaded is false and taps play
        // directly.
        interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The ad is freed before the view is torn down; onCreateView builds a new one.
        interstitialAd.destroy();
        super.onDestroyView();
    }


    //Get Latest Video list
    public void CallVideo_Json() {

        // Resets paging so the load starts again from page 1.
        NextToken = "1";

        // Full-screen spinner for the first page; every outcome of the call hides it again.
        progressBar_main.setVisibility(View.VISIBLE);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // Request parameters
        Map<String, String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language", Language);
        // The page parameter is "1" here, because NextToken was reset just above.
        params.put("page", NextToken);


        // The endpoint comes from decoding AppConfigFile.mainjsonfunnyvideo() as URL-safe Base64
        // with no padding or wrapping, decoded on every call and read with the default charset.
        byte[] data = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String FullMainUrl = new String(data);

        // The call takes the full URL and the query map; Retrofit runs it in the background and
        // calls back on the Android main thread.
        Call<VideoResponse> call = apiInterface.GetVideo(FullMainUrl, params);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                // Retrofit gives a null body for non-2xx responses; then only the spinner is
                // hidden and the list is kept.
                if (response.body() != null) {

                    // Cleared on any non-null body, before success is checked, so page 1 replaces
                    // whatever the list held.
                    VideoList_F_Flirt.clear();

                    VideoResponse videoResponse = response.body();
                    // success is a string and is matched case-insensitively against "true".
                    if (videoResponse.success.equalsIgnoreCase("true")) {

                        // With no nextPageToken, NextToken becomes "0" and load-more stops.
                        if(videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }

                        // util_file.Ads_Added receives the new items and the shared list; the grid
                        // shows whatever it leaves in that list.
                        util_file.Ads_Added(videoResponse.items,VideoList_F_Flirt);

                        // Attaching the adapter only now keeps a first-time grid empty until data
                        // exists.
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

                // On failure only the spinner is hidden; NextToken remains "1".
                progressBar_main.setVisibility(View.GONE);
            }
        });

    }


    // Get Load more/old Video list
    public void CallVideo_Json_Loadmore() {
        // Uses the bottom spinner so the existing items stay on screen during the request.
        probottom.setVisibility(View.VISIBLE);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // Request parameters
        Map<String, String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language", Language);
        // Sends the token saved from the last response; unlike the first load, nothing is cleared,
        // so results are appended.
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

                        // The new page is added after the current items, then the whole grid is
                        // refreshed.
                        util_file.Ads_Added(videoResponse.items,VideoList_F_Flirt);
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

                // The token is left as it was, so a later scroll retries the same page.
                probottom.setVisibility(View.GONE);
            }
        });

    }
}
