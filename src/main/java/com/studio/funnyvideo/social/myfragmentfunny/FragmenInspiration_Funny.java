/*
 * Shows a two-column grid of inspiration-category videos fetched from a remote endpoint in pages,
 * and opens PlayActivity for a tapped video, at times only after an interstitial ad closes.
 * onCreateView builds the adapter, grid layout, endless-scroll listener and ad. CallVideo_Json
 * loads page one into a static list, and CallVideo_Json_Loadmore adds each later page. Because the
 * list and NextToken are static, a recreated view reuses loaded items and the current page
 * position. pos links a tap to the ad's dismissal callback, which then plays the chosen video.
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

public class FragmenInspiration_Funny extends Fragment {

    /**
     * Both values are set in onCreateView and read by the two load methods as query values, so
     * neither method may run before onCreateView.
     */
    String Language;
    String Category;
    /**
     * Next page to request, shared by all instances of this class. It is "1" at the first load,
     * then the server's nextPageToken, or "0" when a response lacks one. onLoadMore treats "0" as
     * the end.
     */
    static String NextToken;
    /**
     * Adapter data, kept static so it lasts beyond one view. util_file.Ads_Added fills it from
     * response items, and entries whose getViewtype() is 1 do not react to taps.
     */
    private static ArrayList<VideoModel> VideoList_F_Inspiration = new ArrayList<VideoModel>();

    ProgressBar progressBar_main;
    RecyclerView recycleview_video;
    ProgressBar probottom;
    VideolistAdapter_Portrait adapter;

    InterstitialAd interstitialAd;
    /**
     * Index of the latest tap, read by onInterstitialDismissed to launch the video that was tapped
     * before the ad appeared.
     */
    int pos;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        // Languages are sent as one comma-separated query value, unchanged.
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "inspiration";

        // Both progress bars begin hidden; each load method shows its own one only for the length
        // of its request.
        progressBar_main = view.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);

        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video = view.findViewById(R.id.recycleview_video);
        // The adapter works directly on the static list, so the load methods change that list and
        // call notifyDataSetChanged to update the grid.
        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_F_Inspiration, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel item, int position) {
                pos = position;
                try {
                    // Taps on view-type-1 entries return at once; an exception in this lookup is
                    // only printed, and the tap is then handled as a normal video tap.
                    if (VideoList_F_Inspiration.get(position).getViewtype()==1)
                    {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // AppConfigFile.Interstitial_zero counts taps across the app, and an ad is tried
                // once the count passes Interstitial_call. For example, with Interstitial_call at
                // 2, the third counted tap tries it. The count goes back to 0 only when an ad is
                // shown, so without a loaded ad each further tap tries again and plays directly.
                AppConfigFile.Interstitial_zero++;
                if(AppConfigFile.Interstitial_zero>AppConfigFile.Interstitial_call)
                {
                    // When the ad shows, the video is not started here; onInterstitialDismissed
                    // starts it from pos.
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero=0;
                        interstitialAd.show();
                    }
                    else{
                        // No ad loaded, so the video opens immediately; an exception while
                        // launching is printed and the tap is lost.
                        try {
                            VideoModel videoModel = VideoList_F_Inspiration.get(position);
                            // All launch points in this class send these same four extra keys,
                            // including videotitile as spelled.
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
                else{
                    // Count still at or below the threshold, so the video opens directly with
                    // identical extras.
                    try {
                        VideoModel videoModel = VideoList_F_Inspiration.get(position);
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

        // Two columns: view-type-0 items get one column each, and view-type-1 items get both,
        // filling a whole row.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getContext(),2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A throwing getItemViewType leaves viewtype at -1, which reaches the default
                // branch.
                int viewtype=-1;
                try {
                    viewtype=adapter.getItemViewType(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (viewtype){
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default: return -1;
                }
            }
        });

        recycleview_video.setLayoutManager(gridLayoutManager);
        // Called when scrolling approaches the end of the list; a new page is requested only while
        // NextToken differs from "0".
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }
            }
        };

        recycleview_video.addOnScrollListener(scrollListener);

        // Nothing loaded yet means page one is fetched. A non-empty list left from an earlier view
        // is attached right away without a request, and NextToken keeps its position.
        if (VideoList_F_Inspiration.isEmpty()) {
            CallVideo_Json();
        } else {
            recycleview_video.setAdapter(adapter);
        }

        // Uses the placement id in AppConfigFile.Interstitial and is created before the view is
        // returned, so it is in place before any tap reads it.
        interstitialAd = new InterstitialAd(getContext(), AppConfigFile.Interstitial);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("Constraints", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("Constraints", "Interstitial ad dismissed.");

                // Starts loading a replacement ad for the next qualifying tap, then opens the
                // video stored in pos.
                interstitialAd.loadAd();
                try {
                    VideoModel videoModel = VideoList_F_Inspiration.get(pos);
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

        // Starts the first ad load; until it finishes, isAdLoaded is false and taps past the
        // threshold play directly.
        interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Frees this view's ad; onCreateView makes a new one each time.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    /**
     * Loads page one. It sets NextToken to "1", shows the main spinner, and enqueues a request
     * with the decoded endpoint and the category, language and page query map. Only a non-null
     * body with success "true" refills the list and attaches the adapter; the spinner is hidden on
     * every path.
     */
    public void CallVideo_Json() {
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> map = new HashMap<String, String>();
        map.put("category", Category);
        map.put("language", Language);
        map.put("page", NextToken);

        // The stored endpoint is Base64 text (URL-safe alphabet, no wrapping or padding); it is
        // decoded into a string with the platform default charset for each request.
        byte[] dataMain = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING);
        String mainurl = new String(dataMain);

        // With Retrofit on Android, enqueue performs the request in the background and calls back
        // on the main thread, which lets the callbacks change views.
        Call<VideoResponse> call = apiService.GetVideo(mainurl,map);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    // The list is emptied as soon as any body arrives, before success is checked,
                    // so a body without success "true" leaves nothing to show.
                    VideoList_F_Inspiration.clear();
                    VideoResponse videoResponse = response.body();
                    // Matched ignoring case, so "True" or "TRUE" also pass.
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }
                        // The list is filled before the adapter is attached, so the grid's first
                        // layout already has items.
                        util_file.Ads_Added(videoResponse.items, VideoList_F_Inspiration);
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
     * Asks for the page in NextToken and adds the results after the existing entries, showing the
     * bottom spinner while it waits. The adapter is already attached, so notifyDataSetChanged is
     * enough to show the new rows.
     */
    public void CallVideo_Json_Loadmore() {
        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);


        Map<String, String> map = new HashMap<String, String>();
        map.put("category", Category);
        map.put("language", Language);
        map.put("page", NextToken);

        byte[] dataMain = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING);
        String mainurl = new String(dataMain);


        Call<VideoResponse> call = apiService.GetVideo(mainurl,map);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                // A failure, empty body or unsuccessful response changes neither the list nor
                // NextToken and only hides the bottom spinner, so the next onLoadMore requests the
                // same page.
                if (response.body() != null) {
                    VideoResponse videoResponse = response.body();
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }
                        // New entries go after the current ones; for example, a 20-entry list
                        // grows by whatever this page adds, and all rows are redrawn.
                        util_file.Ads_Added(videoResponse.items, VideoList_F_Inspiration);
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
