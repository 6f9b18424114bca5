/*
 * Shows a two-column grid of dance videos fetched page by page through a Retrofit API, and opens
 * PlayActivity for a tapped video, sometimes after an interstitial ad. onCreateView wires the
 * adapter, grid, endless-scroll listener and ad; CallVideo_Json loads the first page and
 * CallVideo_Json_Loadmore appends later pages as scrolling nears the end. The video list and page
 * token are static, so they outlive the view, and a recreated fragment reuses them instead of
 * fetching again. A click counter held in AppConfigFile decides when the ad is shown, and the
 * dismissed-ad callback opens the video whose position was stored in pos.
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

public class FragmenDance_Funny extends Fragment {

    /**
     * Static so loaded pages survive view recreation; the adapter, both load callbacks and the ad
     * listener all read or fill this same list.
     */
    private static ArrayList<VideoModel> VideoList_F_Dance = new ArrayList<>();
    RecyclerView recycleview_video;
    ProgressBar progressBar_main, probottom;
    VideolistAdapter_Portrait adapter;
    /**
     * Page token sent as the "page" parameter: set to "1" before the first request, replaced by
     * the server's nextPageToken, and set to "0" when none comes back. Static, like the list it
     * belongs to.
     */
    static String NextToken;
    String Language;
    String Category;
    /**
     * Position of the last tapped item, kept so onInterstitialDismissed can open that video after
     * the ad closes.
     */
    int pos;
    /**
     * A new instance is built in every onCreateView and destroyed in onDestroyView.
     */
    com.facebook.ads.InterstitialAd interstitialAd;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // Sent as is as the "language" parameter with every request from this fragment.
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        // Only this value differs from FragmenDevotional_Funny; it is sent as the "category"
        // parameter.
        Category = "dance";
        progressBar_main = view.findViewById(R.id.progressBar);
        // Both spinners start hidden; CallVideo_Json shows the centre one and
        // CallVideo_Json_Loadmore the bottom one while a request is in flight.
        progressBar_main.setVisibility(View.GONE);

        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);
        recycleview_video = view.findViewById(R.id.recycleview_video);




        // The adapter wraps the static list itself, so items added to it appear only after
        // notifyDataSetChanged.
        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_F_Dance, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel android, int position) {
                // Stored before any early return so the ad-dismissal path knows which item to
                // play.
                pos = position;
                try {
                    // Items of view type 1 are not played and the click is ignored; if this lookup
                    // throws, the click carries on as a normal one.
                    int get_n = VideoList_F_Dance.get(position).getViewtype();
                    if (get_n == 1) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example with Interstitial_call = 3: clicks one to three open the player
                // directly; the fourth makes the counter 4, above 3, so a loaded ad is shown and
                // the counter returns to 0. If no ad is loaded the counter stays above the limit
                // and the video opens at once, so each later click tries the ad again.
                AppConfigFile.Interstitial_zero = (AppConfigFile.Interstitial_zero + 1);
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        // The video is not started here; onInterstitialDismissed starts it once
                        // the ad closes.
                        interstitialAd.show();
                    } else {
                        try {
                            Intent myIntent;
                            final int actual_possit = position;
                            VideoModel videoModel = VideoList_F_Dance.get(actual_possit);
                            // PlayActivity receives url, title, id and thumbnail under these keys;
                            // the same four extras are built in the other two launch paths, so a
                            // key change must be made in all three.
                            myIntent = new Intent(getContext(), PlayActivity.class);
                            myIntent.putExtra("videourl", videoModel.get_url());
                            myIntent.putExtra("videotitile", videoModel.get_name());
                            myIntent.putExtra("videoid", videoModel.getId());
                            myIntent.putExtra("videothumb", videoModel.get_thumb());

                            startActivity(myIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    try {
                        Intent myIntent;
                        final int actual_possit = position;
                        VideoModel videoModel = VideoList_F_Dance.get(actual_possit);
                        myIntent = new Intent(getContext(), PlayActivity.class);
                        myIntent.putExtra("videourl", videoModel.get_url());
                        myIntent.putExtra("videotitile", videoModel.get_name());
                        myIntent.putExtra("videoid", videoModel.getId());
                        myIntent.putExtra("videothumb", videoModel.get_thumb());

                        startActivity(myIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Two columns: the lookup below gives type 0 items one column and type 1 items the whole
        // row.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int get_n = -1;
                try {
                    // If getItemViewType throws, get_n stays -1 and falls to the default branch.
                    get_n = adapter.getItemViewType(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                switch (get_n) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return -1;

                }
            }
        });
        recycleview_video.setLayoutManager(manager);

        // Loading goes through CallVideo_Json_Loadmore, which reads the current NextToken, so each
        // scroll-triggered load asks for the page the previous response pointed to.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A token of "0" means there is no further page to load
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }
            }
        };

        recycleview_video.addOnScrollListener(scrollListener);


        // An empty static list means no page is held yet, so a fresh load runs and attaches the
        // adapter when it returns; otherwise the kept items show at once and the token carries on
        // from where it was.
        if (VideoList_F_Dance.isEmpty()) {
            CallVideo_Json();
        } else {
            recycleview_video.setAdapter(adapter);
        }



        // The placement id comes from AppConfigFile.Interstitial.
        interstitialAd = new com.facebook.ads.InterstitialAd(getContext(),AppConfigFile.Interstitial);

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

                // Starts loading the next ad at once so a later click past the limit can show one.
                interstitialAd.loadAd();



                try {
                    Intent myIntent;
                    // pos is the position stored in onItemClick; if the list no longer has that
                    // index, get throws and the exception is only logged, so no video opens.
                    final int actual_possit = pos;
                    VideoModel videoModel = VideoList_F_Dance.get(actual_possit);
                    myIntent = new Intent(getContext(), PlayActivity.class);
                    myIntent.putExtra("videourl", videoModel.get_url());
                    myIntent.putExtra("videotitile", videoModel.get_name());
                    myIntent.putExtra("videoid", videoModel.getId());
                    myIntent.putExtra("videothumb", videoModel.get_thumb());
                    startActivity(myIntent);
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

// First load of the ad; show() is only reached once isAdLoaded reports true.
interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the ad made in onCreateView; the static list and token are kept for the next
        // view.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    public void CallVideo_Json() {
        // Restarting at "1" means a full load always begins with the first page, whatever token an
        // earlier scroll left behind.
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);


        ApiInterface apiInterface;
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> param = new HashMap<>();
        param.put("category", Category);
        param.put("language", Language);
        param.put("page", NextToken);

        // Decodes the first argument for GetVideo from AppConfigFile using the URL-safe alphabet
        // with no padding or line wraps; the bytes become a String in the platform default
        // charset.
        byte[] valueDecoded = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        Call<VideoResponse> call = apiInterface.GetVideo(new String(valueDecoded), param);
        // Retrofit runs the request off the main thread and on Android delivers these callbacks on
        // the main thread, where the views below are touched.
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {

                    // The list is cleared as soon as a body arrives, before success is checked, so
                    // a body whose success is not "true" leaves the grid with no items.
                    VideoList_F_Dance.clear();

                    VideoResponse videoResponse = response.body();

                    if (videoResponse.success.equalsIgnoreCase("true")) {

                        // A missing nextPageToken becomes "0", which turns off further loading.
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }

                        // Ads_Added receives the response items and the shared list; the code then
                        // treats the list as filled and sets and notifies the adapter.
                        util_file.Ads_Added(videoResponse.items, FragmenDance_Funny.VideoList_F_Dance);

                        // The adapter is attached only here, so a first load that fails leaves the
                        // grid with no adapter.
                        recycleview_video.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        progressBar_main.setVisibility(View.GONE);
                    } else {
                        progressBar_main.setVisibility(View.GONE);
                    }
                } else {
                    // Every exit path hides the spinner, including HTTP errors with no body;
                    // nothing here retries the request.
                    progressBar_main.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<VideoResponse> call, @NonNull Throwable t) {
                progressBar_main.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Unlike CallVideo_Json, keeps the existing items, sends the current NextToken instead of
     * resetting it, and shows the bottom spinner.
     */
    public void CallVideo_Json_Loadmore() {
        probottom.setVisibility(View.VISIBLE);


        ApiInterface apiInterface;
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> param = new HashMap<>();
        param.put("category", Category);
        param.put("language", Language);
        param.put("page", NextToken);

        byte[] valueDecoded = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        Call<VideoResponse> call = apiInterface.GetVideo(new String(valueDecoded), param);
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

                        // New items go into the list the adapter already holds, so
                        // notifyDataSetChanged is enough and no setAdapter call is needed.
                        util_file.Ads_Added(videoResponse.items, FragmenDance_Funny.VideoList_F_Dance);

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
            public void onFailure(@NonNull retrofit2.Call<VideoResponse> call, @NonNull Throwable t) {
                // On failure NextToken is unchanged, so the next load request sends the same page
                // again.
                probottom.setVisibility(View.GONE);
            }
        });
    }
}
