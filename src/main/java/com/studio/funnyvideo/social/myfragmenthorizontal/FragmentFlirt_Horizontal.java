/*
 * Lists "flirt" videos in a vertically scrolling list, loaded from a web API one page at a time,
 * and sometimes shows a Facebook interstitial before playing a tapped video. onCreateView wires
 * the list, the endless-scroll listener and the tap handler, then either reuses the static list
 * from an earlier view or fetches page one through CallVideo_Json. Scrolling calls
 * CallVideo_Json_Loadmore for the page in the static NextToken until it becomes "0". A tap opens
 * PlayActivity directly or shows the ad, and the ad's dismiss callback then plays the item at the
 * saved pos.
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
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentFlirt_Horizontal extends Fragment {
    RecyclerView recycleview_video;
    /**
     * Paging cursor: "1" at the first load, then the server's nextPageToken, or "0" when none
     * comes back. The scroll listener stops asking for pages at "0". It is static, so it persists
     * across fragment instances.
     */
    static String NextToken;
    LinearLayoutManager linearVertical;
    ProgressBar progressBar_main,probottom;
    VideolistAdapter_Landscape adapter;
    /**
     * Kept in a static field, so a rebuilt view shows the same videos without reloading. The
     * adapter displays this list directly, so callers notify it after every change.
     */
    private static ArrayList<VideoModel> VideoList_H_Flirt = new ArrayList<>();
    InterstitialAd interstitialAd;
    /**
     * Updated on every tap and read by onInterstitialDismissed to pick the video to play after the
     * ad closes.
     */
    int pos;
    String Language,Category;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_video,container,false);
        // Sent as-is as the "language" value of each request, together with Category as
        // "category".
        Language="hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category="flirt";

        progressBar_main=v.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);

        probottom=v.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video=v.findViewById(R.id.recycleview_video);
        adapter=new VideolistAdapter_Landscape(getContext(), VideoList_H_Flirt, new VideolistAdapter_Landscape.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel item, final int pos_s) {
                pos = pos_s;

                try {
                    // Tapping an entry whose view type is 1 has no effect. A failed lookup is
                    // printed and the tap proceeds normally.
                    if (VideoList_H_Flirt.get(pos_s).getViewtype()==1){
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }



                // AppConfigFile holds this counter, so taps here and on the attitude screen add to
                // the same count. The ad is tried only once the count exceeds Interstitial_call.
                AppConfigFile.Interstitial_zero++;

                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {

                    // The counter is reset only when an ad is actually shown; without a loaded ad
                    // it keeps growing and the next tap tries again.
                    if (interstitialAd.isAdLoaded()) {

                        AppConfigFile.Interstitial_zero = 0;

                        // The video starts from onInterstitialDismissed, not here.
                        interstitialAd.show();

                    } else {
                        try {

                            // Plays at once when the threshold is passed but no ad is ready yet.
                            VideoModel videoModel = VideoList_H_Flirt.get(pos_s);

                            Intent intent = new Intent(getContext(), PlayActivity.class);
                            intent.putExtra("videourl", videoModel.get_url());
                            intent.putExtra("videotitile", videoModel.get_name());
                            intent.putExtra("videoid", videoModel.getId());
                            intent.putExtra("videothumb", videoModel.get_thumb());
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                } else {

                    try {

                        VideoModel videoModel = VideoList_H_Flirt.get(pos_s);

                        Intent intent = new Intent(getContext(), PlayActivity.class);
                        intent.putExtra("videourl", videoModel.get_url());
                        intent.putExtra("videotitile", videoModel.get_name());
                        intent.putExtra("videoid", videoModel.getId());
                        intent.putExtra("videothumb", videoModel.get_thumb());
                        startActivity(intent);

                    }catch (Exception e){

                        e.printStackTrace();
                    }
                }
            }
        });
        linearVertical = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recycleview_video.setLayoutManager(linearVertical);
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearVertical)  {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Load more only while a next-page token exists; "0" means the server reported no
                // further pages.
                if (!NextToken.equalsIgnoreCase("0")){
                    CallVideo_Json_Loadmore();
                }

            }


        };
        recycleview_video.addOnScrollListener(scrollListener);

        // An empty list means nothing has loaded yet, so the first page is requested. Otherwise
        // the kept data is shown straight away.
        if (VideoList_H_Flirt.isEmpty()){
            CallVideo_Json();
        }else {

            recycleview_video.setAdapter(adapter);

        }

        // getContext() must be non-null here. The ad is destroyed in onDestroyView and recreated
        // with each new view.
        interstitialAd = new InterstitialAd(Objects.requireNonNull(getContext()), AppConfigFile.Interstitial);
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

                // Preloads the next ad immediately after this one closes.
                interstitialAd.loadAd();
                try {

                    // pos comes from the tap that triggered the ad.
                    VideoModel videoModel = VideoList_H_Flirt.get(pos);

                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("videourl", videoModel.get_url());
                    intent.putExtra("videotitile", videoModel.get_name());
                    intent.putExtra("videoid", videoModel.getId());
                    intent.putExtra("videothumb", videoModel.get_thumb());
                    startActivity(intent);
                }catch (Exception e){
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
        return v;
    }

    @Override
    public void onDestroyView() {
        // Frees the ad held by this view; a new one is made if the view is created again.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    /**
     * First-page request: resets the cursor, shows the centre spinner, and on a non-null body
     * replaces the list contents and attaches the adapter.
     */
    public void CallVideo_Json(){

        // Always restarts from page "1", whatever an earlier load left behind.
        NextToken="1";

        progressBar_main.setVisibility(View.VISIBLE);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> map = new HashMap<>();
        map.put("category", Category);
        map.put("language", Language);
        map.put("page", NextToken);

        // The endpoint is decoded from the Base64 value in AppConfigFile using URL-safe, no-wrap
        // and no-padding flags. The bytes become a String with the default charset.
        byte[] data = Base64.decode(AppConfigFile.mainjsonlandscape(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        Call<VideoResponse> call = apiInterface.GetVideo(new String(data), map);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                if (response.body() != null) {
                    // Emptied before success is checked, so an unsuccessful body still clears the
                    // list.
                    VideoList_H_Flirt.clear();
                    VideoResponse mainObject = response.body();

                    if (mainObject.success.equalsIgnoreCase("true")) {

                        // No token in the response means no further pages, recorded as "0".
                        if (mainObject.nextPageToken!=null){
                            NextToken=mainObject.nextPageToken;

                        }else {
                            NextToken="0";

                        }


                        // The response items and the shown list go to util_file.Ads_Added.
                        util_file.Ads_Added(mainObject.items,VideoList_H_Flirt);
                        // The adapter is attached only after the first data arrives, then redrawn.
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
                // A failed request hides the spinner and leaves NextToken at "1".
                progressBar_main.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Requests the next page for infinite scroll. The existing list is kept and the new items go
     * to util_file.Ads_Added with it, while the bottom spinner is visible. The only caller is
     * onLoadMore, and only when NextToken is not "0".
     */
    public void CallVideo_Json_Loadmore(){
        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> map = new HashMap<>();
        map.put("category", Category);
        map.put("language", Language);
        map.put("page", NextToken);

        byte[] data = Base64.decode(AppConfigFile.mainjsonlandscape(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        Call<VideoResponse> call = apiInterface.GetVideo(new String(data), map);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                if (response.body() != null) {
                    VideoResponse mainObject = response.body();


                    if (mainObject.success.equalsIgnoreCase("true")) {

                        if (mainObject.nextPageToken!=null){
                            NextToken=mainObject.nextPageToken;

                        }else {
                            NextToken="0";

                        }

                        util_file.Ads_Added(mainObject.items,VideoList_H_Flirt);

                        // The whole list is redrawn; the adapter was attached during the first
                        // load.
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
                // NextToken is left as it was, so the same page is requested on the next load-more
                // call.
                probottom.setVisibility(View.GONE);

            }
        });
    }


}
