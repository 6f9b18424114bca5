/*
 * Shows a vertically scrolling list of "attitude" videos, fetched page by page from a web API, and
 * shows a full-screen Facebook interstitial ad on some taps before a video plays. onCreateView
 * builds the list, attaches the scroll and click handlers, and either fetches page one with
 * CallVideo_Json or reuses the static list kept from an earlier view. Later pages come from
 * CallVideo_Json_Loadmore, driven by the static NextToken, in which "0" marks the end. A tap
 * either starts PlayActivity at once or shows the ad and leaves playback to the ad's dismiss
 * callback, which uses the position saved in pos.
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

public class FragmentAttitude_Horizontal extends Fragment {
    RecyclerView recycleview_video;
    /**
     * Page value sent as "page". CallVideo_Json sets it to "1"; after each response it becomes the
     * server's nextPageToken, or "0" when none is returned, which stops further load-more calls.
     * Because it is static it outlives the fragment, as the list does.
     */
    static String NextToken;
    LinearLayoutManager linearVertical;
    ProgressBar progressBar_main,probottom;
    VideolistAdapter_Landscape adapter;
    /**
     * Static, so loaded videos survive when the view is rebuilt, and onCreateView refetches only
     * when this list is empty. The adapter reads this same list, so every change must be followed
     * by an adapter notification.
     */
    private static ArrayList<VideoModel> VideoList_H_Attitude = new ArrayList<>();
    InterstitialAd interstitialAd;
    /**
     * Position of the most recent tap. onInterstitialDismissed reads it later to play the video
     * the user chose before the ad appeared.
     */
    int pos;
    String Language,Category;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_video,container,false);
        // Comma-separated languages sent unchanged as the "language" query value. Category below
        // is sent as "category".
        Language="hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category="attitude";

        progressBar_main=v.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);

        probottom=v.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);


        recycleview_video=v.findViewById(R.id.recycleview_video);
        adapter=new VideolistAdapter_Landscape(getContext(), VideoList_H_Attitude, new VideolistAdapter_Landscape.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel item, final int pos_s) {
                pos = pos_s;

                try {
                    // Entries with view type 1 do nothing when tapped. If the lookup throws, the
                    // trace is printed and the tap goes on to the ad and play logic.
                    if (VideoList_H_Attitude.get(pos_s).getViewtype()==1){
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }



                // Tap counter kept in AppConfigFile, shared with the flirt screen. For example,
                // with Interstitial_call at 2, taps 1 and 2 play directly and tap 3 tries the ad.
                AppConfigFile.Interstitial_zero++;

                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {

                    // When no ad is loaded the counter is not reset, so each later tap tries the
                    // ad again until one is ready.
                    if (interstitialAd.isAdLoaded()) {

                        AppConfigFile.Interstitial_zero = 0;

                        // Playback is not started here. onInterstitialDismissed opens PlayActivity
                        // for pos once the user closes the ad.
                        interstitialAd.show();

                    } else {
                        try {

                            // Taken when the ad is not ready: the video plays at once with the
                            // same four extras the other paths send.
                            VideoModel videoModel = VideoList_H_Attitude.get(pos_s);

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

                        VideoModel videoModel = VideoList_H_Attitude.get(pos_s);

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
                // "0" is the end marker written when the server sends no nextPageToken. Any other
                // value is requested as the next page.
                if (!NextToken.equalsIgnoreCase("0")){
                    CallVideo_Json_Loadmore();
                }

            }


        };
        recycleview_video.addOnScrollListener(scrollListener);

        // A filled static list means an earlier view already loaded it, so the adapter is attached
        // at once with no network call.
        if (VideoList_H_Attitude.isEmpty()){
            CallVideo_Json();
        }else {

            recycleview_video.setAdapter(adapter);

        }

        // The ad is tied to this view's lifetime: it is created here and destroyed in
        // onDestroyView, and a new one is made each time the view is rebuilt.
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

                // Starts loading the next ad at once, so a later tap past the threshold can find
                // one ready.
                interstitialAd.loadAd();
                try {

                    // Uses the position saved by the click handler, because this callback receives
                    // no item of its own.
                    VideoModel videoModel = VideoList_H_Attitude.get(pos);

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
        // Releases the ad before the view goes away; onCreateView builds a new one.
        interstitialAd.destroy();
        super.onDestroyView();
    }




    /**
     * Loads the first page, replaces the list contents when a response body arrives, and attaches
     * the adapter only once data is in.
     */
    public void CallVideo_Json(){

        // Resets paging so the request asks for page "1".
        NextToken="1";

        progressBar_main.setVisibility(View.VISIBLE);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> map = new HashMap<>();
        map.put("category", Category);
        map.put("language", Language);
        map.put("page", NextToken);

        // The request URL comes from a Base64 value in AppConfigFile, decoded with the URL-safe,
        // no-wrap and no-padding flags, then turned into a String using the platform default
        // charset.
        byte[] data = Base64.decode(AppConfigFile.mainjsonlandscape(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        Call<VideoResponse> call = apiInterface.GetVideo(new String(data), map);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                if (response.body() != null) {
                    // Cleared as soon as any body arrives, before success is checked, so a body
                    // whose success is not "true" leaves the list empty.
                    VideoList_H_Attitude.clear();
                    VideoResponse mainObject = response.body();

                    if (mainObject.success.equalsIgnoreCase("true")) {

                        // A missing token means the last page has been reached.
                        if (mainObject.nextPageToken!=null){
                            NextToken=mainObject.nextPageToken;

                        }else {
                            NextToken="0";

                        }

                        // util_file.Ads_Added receives the new items and the displayed list. The
                        // adapter is then attached and told to redraw.
                        util_file.Ads_Added(mainObject.items,VideoList_H_Attitude);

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
                // On a network failure only the spinner is hidden, and NextToken stays at "1".
                progressBar_main.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Requests the page named by NextToken and passes its results to util_file.Ads_Added with the
     * existing list, which is not cleared first. The bottom spinner shows meanwhile. It is called
     * only from onLoadMore, and only when NextToken is not "0".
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

                        util_file.Ads_Added(mainObject.items,VideoList_H_Attitude);

                        // A full refresh rather than a range insert; the adapter is already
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
                // On failure NextToken is unchanged, so any later load-more call asks for the same
                // page again.
                probottom.setVisibility(View.GONE);

            }
        });
    }


}
