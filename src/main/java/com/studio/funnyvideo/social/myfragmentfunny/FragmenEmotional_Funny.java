/*
 * Lists emotional-category videos in a two-column grid, loading them page by page from the same
 * remote JSON endpoint and opening a tapped item in PlayActivity, sometimes after an interstitial.
 * onCreateView sets up the adapter, the span rules and endless scrolling, then calls
 * CallVideo_Json only if the static list is still empty. CallVideo_Json restarts at page "1" and
 * replaces the list; CallVideo_Json_Loadmore appends whatever page NextToken names, and each
 * success handler saves the server's next token, or "0" when none is given. allshow shares the
 * click counter and the ad threshold in AppConfigFile with the dialogue fragment, so taps on
 * either screen count toward the next ad.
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

public class FragmenEmotional_Funny extends Fragment {

    /**
     * This class keeps its own static page token, separate from the dialogue fragment's; "0" ends
     * load-more and "1" is written only at the start of a fresh first-page load.
     */
    static String NextToken;

    String Language;
    String Category;

    VideolistAdapter_Portrait adapter;

    /**
     * Kept across view recreation, so returning to this tab shows the earlier rows without a
     * request; video rows and view type 1 rows share this one list, and the adapter reads it
     * directly.
     */
    private static ArrayList<VideoModel> VideoList_F_Emotional = new ArrayList<>();

    RecyclerView recycleview_video;
    InterstitialAd interstitialAd;
    /**
     * Holds the tapped index for onInterstitialDismissed, which has no other way to know which
     * video to open after the ad.
     */
    int pos;

    ProgressBar progressBar_main;
    ProgressBar probottom;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        // Only this value differs from the dialogue fragment's requests; the language list and the
        // endpoint are the same.
        Category = "emotional";

        progressBar_main = view.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);

        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video = view.findViewById(R.id.recycleview_video);

        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_F_Emotional, new VideolistAdapter_Portrait.ITEMClickListener() {

            @Override
            public void onItemClick(VideoModel model, final int pos) {

            // Saved before any check so the dismiss callback sees this tap's position even when
            // the ad path is taken.
            FragmenEmotional_Funny.this.pos = pos;
                // A lookup that throws is logged, and the tap still reaches allshow.
                try {
                    // Ad rows (view type 1) are not playable
                    if (VideoList_F_Emotional.get(pos).getViewtype() == 1) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                allshow(pos);

            }
        });

        final GridLayoutManager mGridLayoutManager = new GridLayoutManager(getContext(),2);
        // A type 0 cell fills one of the two columns and a type 1 cell fills both. For example,
        // with rows of types 0, 0, 1, 0, the first two share a line, the third takes a full line,
        // and the fourth starts the next line.
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
              int viewType = -1;
              try {
                   viewType = adapter.getItemViewType(position);
              }catch (Exception e){
                  e.printStackTrace();
              }

                switch (viewType){
                    case 0: return 1;
                    case 1:
                        return 2;
                    default:return -1;
                }
            }
        });

        recycleview_video.setLayoutManager(mGridLayoutManager);
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(mGridLayoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // NextToken is "0" only after a response without nextPageToken, so reaching the
                // end then fetches nothing more.
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }
            }
        };
        recycleview_video.addOnScrollListener(scrollListener);

        // The first visit in a process starts the fetch, and the adapter is attached when data
        // arrives; later visits attach the adapter to the kept list right away.
        if (VideoList_F_Emotional.isEmpty()) {
            CallVideo_Json();
        } else {
            recycleview_video.setAdapter(adapter);
        }

        // Uses the same ad unit id as the dialogue fragment; loading begins here, so an ad may be
        // ready before the threshold is reached.
        interstitialAd = new InterstitialAd(getContext(), AppConfigFile.Interstitial);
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
                // Reloads immediately, since the dismissed ad cannot be shown again, so the next
                // threshold crossing can show a fresh one.
                interstitialAd.loadAd();
                try {


                    // The player opens only after the ad closes, using the pos saved by the click
                    // handler; it passes the same four extras as the direct path in allshow.
                    VideoModel item = VideoList_F_Emotional.get(pos);
                    Intent new_intent = new Intent(getContext(), PlayActivity.class);

                    new_intent.putExtra("videourl", item.get_url());
                    new_intent.putExtra("videotitile", item.get_name());
                    new_intent.putExtra("videoid", item.getId());
                    new_intent.putExtra("videothumb", item.get_thumb());
                    startActivity(new_intent);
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


        return view;
    }

    @Override
    public void onDestroyView() {
        // Frees this view's ad; onCreateView creates a new one each time the view is rebuilt.
        interstitialAd.destroy();
        super.onDestroyView();
    }


    public void CallVideo_Json() {

        // Forces page "1", so this call always restarts the listing no matter how far load-more
        // had gone.
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language", Language);
        params.put("page", NextToken);


        // Decodes the stored endpoint with URL-safe, no-wrap, no-padding flags; the result goes to
        // GetVideo as its first argument, next to the category, language and page map.
        byte[] data_url = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String url_main = new String(data_url);

        // The response comes back asynchronously, after onCreateView has returned, so setting the
        // adapter and hiding the spinner both happen inside the callbacks.
        apiInterface.GetVideo(url_main, params).enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    // Cleared only when a body arrives: on network failure the old rows remain,
                    // and on a body whose success is not "true" the list ends up empty.
                    VideoList_F_Emotional.clear();
                    VideoResponse videoResponse = response.body();
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        // No token from the server is stored as "0", which stops the scroll
                        // listener from asking again.
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }


                        // Fills the shared list through Ads_Added, then attaches the adapter,
                        // which is not set on the first-load path until this point, and redraws
                        // it.
                        util_file.Ads_Added(videoResponse.items, VideoList_F_Emotional);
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

    public void CallVideo_Json_Loadmore() {

        // Shows only the bottom spinner, since rows are already on screen while a further page
        // loads.
        probottom.setVisibility(View.VISIBLE);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language", Language);
        // Reuses the token saved by the last response; for example, a previous nextPageToken of
        // "3" makes this request page "3".
        params.put("page", NextToken);

        byte[] data_url = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String url_main = new String(data_url);
        apiInterface.GetVideo(url_main, params).enqueue(new Callback<VideoResponse>() {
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

                        // Appends rather than clears, so earlier pages stay in place; the adapter
                        // is already attached, so a notify call is enough to show the new rows.
                        util_file.Ads_Added(videoResponse.items, VideoList_F_Emotional);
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
    /**
     * Counts this tap in the shared AppConfigFile counter and shows the interstitial only when the
     * count is above Interstitial_call and an ad has loaded, then resets the count to 0. For
     * example, with Interstitial_call at 2, taps 1 and 2 open the video directly and tap 3 shows
     * the ad if one is ready. If no ad is ready, the video opens anyway and the count stays high,
     * so the following tap checks again.
     */
    private void allshow(int pos) {

        AppConfigFile.Interstitial_zero = AppConfigFile.Interstitial_zero + 1;
        if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {


            if (interstitialAd.isAdLoaded() ) {
                AppConfigFile.Interstitial_zero = 0;
                // The video is opened later by onInterstitialDismissed, not here, so it starts
                // only after the ad is closed.
                interstitialAd.show();
            } else {



                try {

                    VideoModel item = VideoList_F_Emotional.get(pos);
                    Intent new_intent = new Intent(getContext(), PlayActivity.class);
                    new_intent.putExtra("videourl", item.get_url());
                    new_intent.putExtra("videotitile", item.get_name());
                    new_intent.putExtra("videoid", item.getId());
                    new_intent.putExtra("videothumb", item.get_thumb());
                    startActivity(new_intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


        } else {

            try {



                VideoModel item = VideoList_F_Emotional.get(pos);
                Intent new_intent = new Intent(getContext(), PlayActivity.class);
                new_intent.putExtra("videourl", item.get_url());
                new_intent.putExtra("videotitile", item.get_name());
                new_intent.putExtra("videoid", item.getId());
                new_intent.putExtra("videothumb", item.get_thumb());
                startActivity(new_intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
