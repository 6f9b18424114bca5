/*
 * Shows videos of the "greetings" category in a two-column grid, loading the first page when no
 * list is held yet and further pages as the user scrolls near the end. The video list and page
 * token are static, so they outlive the view: a rebuilt view reuses the loaded list without a new
 * request. CallVideo_Json replaces the list and CallVideo_Json_Loadmore appends to it, both
 * through util_file.Ads_Added, and both store the next page token, with "0" meaning no further
 * pages. A tap opens PlayActivity directly, or shows an interstitial first and opens the video
 * when the ad is dismissed, once a tap counter in AppConfigFile passes its limit.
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
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmenGreetings_Vertical extends Fragment {

    /**
     * Static, so it is kept across view and fragment recreation and shared by every instance of
     * this class. The adapter renders this same list object, so each change below is followed by
     * notifyDataSetChanged.
     */
    private static ArrayList<VideoModel> VideoList_V_Greeetings = new ArrayList<>();

    ProgressBar progressBar_main;
    ProgressBar probottom;
    RecyclerView recycleview_video;
    VideolistAdapter_Portrait adapter;
    GridLayoutManager Gridlayer;

    /**
     * Sent as the "page" parameter. "1" asks for the first page, and "0" marks that the last
     * response had no next token, which stops onLoadMore. Being static, it keeps its value when a
     * rebuilt view reuses the list.
     */
    static String NextToken;
    InterstitialAd interstitialAd;
    /**
     * Position of the last tapped video, read again in onInterstitialDismissed to open the item
     * tapped before the ad appeared.
     */
    int pos;
    /**
     * Category and Language are set in onCreateView and sent unchanged as request parameters by
     * both load methods.
     */
    String Category;
    String Language;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video, container, false);

        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "greetings";

        // Both spinners start hidden. The main one covers the first load and probottom covers
        // load-more requests.
        progressBar_main = view.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);

        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video = view.findViewById(R.id.recycleview_video);
        // The adapter gets the static list itself, so appending to the list and notifying is
        // enough to show new rows.
        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_V_Greeetings, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel item, int position) {

                // Stored before the ad check so the dismiss callback can find this item.
                pos = position;

                try {
                    // Items of view type 1 ignore taps. If the lookup throws, the tap falls
                    // through and is handled like a video.
                    int adver = VideoList_V_Greeetings.get(position).getViewtype();

                    if (adver == 1) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The counter is static in AppConfigFile and FragmenInspiration_Vertical advances
                // it too, so ads are paced across both screens. Example: with Interstitial_call at
                // 3, taps take it to 1, 2 and 3 and open videos directly, and the fourth tap makes
                // it 4 and shows a loaded ad.
                AppConfigFile.Interstitial_zero ++;

                if(AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call){

                    // interstitial ad
                    if (interstitialAd.isAdLoaded()) {
                        // Reset only when an ad is actually shown. If none is loaded, the counter
                        // stays above the limit and the next tap tries again. After show(), the
                        // video opens from onInterstitialDismissed rather than here.
                        AppConfigFile.Interstitial_zero = 0;
                        interstitialAd.show();
                    }else {

                        try {
                            // No ad is ready, so the video opens right away with the same four
                            // extras used by the other two launch paths.
                            VideoModel videoModel = VideoList_V_Greeetings.get(position);
                            Intent intent = new Intent(getContext(), PlayActivity.class);
                            intent.putExtra("videourl", videoModel.get_url());
                            intent.putExtra("videotitile", videoModel.get_name());
                            intent.putExtra("videoid", videoModel.getId());
                            intent.putExtra("videothumb", videoModel.get_thumb());
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }else {

                    try {
                        VideoModel videoModel = VideoList_V_Greeetings.get(position);
                        Intent intent = new Intent(getContext(), PlayActivity.class);
                        intent.putExtra("videourl", videoModel.get_url());
                        intent.putExtra("videotitile", videoModel.get_name());
                        intent.putExtra("videoid", videoModel.getId());
                        intent.putExtra("videothumb", videoModel.get_thumb());
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            }
        });


        // Two columns; the span lookup below lets some items fill a whole row.
        Gridlayer = new GridLayoutManager(getContext(), 2);
        Gridlayer.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position_item) {
                // Stays -1 if the adapter throws for this position.
                int viewType = -1;

                try {
                    viewType = adapter.getItemViewType(position_item);
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                switch (viewType) {
                    // View type 0 takes one of the two columns, so two such items sit side by
                    // side, while type 1 takes both columns.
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

        // Triggered as the grid nears its last loaded item. Each trigger appends the page named by
        // NextToken to the same list.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(Gridlayer) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // Stops requesting once a response arrived without a next page token.
                if(!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }
            }


        };

        // Adds the scroll listener to RecyclerView
        recycleview_video.addOnScrollListener(scrollListener);

        // A non-empty static list means an earlier view already loaded data, so the adapter is
        // attached at once without a network call. Otherwise CallVideo_Json attaches it when the
        // first page arrives.
        if (VideoList_V_Greeetings.isEmpty()) {
            CallVideo_Json();
        } else {
            recycleview_video.setAdapter(adapter);
        }

        // requireNonNull throws if the fragment has no context here. One ad object exists per
        // view; onDestroyView destroys it and the next view creates a new one.
        interstitialAd = new InterstitialAd(Objects.requireNonNull(getContext()), AppConfigFile.Interstitial);
        // Set listeners for the Interstitial Ad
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


                // Starts loading the next ad at once, so one can be ready when the counter passes
                // its limit again.
                interstitialAd.loadAd(); // For preload newAd

                try {
                    // pos is the position recorded in onItemClick, so the tapped video opens only
                    // after the ad is closed.
                    VideoModel videoModel = VideoList_V_Greeetings.get(pos);
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("videourl", videoModel.get_url());
                    intent.putExtra("videotitile", videoModel.get_name());
                    intent.putExtra("videoid", videoModel.getId());
                    intent.putExtra("videothumb", videoModel.get_thumb());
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

        // The first load starts here. Until it completes, isAdLoaded reports false and taps open
        // videos directly.
        interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the ad tied to this view. The list and token remain because they are static.
        interstitialAd.destroy();
        super.onDestroyView();
    }


    public void CallVideo_Json() {

        // Restarts paging at page "1". The response then replaces this value.
        NextToken = "1";
        // Full-screen spinner, hidden again on every outcome below.
        progressBar_main.setVisibility(View.VISIBLE);
        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);


        Map<String, String> params = new HashMap<>();

        params.put("category" , Category);
        params.put("language" , Language);
        params.put("page" , NextToken);

        // The first argument of GetVideo is decoded from AppConfigFile.mainjson() as URL-safe
        // Base64 without padding or line wraps. It is then turned into a String with the platform
        // default charset.
        byte[] data = Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        Call<VideoResponse> call = apiService.GetVideo(new String(data), params);
        // Retrofit runs the request in the background and delivers these callbacks on the main
        // thread, which lets them update views directly.
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                if (response.body() != null) {

                    // Cleared as soon as any body arrives, before success is checked. A body whose
                    // success is not "true" therefore leaves the list empty.
                    VideoList_V_Greeetings.clear();

                    VideoResponse videoResponse = response.body();

                    // success is a text field compared without regard to case. Any other value
                    // only hides the spinner.
                    if (videoResponse.success.equalsIgnoreCase("true")) {

                        // A missing token becomes "0", which the scroll listener treats as the end
                        // of the feed.
                        if(videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        }else {
                            NextToken = "0";
                        }

                        // Ads_Added fills the list from the response items. The adapter is
                        // attached here because onCreateView skips attaching it when the list is
                        // empty.
                        util_file.Ads_Added(videoResponse.items,VideoList_V_Greeetings);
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

                // On failure the list is left as it was and NextToken stays "1".
                progressBar_main.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the page named by NextToken and adds it to the end of the list. Unlike
     * CallVideo_Json, it neither clears the list nor resets the token, and it shows the bottom
     * spinner instead of the main one.
     */
    public void CallVideo_Json_Loadmore() {

        probottom.setVisibility(View.VISIBLE);

        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> params = new HashMap<>();

        params.put("category" , Category);
        params.put("language" , Language);
        params.put("page" , NextToken);


        byte[] data = Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        Call<VideoResponse> call = apiService.GetVideo(new String(data), params);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                if (response.body() != null) {

                    VideoResponse videoResponse = response.body();

                    if (videoResponse.success.equalsIgnoreCase("true")) {

                        if(videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        }else {
                            NextToken = "0";
                        }

                        // Appends to the existing rows. notifyDataSetChanged then redraws the
                        // whole grid, not only the added items.
                        util_file.Ads_Added(videoResponse.items,VideoList_V_Greeetings);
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

                // The token is unchanged on failure, so a later onLoadMore call asks for the same
                // page again.
                probottom.setVisibility(View.GONE);

            }
        });
    }
}
