/*
 * Shows a vertically scrolling, paged list of "love" videos loaded over Retrofit, and opens
 * PlayActivity for a tapped row, sometimes only after a full-screen interstitial ad. onCreateView
 * wires the views, adapter, endless-scroll listener and ad; CallVideo_Json fetches the first page
 * and CallVideo_Json_Loadmore appends later ones, both filling the static VideoList_H_Love through
 * util_file.Ads_Added. Because that list and NextToken are static, a recreated view reuses rows
 * already loaded and resumes paging from the stored token. The tap counter that paces ads lives in
 * AppConfigFile and is also advanced by the sad-video fragment.
 */
package com.studio.funnyvideo.social.myfragmenthorizontal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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
import com.studio.funnyvideo.social.adapter.VideolistAdapter_Landscape;
import com.studio.funnyvideo.social.retrofit.ApiClient;
import com.studio.funnyvideo.social.retrofit.ApiInterface;
import com.studio.funnyvideo.social.util_file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmenLove_Horizontal extends Fragment{

    /**
     * Comma-separated language filter and category, sent as query parameters with every request;
     * both are set in onCreateView before any request is made.
     */
    String Language;
    String Category;

    /**
     * Static, so loaded rows outlive the fragment's view and instance; the adapter is built over
     * this same list, so changes here appear after notifyDataSetChanged.
     */
    private static ArrayList<VideoModel> VideoList_H_Love = new ArrayList<>();
    RecyclerView recycleview_video;
    VideolistAdapter_Landscape adapter;
    LinearLayoutManager linearVertical;

    ProgressBar progressBar_main;
    ProgressBar probottom;

    /**
     * Page cursor: "1" for a first load, the server's nextPageToken after each successful
     * response, or "0" when none is returned, which stops further load-more requests. Static, so
     * every instance of this class shares it.
     */
    static String NextToken;

    //==========Interstitial_ad=============
    InterstitialAd interstitialAd;
    /**
     * Position of the last tapped video, kept because onInterstitialDismissed runs later and must
     * open the same row.
     */
    int pos;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "love";

        progressBar_main = view.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);

        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video = view.findViewById(R.id.recycleview_video);

        adapter = new VideolistAdapter_Landscape(getContext(), VideoList_H_Love, new VideolistAdapter_Landscape.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel item, int pos) {

                FragmenLove_Horizontal.this.pos = pos;

                try {
                    // Rows whose view type is 1 do nothing on tap and leave the ad counter
                    // untouched; if the lookup throws, the error is only printed and the tap goes
                    // on to the ad logic.
                    if (VideoList_H_Love.get(pos).getViewtype() == 1){
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ///--------ADS Call-----------

                AppConfigFile.Interstitial_zero++;

                // With Interstitial_call at 3, taps one to three open the player at once and the
                // fourth raises the counter to 4, which exceeds 3. If an ad is loaded the counter
                // resets and playback waits for dismissal; if not, the video opens now and the
                // counter stays above the limit, so each later tap retries until an ad is ready.
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {

                    if (interstitialAd.isAdLoaded() == true){

                        AppConfigFile.Interstitial_zero = 0;
                        // No intent is started here; onInterstitialDismissed opens the video at
                        // pos once the ad closes.
                        interstitialAd.show();
                    }
                    else {
                        try {
                            // The same four extras are built in three places in this class, so a
                            // change to one set needs the same change in the others.
                            VideoModel videoModel = VideoList_H_Love.get(pos);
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
                else {

                    try {
                        VideoModel videoModel = VideoList_H_Love.get(pos);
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

        linearVertical = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recycleview_video.setLayoutManager(linearVertical);

        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearVertical) {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // "0" means the last page has arrived, so reaching the end does nothing. NextToken
                // is already set here: CallVideo_Json assigns it before returning, and a non-empty
                // list means an earlier load did.
                if (NextToken.equalsIgnoreCase("0")) {

                } else {
                    CallVideo_Json_Loadmore();
                }

            }
        };

        recycleview_video.addOnScrollListener(scrollListener);


        // An empty list means no page is held yet, or the last first-page response cleared it, so
        // a full load runs; otherwise the retained rows are shown immediately without a request.
        if (VideoList_H_Love.isEmpty())
        {
            CallVideo_Json();
        }
        else {
            recycleview_video.setAdapter(adapter);
        }


        ///--------Interstitial Ads-----------

        interstitialAd = new InterstitialAd(getContext(), AppConfigFile.Interstitial);
        // Set listeners for the Interstitial Ad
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

                // Starts loading the next ad right after dismissal so one may be ready when the
                // counter next passes the limit.
                interstitialAd.loadAd();

                try {
                    // Opens the video chosen before the ad was shown, read from pos.
                    VideoModel videoModel = VideoList_H_Love.get(pos);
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

        // The first ad load starts with the view; until it completes isAdLoaded returns false, so
        // early taps past the limit go straight to the player.
        interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the ad together with the view; each onCreateView creates a new one.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    public void CallVideo_Json() {

        // Restarts from the first page; this path replaces the list rather than appending to it.
        NextToken = "1";

        progressBar_main.setVisibility(View.VISIBLE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language", Language);
        params.put("page", NextToken);

        // The endpoint path is stored Base64-encoded (URL-safe alphabet, no line wrap, no padding)
        // in AppConfigFile and decoded on every call; new String uses the platform default
        // charset.
        byte[] decodedBytes = Base64.decode(AppConfigFile.mainjsonlandscape(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        // Convert the bytes to a string
        String decodedUrl = new String(decodedBytes);

        Call<VideoResponse> call = apiService.GetVideo(decodedUrl,params);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                if (response.body() != null) {

                    // Clearing happens as soon as any body arrives, before success is checked, so
                    // a body whose success is not "true" leaves the list empty.
                    VideoList_H_Love.clear();
                    VideoResponse dataResponse = response.body();

                    if (dataResponse.success.equalsIgnoreCase("true")) {

                        if (dataResponse.nextPageToken != null) {

                            NextToken = dataResponse.nextPageToken;

                        } else {
                            NextToken = "0";
                        }

                        util_file.Ads_Added(dataResponse.items, VideoList_H_Love);

                        // The adapter is attached only here on a fresh load, so the list stays
                        // undrawn until a first page succeeds.
                        recycleview_video.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        progressBar_main.setVisibility(View.GONE);

                    }
                    else {
                        progressBar_main.setVisibility(View.GONE);
                    }

                } else {
                    progressBar_main.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(@NonNull Call<VideoResponse> call, @NonNull Throwable t) {

                // A network or parse failure only hides the spinner; the list is left as it was
                // and NextToken stays "1".
                progressBar_main.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Requests the page named by NextToken and appends it to the list without clearing, showing
     * the bottom spinner meanwhile; onLoadMore calls it only while NextToken is not "0".
     */
    public void CallVideo_Json_Loadmore() {

        probottom.setVisibility(View.VISIBLE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> params = new HashMap<>();
        params.put("category", Category);
        params.put("language", Language);
        params.put("page", NextToken);

        byte[] decodedBytes = Base64.decode(AppConfigFile.mainjsonlandscape(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        // Convert the bytes to a string
        String decodedUrl = new String(decodedBytes);
        Call<VideoResponse> call = apiService.GetVideo(decodedUrl,params);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                if (response.body() != null) {

                    VideoResponse dataResponse = response.body();

                    if (dataResponse.success.equalsIgnoreCase("true")) {

                        if (dataResponse.nextPageToken != null) {

                            NextToken = dataResponse.nextPageToken;

                        } else {
                            NextToken = "0";
                        }

                        // Adds to the existing rows; notifyDataSetChanged redraws the whole list
                        // rather than only the new range.
                        util_file.Ads_Added(dataResponse.items, VideoList_H_Love);
                        adapter.notifyDataSetChanged();

                        probottom.setVisibility(View.GONE);

                    }
                    else {
                        probottom.setVisibility(View.GONE);
                    }

                } else {
                    probottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<VideoResponse> call, @NonNull Throwable t) {
                // NextToken changes only on success, so after a failure a later load-more asks for
                // the same page again.
                probottom.setVisibility(View.GONE);
            }
        });

    }

}
