/*
 * Shows breakup-category videos in a two-column grid, loading pages through a Retrofit API and
 * opening PlayActivity when a video card is tapped. The video list and the next-page token are
 * static, so they outlive the fragment's view: a recreated view reuses the loaded list and skips
 * the first request. CallVideo_Json fetches page 1 and rebuilds the list, while the scroll
 * listener calls CallVideo_Json_Loadmore to append later pages until the token becomes "0". Taps
 * are counted in AppConfigFile.Interstitial_zero, and once it passes Interstitial_call a loaded
 * interstitial is shown first, with playback started when it is dismissed.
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

public class FragmenBreakup_Funny extends Fragment  {
    private static final String TAG = "Constraints";
    /**
     * Static, so every instance of this fragment shares it; the adapter reads this same list, so
     * each change has to be followed by a notify call.
     */
    private static ArrayList<VideoModel> VideoList_F_Breakup = new ArrayList<>();
    RecyclerView recycleview_video;
    VideolistAdapter_Portrait adapter;
    ProgressBar progressBar_main, probottom;
    /**
     * Page to request next: "1" when a fresh load starts, "0" once the server sends no
     * nextPageToken, which stops further loads.
     */
    static String NextToken;
    String Category, Language;

    /**
     * Position of the last tapped video, read again in onInterstitialDismissed to start playback
     * after the ad.
     */
    int pos;
    InterstitialAd interstitialAd;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // Fixed request parameters: this fragment always asks for the breakup category in this set
        // of languages.
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "breakup";
        progressBar_main = view.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);
        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video = view.findViewById(R.id.recycleview_video);


        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_F_Breakup, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel adData, int position) {


                pos=position;

                // Ad rows (viewtype 1) are ignored; a failed lookup leaves isAdd false and the tap
                // goes on to the playback path, whose own lookup is caught as well.
                boolean isAdd=false;
                try {
                    VideoModel listData = VideoList_F_Breakup.get(position);
                    if(listData.getViewtype()==1)
                        isAdd=true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(!isAdd){

                    // The counter is a static field of AppConfigFile, so it is not reset when this
                    // fragment is recreated. With Interstitial_call at 3, taps 1 to 3 play
                    // directly and tap 4 shows the ad if one is loaded; if none is loaded the
                    // counter is not reset, so the next tap checks again.
                    AppConfigFile.Interstitial_zero++;
                    if(AppConfigFile.Interstitial_zero>AppConfigFile.Interstitial_call){
                        if (interstitialAd.isAdLoaded()) {
                            AppConfigFile.Interstitial_zero=0;
                            // Playback is not started here; onInterstitialDismissed starts it
                            // using pos.
                            interstitialAd.show();
                        }
                        else {
                            // With no ad loaded the video opens at once, so the tap is never lost.
                            try {
                                VideoModel videoModel = VideoList_F_Breakup.get(position);
                                // The same four extras are built in each playback path, so a key
                                // change has to be made in all three places.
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
                    else {
                        try {
                            VideoModel videoModel = VideoList_F_Breakup.get(position);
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
            }
        });


         // Two columns: video cards take one span each and ad rows take the full width.
         GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = -1;
                try {
                    viewType = adapter.getItemViewType(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Type 2, used for a missing entry, falls through to the default branch.
                switch (viewType) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return -1;
                }
            }
        });

        recycleview_video.setLayoutManager(layoutManager);


        // Called as the user scrolls; with NextToken "0" the last page has been reached and
        // nothing is requested.
        EndlessRecyclerViewScrollListener recyclerViewOnScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }
            }
        };
        recycleview_video.addOnScrollListener(recyclerViewOnScrollListener);


         // A list filled by an earlier view is shown at once with no network call; otherwise the
         // adapter is attached only when the first response arrives.
         if (VideoList_F_Breakup.isEmpty()) {
             CallVideo_Json();
         }
        else {
            recycleview_video.setAdapter(adapter);
         }
        // Instantiate an InterstitialAd object.

        interstitialAd = new InterstitialAd(getContext(), AppConfigFile.Interstitial);

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
               Log.e(TAG, "Interstitial ad dismissed.");
                // The next interstitial is requested before the video opens, so one may be ready
                // for a later tap.
                interstitialAd.loadAd();
                try {
                    // pos holds the position saved by the last tap.
                    VideoModel videoModel = VideoList_F_Breakup.get(pos);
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
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
             }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
             }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
             }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }


        });

        // The first interstitial is requested here; the click listener reads this field only after
        // onCreateView has returned, by which time it is set.
        interstitialAd.loadAd();


        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the interstitial along with the view; the next onCreateView makes a new one.
        interstitialAd.destroy();
        super.onDestroyView();
    }


    /**
     * Resets NextToken to "1" and requests that page with the category, language and page
     * parameters, showing the main spinner meanwhile.
     */
    public void CallVideo_Json() {
         NextToken = "1";
         progressBar_main.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> data = new HashMap<>();
        data.put("category", Category);
        data.put("language", Language);
        data.put("page", NextToken);



        // The first argument to GetVideo is a URL-safe Base64 value from AppConfigFile, decoded
        // without padding or line wraps and then turned into a string with the platform default
        // charset.
        byte[] bytes = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String text = new String(bytes);
        Call<VideoResponse> call = apiInterface.GetVideo(text, data);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    // The list is cleared as soon as any body arrives, before success is checked,
                    // so a body whose success is not "true" leaves the list empty.
                    VideoList_F_Breakup.clear();
                    VideoResponse videoResponse = response.body();
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        // A missing nextPageToken is stored as "0", which stops onLoadMore from
                        // asking for more.
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else NextToken = "0";

                        // The page's items and the shared list go to util_file.Ads_Added, then the
                        // adapter is attached; the first load needs this because onCreateView
                        // skips setAdapter when the list is empty.
                        util_file.Ads_Added(videoResponse.items,VideoList_F_Breakup);
                        recycleview_video.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        progressBar_main.setVisibility(View.GONE);
                    } else {
                        progressBar_main.setVisibility(View.GONE);
                    }
                } else {
                    // A null body only hides the spinner, so the list and token keep their earlier
                    // values.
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
     * Requests the page named by NextToken and appends its items without clearing, with the bottom
     * spinner shown meanwhile.
     */
    public void CallVideo_Json_Loadmore() {
        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> data = new HashMap<>();
        data.put("category", Category);
        data.put("language", Language);
        data.put("page", NextToken);

        byte[] bytes = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String text = new String(bytes);
        Call<VideoResponse> call = apiInterface.GetVideo(text, data);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                     VideoResponse videoResponse = response.body();
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        if (videoResponse.nextPageToken != null)
                            NextToken = videoResponse.nextPageToken;

                            else NextToken = "0";

                        // No clear here, so each page adds to what is already shown;
                        // notifyDataSetChanged redraws the whole grid.
                        util_file.Ads_Added(videoResponse.items,VideoList_F_Breakup);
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
                // On failure NextToken is unchanged, so a later load asks for the same page again.
                probottom.setVisibility(View.GONE);
            }
        });
    }


}
