/*
 * Shows festival videos in a two-column grid, fetched page by page from the video API, with ad
 * rows spanning the full width, and opens PlayActivity when a video is tapped. onCreateView builds
 * the adapter, the grid and the scroll listener. It then either starts the first-page fetch in
 * CallVideo_Json or reattaches the adapter to the static list kept from an earlier view. Scrolling
 * near the end calls CallVideo_Json_Loadmore, which sends the static NextToken saved from the
 * previous response and stops once it is "0". Taps are counted in AppConfigFile's shared counter,
 * and past a threshold a Facebook interstitial is shown first, with playback resumed from its
 * dismiss callback using the saved pos.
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

public class FragmenFestival_Vertical extends Fragment
{
    /**
     * Static, so the loaded videos outlive the fragment's view and instance, and a recreated view
     * reuses them instead of fetching again. It holds both video rows and ad rows, which
     * getViewtype() tells apart.
     */
    private static ArrayList<VideoModel> VideoList_V_Festival = new ArrayList<>();
    /**
     * Page value for the next request. It is "1" for the first page, then the server's
     * nextPageToken, and "0" when the server sent none, which blocks further loading. Static, so
     * it is shared with any other instance of this class.
     */
    static String NextToken;
    /**
     * Sent as the "language" and "category" query parameters of every request; both are set in
     * onCreateView before any fetch.
     */
    String Language, Category;
    RecyclerView recycleview_video;
    GridLayoutManager Gridlayer;
    VideolistAdapter_Portrait adapter;
    /**
     * progressBar_main covers the first-page load, and probottom covers the load-more requests at
     * the bottom of the list.
     */
    ProgressBar progressBar_main, probottom;


    /**
     * Position of the last tapped row, kept so onInterstitialDismissed can open the same video
     * after the ad closes.
     */
    int pos;
    InterstitialAd interstitialAd;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_video, container, false);


        // Comma-separated list sent unchanged as the "language" parameter.
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "festival";

        //Progress Bar init
        progressBar_main = view.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);
        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);


        recycleview_video = view.findViewById(R.id.recycleview_video);
        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_V_Festival, new VideolistAdapter_Portrait.ITEMClickListener()
        {
            @Override
            public void onItemClick(VideoModel videoModel, int position)
            {
                pos = position;
                try
                {
                    // Ad rows (view type 1) are ignored on tap, so they neither count toward the
                    // interstitial counter nor open the player. If this lookup throws, the tap is
                    // handled like a video tap.
                    if (VideoList_V_Festival.get(position).getViewtype() == 1)
                    {
                        return;   //Ad item
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }


                // Counts video taps across the app. With Interstitial_call at 3, for example, taps
                // 1 to 3 play at once and tap 4 is the first to try the ad.
                AppConfigFile.Interstitial_zero = ++AppConfigFile.Interstitial_zero;
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call)
                {
                    //Interstitial Ads call
                    if (interstitialAd.isAdLoaded())
                    {
                        // The counter resets only when an ad is actually shown. If no ad is
                        // loaded, the counter keeps growing, so each later tap tries again.
                        // Playback for this tap happens in onInterstitialDismissed.
                        AppConfigFile.Interstitial_zero = 0;
                        interstitialAd.show();
                    } else
                    {
                        try
                        {
                            // No ad is ready, so the video opens directly. The extras keys must
                            // match what PlayActivity reads, including their spelling.
                            VideoModel video = VideoList_V_Festival.get(position);
                            Intent intentplay = new Intent(getContext(),PlayActivity.class);
                            intentplay.putExtra("videourl",video.get_url());
                            intentplay.putExtra("videotitile",video.get_name());
                            intentplay.putExtra("videoid",video.getId());
                            intentplay.putExtra("videothumb",video.get_thumb());
                            startActivity(intentplay);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                } else
                {

                    try
                    {
                        // Below the threshold, the tapped video opens directly with the same four
                        // extras.
                        VideoModel video = VideoList_V_Festival.get(position);
                        Intent intentplay = new Intent(getContext(),PlayActivity.class);
                        intentplay.putExtra("videourl",video.get_url());
                        intentplay.putExtra("videotitile",video.get_name());
                        intentplay.putExtra("videoid",video.getId());
                        intentplay.putExtra("videothumb",video.get_thumb());
                        startActivity(intentplay);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Two columns; the span lookup below decides how many of them each row uses.
        Gridlayer = new GridLayoutManager(getContext(), 2);
        Gridlayer.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Stays -1 if the adapter throws, which falls to the default branch.
                int viewtype = -1;
                try
                {
                    viewtype = adapter.getItemViewType(position);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }


                switch (viewtype) {
                    // Video rows take one column, so two sit side by side. Ad rows (type 1) take
                    // both columns.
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
                // "0" means there is no next page
                if (!NextToken.equalsIgnoreCase("0")) {
                    // The page to fetch is read from NextToken, which the previous response has
                    // already updated.
                    CallVideo_Json_Loadmore();
                }
            }
        };

        // Adds the scroll listener to RecyclerView
        recycleview_video.addOnScrollListener(scrollListener);

        // An empty list means nothing is loaded yet, or the last first-page response left it
        // empty, so page one is requested. Otherwise the kept list is shown without a network
        // call.
        if (VideoList_V_Festival.isEmpty())
        {
            CallVideo_Json();
        } else
        {
            recycleview_video.setAdapter(adapter);
        }


        // The ad unit id comes from AppConfigFile.Interstitial, and the loadAd call at the end of
        // this method starts fetching the first ad.
        interstitialAd = new InterstitialAd(getContext(), AppConfigFile.Interstitial);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("Constraints", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad)
            {
                // Interstitial dismissed callback
                Log.e("Constraints", "Interstitial ad dismissed.");
                // Starts loading the next ad at once, so one can be ready when the counter passes
                // the threshold again.
                interstitialAd.loadAd();
                try
                {
                    // Opens the video tapped before the ad, using the position saved in pos.
                    VideoModel video = VideoList_V_Festival.get(pos);
                    Intent intentplay = new Intent(getContext(),PlayActivity.class);
                    intentplay.putExtra("videourl",video.get_url());
                    intentplay.putExtra("videotitile",video.get_name());
                    intentplay.putExtra("videoid",video.getId());
                    intentplay.putExtra("videothumb",video.get_thumb());
                    startActivity(intentplay);
                } catch (Exception e)
                {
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

        // load the ad
        interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Releases the ad when the view goes away; the next onCreateView creates a new one.
        interstitialAd.destroy();
        super.onDestroyView();
    }

//----------------

    public void CallVideo_Json()
    {
        // Restarts paging from "1"; this value goes into the request before any response arrives.
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language", Language);
        params.put("page", NextToken);

        // The decoded text is passed as the first argument of GetVideo, ahead of the query
        // parameters.
        byte[] data = Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String text = new String(data);


        Call<VideoResponse> call = apiInterface.GetVideo(text, params);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                // A null body leaves the list as it was and only hides the spinner.
                if (response.body() != null) {

                    // The list is cleared as soon as a body arrives, before success is checked. A
                    // body whose success is not "true" therefore leaves the list empty.
                    VideoList_V_Festival.clear();
                    final VideoResponse dataobj = response.body();

                    // success is compared as text, ignoring case.
                    if (dataobj.success.equalsIgnoreCase("true")) {

                        // A missing token becomes "0", which the scroll listener treats as the
                        // last page.
                        if (dataobj.nextPageToken != null)
                            NextToken = dataobj.nextPageToken;
                        else
                            NextToken = "0";


                        // The received items and the shared list go to util_file.Ads_Added before
                        // the adapter is told to redraw.
                        util_file.Ads_Added(dataobj.items, VideoList_V_Festival);

                        // On a fresh load, this is the first point where the grid gets its
                        // adapter.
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
                // Failure only hides the spinner and leaves the list unchanged.
                progressBar_main.setVisibility(View.GONE);
            }
        });

    }


//===============================================================================

    public void CallVideo_Json_Loadmore() {
        // The bottom spinner marks a load-more request; the full-screen one stays hidden.
        probottom.setVisibility(View.VISIBLE);


        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);


        Map<String, String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language", Language);
        // Sends the token saved from the previous response, so pages are requested in order.
        params.put("page", NextToken);

        byte[] data = Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String text = new String(data);


        Call<VideoResponse> call = apiInterface.GetVideo(text, params);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                // Unlike the first load, the list is never cleared here, so each successful page
                // is added after the rows already shown.
                if (response.body() != null) {

                    final VideoResponse dataobj = response.body();

                    if (dataobj.success.equalsIgnoreCase("true")) {

                        // Once this sets "0", onLoadMore stops issuing requests.
                        if (dataobj.nextPageToken != null)
                            NextToken = dataobj.nextPageToken;
                        else
                            NextToken = "0";

                        util_file.Ads_Added(dataobj.items, VideoList_V_Festival);

                        // Redraws the whole grid after the list has grown; the adapter is already
                        // attached from the first load.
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
                // NextToken is unchanged on failure, so any later load-more request asks for the
                // same page again.
                probottom.setVisibility(View.GONE);
            }
        });
    }
}
