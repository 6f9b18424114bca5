/*
 * Shows a two-column grid of devotional videos loaded page by page through a Retrofit API, and
 * starts PlayActivity for a tapped video, with an interstitial ad in between once enough clicks
 * have built up. onCreateView sets up the adapter, span lookup, endless-scroll listener and ad;
 * CallVideo_Json fetches the first page and CallVideo_Json_Loadmore adds later ones as the user
 * scrolls. Because the list and page token are static, a new view reuses what was already fetched.
 * The click counter lives in AppConfigFile, and pos carries the tapped position to the
 * ad-dismissal callback that opens the video.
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

public class FragmenDevotional_Funny extends Fragment {

    /**
     * Static list that outlives each view; the adapter renders it, the two load callbacks fill it
     * and the ad listener reads from it.
     */
    private static ArrayList<VideoModel> VideoList_F_Devotional = new ArrayList<>();
    RecyclerView recycleview_video;
    ProgressBar progressBar_main, probottom;
    VideolistAdapter_Portrait adapter;
    /**
     * Next page to request: "1" at a full load, then the server's nextPageToken, or "0" when the
     * server gives none, which ends paging. Static together with the list.
     */
    static String NextToken;
    String Language;
    String Category;
    /**
     * Last tapped position, read by onInterstitialDismissed to play that item once the ad is
     * closed.
     */
    int pos;
    /**
     * Created fresh in each onCreateView and destroyed in onDestroyView.
     */
    com.facebook.ads.InterstitialAd interstitialAd;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // Passed unchanged as the "language" query value on every request this fragment makes.
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        // The one value that sets this fragment apart from FragmenDance_Funny; sent as "category".
        Category = "devotional";
        progressBar_main = view.findViewById(R.id.progressBar);
        // Spinners start hidden; the centre one covers the first page load and the bottom one
        // covers each appended page.
        progressBar_main.setVisibility(View.GONE);

        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);
        recycleview_video = view.findViewById(R.id.recycleview_video);


        // The adapter holds the static list itself, so list changes reach the screen only through
        // notifyDataSetChanged.
        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_F_Devotional, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel android, int position) {
                // Saved first, ahead of the type check, so the dismissal callback always has the
                // latest tapped position.
                pos = position;
                try {
                    // A type 1 item ends the click here with no counting and no playback; if get
                    // throws, the click is handled as a normal one.
                    int get_n = VideoList_F_Devotional.get(position).getViewtype();
                    if (get_n == 1) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example with Interstitial_call = 2: the first two clicks play at once; the third
                // lifts the counter to 3, above 2, so a ready ad is shown and the counter resets
                // to 0. With no ad ready the counter is left at 3 and the video plays, so the next
                // click checks for an ad again.
                AppConfigFile.Interstitial_zero = (AppConfigFile.Interstitial_zero + 1);
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        // Playback is deferred; onInterstitialDismissed launches PlayActivity when
                        // the ad is closed.
                        interstitialAd.show();
                    } else {
                        try {
                            Intent myIntent;
                            final int actual_possit = position;
                            VideoModel videoModel = VideoList_F_Devotional.get(actual_possit);
                            // The four extras url, title, id and thumbnail are what PlayActivity
                            // is handed; the same keys appear in the other two launch paths and
                            // must stay in step.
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
                        VideoModel videoModel = VideoList_F_Devotional.get(actual_possit);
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

        // A two-span grid in which type 0 items take one span and type 1 items take both.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int get_n = -1;
                try {
                    // A thrown exception leaves get_n at -1, which lands in the default branch.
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

        // Each trigger calls CallVideo_Json_Loadmore, which sends whatever NextToken the last
        // response stored, so pages are requested in the order the server links them.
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


        // With nothing held yet a first-page load runs and sets the adapter when it returns; with
        // items already held the adapter is set now and paging resumes from the kept token.
        if (VideoList_F_Devotional.isEmpty()) {
            CallVideo_Json();
        } else {
            recycleview_video.setAdapter(adapter);
        }


        // The placement id is taken from AppConfigFile.Interstitial.
        interstitialAd = new com.facebook.ads.InterstitialAd(getContext(), AppConfigFile.Interstitial);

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

                // Requests the next ad right away so one can be ready by the time the counter
                // passes the limit again.
                interstitialAd.loadAd();


                try {
                    Intent myIntent;
                    // Uses the position stored at click time; if the list no longer has it, get
                    // throws, the exception is only printed and no video starts.
                    final int actual_possit = pos;
                    VideoModel videoModel = VideoList_F_Devotional.get(actual_possit);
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

        // Initial ad request; show() is only called after isAdLoaded returns true.
        interstitialAd.loadAd();


        return view;
    }

    @Override
    public void onDestroyView() {
        // Frees the ad tied to this view; the static list and token stay for the next
        // onCreateView.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    public void CallVideo_Json() {
        // A full load always restarts from page "1", dropping any token left by earlier scrolling.
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);


        ApiInterface apiInterface;
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> param = new HashMap<>();
        param.put("category", Category);
        param.put("language", Language);
        param.put("page", NextToken);

        // Decodes the first GetVideo argument from AppConfigFile with the URL-safe alphabet and no
        // padding or wrapping; the bytes are turned into a String with the default charset.
        byte[] valueDecoded = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        Call<VideoResponse> call = apiInterface.GetVideo(new String(valueDecoded), param);
        // The call runs off the main thread; on Android Retrofit hands these callbacks back on the
        // main thread, so touching views here is allowed.
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {

                    // Cleared as soon as any body arrives, before success is checked, so a body
                    // without success "true" leaves the list empty.
                    VideoList_F_Devotional.clear();

                    VideoResponse videoResponse = response.body();

                    if (videoResponse.success.equalsIgnoreCase("true")) {

                        // No nextPageToken maps to "0", after which onLoadMore makes no more
                        // requests.
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }

                        // The response items and the shared list are passed to Ads_Added;
                        // afterwards the list is treated as filled and the adapter is attached and
                        // notified.
                        util_file.Ads_Added(videoResponse.items, FragmenDevotional_Funny.VideoList_F_Devotional);

                        // The adapter is set only on this success path, so a failed first load
                        // leaves the grid without one.
                        recycleview_video.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        progressBar_main.setVisibility(View.GONE);
                    } else {
                        progressBar_main.setVisibility(View.GONE);
                    }
                } else {
                    // Each outcome hides the spinner, including a response with no body; no retry
                    // is made here.
                    progressBar_main.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<VideoResponse> call, @NonNull Throwable t) {
                // Network or conversion failure only hides the spinner, leaving the list and token
                // as they were.
                progressBar_main.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Differs from CallVideo_Json by keeping current items, sending the stored NextToken
     * unchanged, and showing the bottom spinner instead of the centre one.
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

                        // Items join the list the adapter already wraps, so notifying is enough
                        // and setAdapter is not repeated.
                        util_file.Ads_Added(videoResponse.items, FragmenDevotional_Funny.VideoList_F_Devotional);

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
                // NextToken is not advanced on failure, so a later load asks for the same page
                // again.
                probottom.setVisibility(View.GONE);
            }
        });
    }
}
