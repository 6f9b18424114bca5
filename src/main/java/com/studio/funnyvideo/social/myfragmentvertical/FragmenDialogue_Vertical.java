/*
 * Shows a two-column grid of portrait videos for the "dialogue" category, paged from a remote JSON
 * endpoint, and opens PlayActivity when a video tile is tapped. onCreateView wires the adapter,
 * the span rules and an endless-scroll listener, then either reuses the static list or fetches
 * page one through CallVideo_Json; later pages arrive through CallVideo_Json_Loadmore as the
 * scroll listener fires. The static list and the static NextToken outlive each view, and both
 * fetch methods and the scroll listener share them. Taps are counted in
 * AppConfigFile.Interstitial_zero; once the count passes Interstitial_call, a loaded interstitial
 * is shown first, and its dismiss callback then opens the saved position.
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

public class FragmenDialogue_Vertical extends Fragment {

    /**
     * Static, so it outlives this fragment's views: a recreated view finds it non-empty and shows
     * it again without a network call. The adapter is built on this same list object, so filling
     * the list and calling notifyDataSetChanged is enough to refresh the grid.
     */
    private static ArrayList<VideoModel> VideoList_V_Dialogue = new ArrayList<>();
    RecyclerView recycleview_video;
    VideolistAdapter_Portrait adapter;
    GridLayoutManager Gridlayer;
    String Category;
    String Language;
    /**
     * Paging cursor shared by both fetch methods. It is set to "1" before the first page and
     * replaced by the server's nextPageToken after each successful page. It becomes "0" when the
     * server sends none, which stops onLoadMore from asking for more.
     */
    static  String NextToken;
    ProgressBar probottom;
    ProgressBar progressBar_main;
    /**
     * Position of the last tapped item, kept so the interstitial's dismiss callback can open the
     * same video after the ad closes.
     */
    int pos;
    InterstitialAd interstitialAd;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        // Sent as a single comma-separated value in the "language" query parameter, next to
        // Category, on every request from this fragment.
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "dialogue";
        progressBar_main = view.findViewById(R.id.progressBar);
        // Both spinners start hidden; only the fetch methods switch them on and off.
        progressBar_main.setVisibility(View.GONE);
        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video = view.findViewById(R.id.recycleview_video);
        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_V_Dialogue, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel videoModel, int position) {
              // Saved before any check, because the ad path returns without opening the video and
              // needs this index later.
              pos = position;
                try {

                    // An out-of-range position throws inside the try. The exception is printed and
                    // the tap carries on to the counting below.
                    if (VideoList_V_Dialogue.get(position).getViewtype()==1) { //Ads add click
                        return;
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }


                // Counter shared with every other screen that uses AppConfigFile. Example: with
                // Interstitial_call at 3, taps one to three open the video directly, and the
                // fourth tap (count 4 > 3) tries the ad.
                AppConfigFile.Interstitial_zero++;
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {

                    // The counter is reset only when an ad is actually shown. If none is loaded,
                    // the video opens at once and the count stays above the threshold, so the next
                    // tap checks again.
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        interstitialAd.show();
                    } else {

                        try {
                            // Passes url, name, id and thumbnail as string-keyed extras. An
                            // exception from a bad index or a detached fragment is printed, and
                            // the tap then does nothing.
                            VideoModel video = VideoList_V_Dialogue.get(position);
                            Intent intent = new Intent(getContext(), PlayActivity.class);
                            intent.putExtra("videourl", video.get_url());
                            intent.putExtra("videotitile", video.get_name());
                            intent.putExtra("videoid", video.getId());
                            intent.putExtra("videothumb", video.get_thumb());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {


                    // Below the threshold the video opens straight away, with the same extras as
                    // the no-ad branch.
                    try {
                        VideoModel video = VideoList_V_Dialogue.get(position);
                        Intent intent = new Intent(getContext(), PlayActivity.class);
                        intent.putExtra("videourl", video.get_url());
                        intent.putExtra("videotitile", video.get_name());
                        intent.putExtra("videoid", video.getId());
                        intent.putExtra("videothumb", video.get_thumb());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }



            }
        });

        // Two columns; the lookup below decides how many of them each item fills.
        Gridlayer = new GridLayoutManager(getContext(),2);

        Gridlayer.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemtype = -1;
                try {
                    // If the adapter throws, itemtype stays -1 and falls to the default case. Type
                    // 0 tiles take one column, so two sit side by side; type 1 items span both
                    // columns and fill a whole row.
                    itemtype = adapter.getItemViewType(position);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                switch (itemtype){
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
        recycleview_video.addOnScrollListener(new EndlessRecyclerViewScrollListener(Gridlayer) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // When NextToken is "0" the last page is already in, so scrolling requests nothing
                // more.
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }

            }
        });

        // The first view of the fragment fetches page one and attaches the adapter only when the
        // response arrives. Later views reuse the static list and attach the adapter at once.
        if (VideoList_V_Dialogue.isEmpty()) {
            CallVideo_Json();
        } else
            recycleview_video.setAdapter(adapter);



        /////////////////Facebook Interstitial Ads
        interstitialAd = new InterstitialAd(getContext(),AppConfigFile.Interstitial);
        // A new ad object is built in each onCreateView and released in onDestroyView, bound to
        // the AppConfigFile.Interstitial placement.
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

                // Requests the next ad right away so that one may be ready the next time the
                // counter passes the threshold.
                interstitialAd.loadAd();

                try {
                    // Opens the video the user tapped before the ad, using the index kept in pos.
                    VideoModel video = VideoList_V_Dialogue.get(pos);
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("videourl", video.get_url());
                    intent.putExtra("videotitile", video.get_name());
                    intent.putExtra("videoid", video.getId());
                    intent.putExtra("videothumb", video.get_thumb());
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

        // Until this first load completes, isAdLoaded is false, so early taps past the threshold
        // go straight to the video.
        interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the ad created in onCreateView before the view is torn down; the next
        // onCreateView builds a fresh one.
        interstitialAd.destroy();
        super.onDestroyView();
    }


    /**
     * Loads the first page. It resets NextToken to "1", shows the centre spinner and sends an
     * asynchronous request; the callback replaces the list contents and attaches the adapter.
     */
    public void CallVideo_Json() {

        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> param = new HashMap<>();
        param.put("category", Category);
        param.put("language", Language);
        param.put("page", NextToken);
        // The endpoint is stored encoded in AppConfigFile and decoded on each call with URL-safe,
        // no-wrap, no-padding flags. It is then passed to GetVideo as the request URL together
        // with the query map.
        String mainURL = new String(Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        apiService.GetVideo(mainURL, param)
                .enqueue(new Callback<VideoResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                        if (response.body() != null) {
                            // Cleared as soon as any body arrives and before success is checked,
                            // so a page-one reload never stacks on old items.
                            VideoList_V_Dialogue.clear();
                            VideoResponse videoResponse = response.body();
                            // success is compared as text, ignoring case. Any other value just
                            // hides the spinner and leaves the list as cleared.
                            if (videoResponse.success.equalsIgnoreCase("true")) {

                                // A missing token is stored as "0", the end-of-data marker that
                                // onLoadMore checks.
                                if (videoResponse.nextPageToken != null)
                                    NextToken = videoResponse.nextPageToken;
                                else
                                    NextToken = "0";

                                // Hands the new items and the shared list to util_file.Ads_Added,
                                // the only place in this class that puts entries into the list.
                                util_file.Ads_Added(videoResponse.items, VideoList_V_Dialogue);

                                // On a fresh load the adapter is attached only here, so the grid
                                // stays empty until page one arrives.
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

                        // A network or conversion failure only hides the spinner; nothing is
                        // retried here.
                        progressBar_main.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fetches the page named by the current NextToken and adds it to the list. Unlike
     * CallVideo_Json, it neither resets the token nor clears the list, and it uses the bottom
     * spinner.
     */
    public void CallVideo_Json_Loadmore() {

        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> param = new HashMap<>();
        param.put("category", Category);
        param.put("language", Language);
        // Uses the token saved by the previous successful response, for example the nextPageToken
        // returned with page one.
        param.put("page", NextToken);

        String mainURL = new String(Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));

        apiService.GetVideo(mainURL, param)
                .enqueue(new Callback<VideoResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                        if (response.body() != null) {
                            VideoResponse videoResponse = response.body();
                            if (videoResponse.success.equalsIgnoreCase("true")) {

                                // Storing "0" here ends paging, because onLoadMore then stops
                                // calling this method.
                                if (videoResponse.nextPageToken != null)
                                    NextToken = videoResponse.nextPageToken;
                                else
                                    NextToken = "0";

                                util_file.Ads_Added(videoResponse.items, VideoList_V_Dialogue);

                                // The adapter is already attached from the first load, so
                                // notifying it is enough to show the added items.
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
                        // The token is left unchanged on failure, so a later onLoadMore call would
                        // request the same page again.
                        probottom.setVisibility(View.GONE);

                    }
                });
    }




}
