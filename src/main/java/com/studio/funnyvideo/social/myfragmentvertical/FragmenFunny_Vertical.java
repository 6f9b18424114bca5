/*
 * Shows a two-column grid of "funny" videos, loaded page by page from a remote endpoint, and opens
 * PlayActivity for a tapped video. onCreateView sets up the adapter, the span lookup and an
 * endless-scroll listener. It then either runs CallVideo_Json for the first page or reattaches the
 * adapter when the static list already has items. Further pages come from CallVideo_Json_Loadmore
 * using the token in NextToken, which each successful response replaces, with "0" marking the end.
 * Taps go through an ad counter shared in AppConfigFile, and when an interstitial is shown, the
 * stored position opens the video once the ad closes.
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

public class FragmenFunny_Vertical extends Fragment {

    /**
     * progressBar_main shows during the first-page load and probottom during load-more requests;
     * both are hidden when the view is built.
     */
    ProgressBar progressBar_main, probottom;
    RecyclerView recycleview_video;
    /**
     * Static, so the items survive view recreation and are shared by every instance of this class.
     * A non-empty list on return lets onCreateView skip the network call.
     */
    private static ArrayList<VideoModel> VideoList_V_Funny = new ArrayList<>();
    VideolistAdapter_Portrait adapter;
    GridLayoutManager Gridlayer;
    InterstitialAd interstitialAd;
    /**
     * Static page token sent as "page". It is set to "1" before the first request, replaced by
     * each server token, and "0" means there is nothing more to load.
     */
    static String NextToken;
    String Category;
    String Language;
    /**
     * The last tapped position, read in onInterstitialDismissed to open the right video after the
     * ad.
     */
    int pos;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_video, container, false);
        // Passed as the "language" parameter of every request, next to Category.
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "funny";
        progressBar_main = view.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);
        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video = view.findViewById(R.id.recycleview_video);
        // The adapter wraps the static list itself, so list updates appear only after
        // notifyDataSetChanged.
        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_V_Funny, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel videoModel, int position) {
                pos = position;

                try {
                    // Items of view type 1 take the full row and are not playable, so a tap on one
                    // returns before the ad counter is raised. An index error is only logged, and
                    // the method goes on.
                    if (VideoList_V_Funny.get(position).getViewtype() == 1) {
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The counter is a field of AppConfigFile, so taps from any screen that updates it
                // count together. Example: with Interstitial_call at 2, taps one and two open the
                // video directly, and tap three gives 3 > 2 and tries the ad.
                AppConfigFile.Interstitial_zero++;
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {
                    // Only a shown ad resets the counter to 0. When no ad is loaded yet, the video
                    // opens now and the next tap tries again, since the counter is still over the
                    // threshold.
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        interstitialAd.show();
                    } else {
                        // The extras keys, "videotitile" included, have to match the keys
                        // PlayActivity reads.
                        try {
                            VideoModel modelvid = VideoList_V_Funny.get(position);
                            Intent intent = new Intent(getContext(), PlayActivity.class);
                            intent.putExtra("videourl", modelvid.get_url());
                            intent.putExtra("videotitile", modelvid.get_name());
                            intent.putExtra("videoid", modelvid.getId());
                            intent.putExtra("videothumb", modelvid.get_thumb());
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    // Under the threshold the tap opens the video with the same four extras.
                    try {
                        VideoModel modelvid = VideoList_V_Funny.get(position);
                        Intent intent = new Intent(getContext(), PlayActivity.class);
                        intent.putExtra("videourl", modelvid.get_url());
                        intent.putExtra("videotitile", modelvid.get_name());
                        intent.putExtra("videoid", modelvid.getId());
                        intent.putExtra("videothumb", modelvid.get_thumb());
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // A two-span grid; the lookup below sets each item's width.
        Gridlayer = new GridLayoutManager(getContext(), 2);

        // View type 0 uses one span, two per row; view type 1 uses both spans and fills the row.
        Gridlayer.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = -1;
                try {
                    viewType = adapter.getItemViewType(position);
                } catch (Exception ex) {
                    ex.printStackTrace();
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
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(Gridlayer) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A token of "0" means the previous response carried no nextPageToken, so
                // scrolling stops requesting pages.
                if (!NextToken.equalsIgnoreCase("0"))
                    CallVideo_Json_Loadmore();
            }
        };
        recycleview_video.addOnScrollListener(scrollListener);
        // An empty static list means nothing has been loaded yet, so the first page is requested.
        // Otherwise the kept items are shown at once.
        if (VideoList_V_Funny.isEmpty())
            CallVideo_Json();
        else
            recycleview_video.setAdapter(adapter);

        // A new ad object for each view, destroyed in onDestroyView. The loadAd call below starts
        // fetching early so an ad may be ready by the first tap over the threshold.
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
                // Reloads at once so that a later threshold crossing has an ad ready, then plays
                // the video tapped before the ad.
                interstitialAd.loadAd();
                try {
                    VideoModel modelvid = VideoList_V_Funny.get(pos);
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("videourl", modelvid.get_url());
                    intent.putExtra("videotitile", modelvid.get_name());
                    intent.putExtra("videoid", modelvid.getId());
                    intent.putExtra("videothumb", modelvid.get_thumb());
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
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


        return view;
    }

    @Override
    public void onDestroyView() {
        // Frees the ad created in onCreateView; recreating the view builds a fresh one.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    /**
     * Loads page "1" for the category and language and replaces the list contents. It runs only
     * when the list is empty.
     */
    public void CallVideo_Json() {
        // Paging restarts from the first page on every fresh load.
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> data = new HashMap<>();
        data.put("category", Category);
        data.put("language", Language);
        data.put("page", NextToken);

        // mainjson() returns URL-safe Base64 with no padding or wrapping. The decoded bytes form
        // the string given to GetVideo as its first argument.
        byte[] mainurlextract = Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        String mainurlfinal = new String(mainurlextract);
        final Call<VideoResponse> call = apiService.GetVideo(mainurlfinal, data);

        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {


                // With no body, as on failure below, only the spinner is hidden, and the list and
                // token are left as they were.
                if (response.body() != null) {

                    // Clearing happens before success is checked, so any body whose success field
                    // is not "true" leaves the list empty.
                    VideoList_V_Funny.clear();
                    VideoResponse videoResponse = response.body();

                    if (videoResponse.success.equalsIgnoreCase("true")) {

                        // When nextPageToken is absent, "0" is stored, which ends endless loading.
                        if (videoResponse.nextPageToken != null)
                            NextToken = videoResponse.nextPageToken;
                        else
                            NextToken = "0";

                        // Passes the page's items and the shared list to util_file.Ads_Added. What
                        // the grid shows is the list as that call leaves it.
                        util_file.Ads_Added(videoResponse.items, VideoList_V_Funny);

                        // The adapter is set only after the first page arrives, so the grid stays
                        // blank until then.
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
     * Fetches the page named by NextToken and adds it to the current list. The scroll listener
     * calls it only while NextToken is not "0".
     */
    public void CallVideo_Json_Loadmore() {
        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> data = new HashMap<>();
        data.put("category", Category);
        data.put("language", Language);
        data.put("page", NextToken);

        byte[] mainurlextract = Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        String mainurlfinal = new String(mainurlextract);

        final Call<VideoResponse> call = apiService.GetVideo(mainurlfinal, data);

        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                // A missing body, a success value other than "true" or a failure only hides the
                // bottom spinner and keeps NextToken as it was.
                if (response.body() != null) {
                    VideoResponse videoResponse = response.body();
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        if (videoResponse.nextPageToken != null)
                            NextToken = videoResponse.nextPageToken;
                        else
                            NextToken = "0";

                        // No clear here, so every page adds to the items already shown.
                        util_file.Ads_Added(videoResponse.items, VideoList_V_Funny);

                        // The adapter is already attached from the first load, so a data refresh
                        // is all that is needed.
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
