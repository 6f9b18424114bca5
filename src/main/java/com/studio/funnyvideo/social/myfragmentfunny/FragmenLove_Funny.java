/*
 * Shows a two-column grid of videos in the "love" category, fetched page by page through Retrofit,
 * and opens a tapped video in PlayActivity, sometimes after an interstitial ad. onCreateView wires
 * the adapter, grid and endless-scroll listener, then either fetches page one with CallVideo_Json
 * or reattaches the adapter to a list kept from an earlier view. The list and NextToken are
 * static, so they outlive the fragment's views and are shared by every instance of this class.
 * CallVideo_Json resets the token to "1" and replaces the list, and CallVideo_Json_Loadmore
 * appends pages until the token becomes "0". Taps advance the shared
 * AppConfigFile.Interstitial_zero counter, and past Interstitial_call a loaded ad is shown first,
 * with the video opened from onInterstitialDismissed using the saved pos.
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

public class FragmenLove_Funny extends Fragment {

    /**
     * Sent as the "category" and "language" request parameters; both are assigned in onCreateView,
     * so no fetch may run before it.
     */
    String Category, Language;
    //TAB FUNNY
    RecyclerView recycleview_video;
    /**
     * Static, so fetched items survive view recreation and onCreateView can skip the first fetch
     * when this list is non-empty; the adapter reads this same list, and util_file.Ads_Added fills
     * it from each response.
     */
    private static ArrayList<VideoModel> VideoList_F_Love = new ArrayList<>();
    VideolistAdapter_Portrait adapter;
    /**
     * progressBar_main covers the first-page fetch and probottom the load-more fetch; every
     * outcome of each request hides its own bar again.
     */
    ProgressBar progressBar_main, probottom;
    /**
     * Page token sent as "page": "1" for the first request, then the server's nextPageToken, and
     * "0" once the server sends none, which stops onLoadMore from fetching.
     */
    static String NextToken;

    //Interstitial
    InterstitialAd interstitialAd;

    /**
     * Index of the last tapped item, read by onInterstitialDismissed to open that video once the
     * ad closes.
     */
    int pos;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);

        //Languages
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        //Category
        Category = "love";

        //TAB FUNNY
        progressBar_main = rootView.findViewById(R.id.progressBar);
        // Both bars start hidden; each fetch method shows only its own bar.
        progressBar_main.setVisibility(View.GONE);

        probottom = rootView.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video = rootView.findViewById(R.id.recycleview_video);
        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_F_Love, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel item, int position) {
                // Saved before the ad check because on the ad path the video is opened later, from
                // the dismiss callback, not here.
                pos = position;
                try {
                    // Items of view type 1 fill a whole row (see getSpanSize) and are not opened
                    // on tap; if the lookup throws, it is only logged and the tap falls through to
                    // the ad logic.
                    if (VideoList_F_Love.get(position).getViewtype() == 1)
                    {
                        return;
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Counter shared through AppConfigFile: with Interstitial_call at 3, taps 1 to 3
                // open the video directly and tap 4 shows an ad if one is loaded. It resets only
                // when an ad is actually shown, so every later tap tries again until an ad is
                // ready.
                AppConfigFile.Interstitial_zero++;
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        // The video is not started here; onInterstitialDismissed opens it at pos
                        // after the user closes the ad.
                        interstitialAd.show();
                    } else {
                        //FB Ads not loaded, play the video directly
                        try {
                            VideoModel videoModel = VideoList_F_Love.get(position);
                            // The same four extra keys are used at all three launch sites in this
                            // class, so a change to one key must be made at all of them.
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
                        // Below the threshold the video opens at once, with no ad check.
                        VideoModel videoModel = VideoList_F_Love.get(position);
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
                // Starts at -1 so that a failed lookup falls to the default branch.
                int viewtype = -1;
                try {
                    viewtype = adapter.getItemViewType(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // In the two-span grid, type 0 takes one column and type 1 takes both, e.g. a
                // full-width row between pairs of videos.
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

        // The listener calls onLoadMore as scrolling nears the end of the grid.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager_Main) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // A token of "0" means the last response had no next page, so no further request
                // is made.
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
        if (VideoList_F_Love.isEmpty()) {
            // Empty list: fetch page one, whose callback attaches the adapter. Otherwise attach it
            // now to the retained items without refetching.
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
                // Starts loading the next ad at once, so that isAdLoaded can be true by a later
                // tap.
                interstitialAd.loadAd();
                try {
                    // pos was set by onItemClick before show(); an index failure is only logged
                    // and nothing opens.
                    VideoModel videoModel = VideoList_F_Love.get(pos);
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
        // First load; until it completes, isAdLoaded is false and taps past the threshold open the
        // video directly.
        interstitialAd.loadAd();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the ad made in onCreateView before the view goes away.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    public void CallVideo_Json() {
        // Reset before the params are built, so this method always requests the first page.
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Map<String,String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language",Language);
        params.put("page",NextToken);

        // The endpoint passed to GetVideo is kept in AppConfigFile as URL-safe Base64 without
        // padding or wrapping and is decoded again on each request.
        byte[] data = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING);
        String mainjsonfunnyvideo = new String(data);

        Call<VideoResponse> callget = apiService.GetVideo(mainjsonfunnyvideo,params);
        // Runs asynchronously; on Android, Retrofit delivers these callbacks on the main thread,
        // so they may update views.
        callget.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {

                    // Cleared for any non-null body before success is checked, so a reply whose
                    // success is not "true" leaves the list empty.
                    VideoList_F_Love.clear();

                    VideoResponse videoResponse = response.body();
                    if(videoResponse.success.equalsIgnoreCase("true"))
                    {
                        // A missing nextPageToken becomes "0", which makes onLoadMore stop
                        // requesting pages.
                        if(videoResponse.nextPageToken != null)
                        {
                            NextToken = videoResponse.nextPageToken;
                        }else {
                            NextToken = "0";
                        }

                        // Hands this page's items and the shared list to util_file.Ads_Added; the
                        // adapter shows the result after notifyDataSetChanged.
                        util_file.Ads_Added(videoResponse.items, VideoList_F_Love);

                        // Attached here because on a first view onCreateView did not set the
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
        // Shows the bottom bar, not the main one, while the next page loads under the current
        // items.
        probottom.setVisibility(View.VISIBLE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Map<String,String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language",Language);
        // Uses the token saved by the previous response, e.g. "2" if the last reply's
        // nextPageToken was "2".
        params.put("page",NextToken);

        byte[] data = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING);
        String mainjsonfunnyvideo = new String(data);

        Call<VideoResponse> callget = apiService.GetVideo(mainjsonfunnyvideo,params);
        callget.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    // No clear here: the new page's items are added after those already shown.
                    VideoResponse videoResponse = response.body();
                    if(videoResponse.success.equalsIgnoreCase("true"))
                    {
                        if(videoResponse.nextPageToken != null)
                        {
                            NextToken = videoResponse.nextPageToken;
                        }else {
                            NextToken = "0";
                        }

                        util_file.Ads_Added(videoResponse.items, VideoList_F_Love);

                        // The adapter is already attached, so a notify is enough to show the new
                        // items.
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
                // NextToken is left unchanged on failure, so the next load-more request asks for
                // the same page.
                probottom.setVisibility(View.GONE);
            }
        });
    }
}
