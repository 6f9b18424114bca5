/*
 * Shows a vertically scrolling list of "breakup" category videos fetched page by page from a
 * remote API, and opens PlayActivity for a tapped row, sometimes after an interstitial ad.
 * onCreateView wires the adapter, the endless-scroll listener and the ad. CallVideo_Json loads the
 * first page into a static list, and CallVideo_Json_Loadmore appends later pages. Both read and
 * update the static NextToken page marker, and a value of "0" stops further loads. Because the
 * list and token are static, they survive view recreation, so a non-empty list is reattached
 * without a new request. The ad's dismissal callback opens the row stored in pos by the last tap.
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

public class FragmenBreakup_Horizontal extends Fragment {
    /**
     * Static so the loaded videos outlive the fragment instance; the adapter is given this same
     * list, so every change here needs a notifyDataSetChanged call before it shows.
     */
    private static ArrayList<VideoModel> VideoList_H_Breakup = new ArrayList<>();
    VideolistAdapter_Landscape adapter;
    RecyclerView recycleview_video;
    LinearLayoutManager linearVertical;
    ProgressBar progressBar_main, probottom;
    /**
     * Page value sent as the "page" option: "1" for the first request, then the server's
     * nextPageToken, or "0" once the server returns none, which blocks further load-more calls.
     */
    static String NextToken;
    String Language;
    String Category;
    /**
     * Position of the last tapped row, kept so onInterstitialDismissed can open the same video
     * after the ad closes.
     */
    int pos;
    InterstitialAd interstitialAd;

    public FragmenBreakup_Horizontal() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);
        // Comma-separated language list and category sent with every request as the "language" and
        // "category" options.
        Language="hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category="breakup";
        progressBar_main = rootView.findViewById(R.id.progressBar);
        // Both spinners start hidden; progressBar_main shows during the first-page load and
        // probottom during load-more.
        progressBar_main.setVisibility(View.GONE);
        probottom = rootView.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);
        recycleview_video = rootView.findViewById(R.id.recycleview_video);
        adapter = new VideolistAdapter_Landscape(getContext(), VideoList_H_Breakup, new VideolistAdapter_Landscape.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel item, int position) {
                pos=position;

                try{
                    // Rows with view type 1 are ignored: nothing opens and the ad counter is not
                    // touched. If the lookup throws, the exception is printed and the tap is
                    // handled as a normal row.
                    if (VideoList_H_Breakup.get(position).getViewtype()==1){
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Shared tap counter in AppConfigFile; an ad is tried only once it exceeds
                // Interstitial_call. For example, with Interstitial_call 3 and the counter reset
                // to 0, the fourth tap is the first to reach the ad check.
                AppConfigFile.Interstitial_zero++;
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {

                    // The counter resets only when the ad actually shows. If no ad is loaded, the
                    // video opens directly and the counter keeps growing, so the next tap tries
                    // the ad again.
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        interstitialAd.show();
                    } else {

                        try {
                            // Passes the row's url, name, id and thumb to PlayActivity under these
                            // extra keys; any exception, such as a position outside the list, is
                            // printed and nothing opens.
                            VideoModel feedItem = VideoList_H_Breakup.get(position);
                            Intent intent = new Intent(getContext(), PlayActivity.class);
                            intent.putExtra("videourl", feedItem.get_url());
                            intent.putExtra("videotitile", feedItem.get_name());
                            intent.putExtra("videoid", feedItem.getId());
                            intent.putExtra("videothumb", feedItem.get_thumb());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                } else {

                    try {
                        VideoModel feedItem = VideoList_H_Breakup.get(position);
                        Intent intent = new Intent(getContext(), PlayActivity.class);
                        intent.putExtra("videourl", feedItem.get_url());
                        intent.putExtra("videotitile", feedItem.get_name());
                        intent.putExtra("videoid", feedItem.getId());
                        intent.putExtra("videothumb", feedItem.get_thumb());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Vertical list; this same manager is handed to the endless-scroll listener, which watches
        // its scroll position to trigger onLoadMore.
        linearVertical = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recycleview_video.setLayoutManager(linearVertical);


        EndlessRecyclerViewScrollListener mScrollListener = new EndlessRecyclerViewScrollListener(linearVertical) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Fetches another page only while NextToken is not "0". The page and count
                // arguments are unused because NextToken alone picks the page.
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }

            }
        };

        recycleview_video.addOnScrollListener(mScrollListener);

        // An empty static list means nothing has been loaded yet, so the first page is requested
        // and the adapter is attached in the response. Otherwise the cached rows are shown at
        // once.
        if (VideoList_H_Breakup.isEmpty()) {
            CallVideo_Json();
        } else {
            recycleview_video.setAdapter(adapter);
        }




        // The ad unit id comes from AppConfigFile.Interstitial; the ad is built for each new view
        // and loaded at the end of onCreateView.
        interstitialAd= new InterstitialAd(getContext(), AppConfigFile.Interstitial);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("Constraints", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("Constraints", "Interstitial ad dismissed.");
                // Reloads a fresh ad so a later tap can show one, then opens the video the user
                // tapped before the ad appeared.
                interstitialAd.loadAd();


                try {
                    VideoModel feedItem = VideoList_H_Breakup.get(pos);
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("videourl", feedItem.get_url());
                    intent.putExtra("videotitile", feedItem.get_name());
                    intent.putExtra("videoid", feedItem.getId());
                    intent.putExtra("videothumb", feedItem.get_thumb());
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
                Log.d("Constraints", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("Constraints", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("Constraints", "Interstitial ad impression logged!");
            }
        });
        // Starts loading at once so the ad may be ready by the time the tap counter passes the
        // threshold.
        interstitialAd.loadAd();




        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the ad created in onCreateView before the view goes away; the next onCreateView
        // makes a new one.
        interstitialAd.destroy();
        super.onDestroyView();
    }


    /**
     * Resets NextToken to "1" and requests the first page. Only a non-null body with success
     * "true" replaces the static list with the response items, run through util_file.Ads_Added,
     * and then attaches the adapter. Every outcome hides the main spinner.
     */
    public void CallVideo_Json() {

        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> options = new HashMap<>();
        options.put("category", Category);
        options.put("language", Language);
        options.put("page", NextToken);
        byte[] valueDecoded;

            // The string from AppConfigFile.mainjsonlandscape() is decoded as URL-safe Base64 with
            // no padding or wrapping. The bytes become a String in the platform charset and are
            // passed as the first GetVideo argument.
            valueDecoded = Base64.decode(AppConfigFile.mainjsonlandscape(), Base64.URL_SAFE| Base64.NO_WRAP| Base64.NO_PADDING);
        Call<VideoResponse> call = apiService.GetVideo(new String(valueDecoded), options);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    // The list is cleared as soon as any body arrives, before success is checked,
                    // so a body whose success is not "true" leaves the list empty.
                    VideoList_H_Breakup.clear();
                    VideoResponse videoResponse = response.body();
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        // A missing nextPageToken is stored as "0" so onLoadMore stops requesting.
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }
                        util_file.Ads_Added(videoResponse.items, VideoList_H_Breakup);

                        // Because the adapter is attached here rather than in onCreateView, the
                        // first load shows the list only after data arrives.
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
     * Requests the page named by NextToken and appends its items to the static list through
     * util_file.Ads_Added, without clearing it. The bottom spinner shows during the request and is
     * hidden on every outcome.
     */
    public void CallVideo_Json_Loadmore() {
        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> options = new HashMap<>();
        options.put("category", Category);
        options.put("language", Language);
        options.put("page", NextToken);
        byte[] valueDecoded;

            valueDecoded = Base64.decode(AppConfigFile.mainjsonlandscape(), Base64.URL_SAFE| Base64.NO_WRAP| Base64.NO_PADDING);

        Call<VideoResponse> call = apiService.GetVideo(new String(valueDecoded), options);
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
                        util_file.Ads_Added(videoResponse.items, VideoList_H_Breakup);

                        // The adapter is already attached, so a full refresh is enough to show the
                        // appended rows.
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
                // On failure NextToken is unchanged, so the next scroll trigger asks for the same
                // page again.
                probottom.setVisibility(View.GONE);
            }
        });

    }

}
