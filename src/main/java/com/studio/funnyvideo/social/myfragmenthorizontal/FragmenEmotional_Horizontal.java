/*
 * Shows a vertical list of "emotional" videos fetched page by page from a remote endpoint, and
 * opens the player screen for a tapped row. onCreateView wires the adapter, an endless-scroll
 * listener and an interstitial ad. CallVideo_Json loads page one, and CallVideo_Json_Loadmore
 * loads each later page using the token saved from the previous reply. The row list and that token
 * are static, so they outlive the view and are reused when it is rebuilt. A tap counter in
 * AppConfigFile decides when an ad plays before a video.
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

public class FragmenEmotional_Horizontal extends Fragment {

    RecyclerView recycleview_video;
    ProgressBar progressBar_main,probottom;
    /**
     * Last tapped row, kept so onInterstitialDismissed can open that video once the ad closes.
     */
    int pos;
    /**
     * Sent as the "page" query value. CallVideo_Json sets it to "1", and each successful reply
     * stores nextPageToken, or "0" when that is absent. Being static, it is shared by every
     * instance of this class.
     */
    static String NextToken;
    /**
     * Static, so the rows survive view recreation, and onCreateView fetches only while this list
     * is empty. The adapter is built on this same list, so every change needs
     * notifyDataSetChanged.
     */
    private static ArrayList<VideoModel> VideoList_H_Emotional = new ArrayList<>();
    VideolistAdapter_Landscape adapter;
    InterstitialAd interstitialAd;
    LinearLayoutManager linearVertical;
    /**
     * Set in onCreateView before any request reads them; Language goes out as one comma-separated
     * value.
     */
    String Language,Category;


    public FragmenEmotional_Horizontal() {

    }

    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        Language="hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category="emotional";

        progressBar_main=view.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);
        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);
        recycleview_video = view.findViewById(R.id.recycleview_video);

        adapter = new VideolistAdapter_Landscape(getContext(), VideoList_H_Emotional, new VideolistAdapter_Landscape.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel videoModel, int postion) {
                pos =postion;

                try {
                    // Rows of view type 1 ignore taps. A failed lookup is only logged, and the tap
                    // continues to the ad and playback logic.
                    int vidtype = VideoList_H_Emotional.get(postion).getViewtype();
                    if(vidtype==1){
                        return;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                //Integrated Facebook ads
                AppConfigFile.Interstitial_zero=AppConfigFile.Interstitial_zero+1;
                // An ad is due only once the just-incremented shared counter exceeds
                // Interstitial_call. For example, with Interstitial_call at 3, the fourth tap
                // after a reset to 0 qualifies.
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {
                    // The counter resets only when an ad is really shown. With no ad loaded, the
                    // video opens directly and the counter stays above the limit, so the next tap
                    // tries again.
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        // Playback waits here; onInterstitialDismissed opens the row saved in pos.
                        interstitialAd.show();
                    } else {
                        try {
                            // Passes the row's url, name, id and thumbnail as extras. Any
                            // exception is only logged, and nothing opens.
                            VideoModel model = VideoList_H_Emotional.get(postion);
                            Intent intent = new Intent(getContext(), PlayActivity.class);
                            intent.putExtra("videourl", model.get_url());
                            intent.putExtra("videotitile", model.get_name());
                            intent.putExtra("videoid", model.getId());
                            intent.putExtra("videothumb", model.get_thumb());
                            startActivity(intent);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }else{
                    try {
                        VideoModel model = VideoList_H_Emotional.get(postion);
                        Intent intent = new Intent(getContext(), PlayActivity.class);
                        intent.putExtra("videourl", model.get_url());
                        intent.putExtra("videotitile", model.get_name());
                        intent.putExtra("videoid", model.getId());
                        intent.putExtra("videothumb", model.get_thumb());
                        startActivity(intent);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

            }
        });
        linearVertical = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recycleview_video.setLayoutManager(linearVertical);
        EndlessRecyclerViewScrollListener scrollListener=new EndlessRecyclerViewScrollListener(linearVertical) {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // "0" marks that there are no more pages
                if(!NextToken.equalsIgnoreCase("0")){
                    CallVideo_Json_Loadmore();
                }
            }
        };

        recycleview_video.addOnScrollListener(scrollListener);

        // With an empty list, a full fetch runs and attaches the adapter on success. Otherwise the
        // cached rows show at once without a network call.
        if (VideoList_H_Emotional.isEmpty())
        {
            CallVideo_Json();
        } else {
            recycleview_video.setAdapter(adapter);
        }


        // Created before the view is returned, so it exists before any row can be tapped.
        // AppConfigFile.Interstitial is the placement id.
        interstitialAd = new InterstitialAd(getContext(), AppConfigFile.Interstitial);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("Constraints", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("Constraints", "Interstitial ad dismissed.");
                interstitialAd.loadAd();//reload ad

                // Opens the row saved in pos; if that index is gone from the list, the exception
                // is only logged.
                try {
                    VideoModel model = VideoList_H_Emotional.get(pos);
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("videourl", model.get_url());
                    intent.putExtra("videotitile", model.get_name());
                    intent.putExtra("videoid", model.getId());
                    intent.putExtra("videothumb", model.get_thumb());
                    startActivity(intent);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Load failures are only logged; isAdLoaded then stays false, so taps go straight
                // to playback.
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
        interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases this view's ad; onCreateView creates a new one each time the view is built.
        interstitialAd.destroy();
        super.onDestroyView();
    }


    /**
     * Resets NextToken to "1" and shows the main spinner. A successful reply replaces the list
     * contents and attaches the adapter.
     */
    public void CallVideo_Json() {
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("category", Category);
        queryParams.put("language", Language);
        queryParams.put("page", NextToken);


        // the endpoint is stored Base64-encoded
        byte[] data= Base64.decode(AppConfigFile.mainjsonlandscape(),Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The flags accept the URL-safe alphabet and missing padding, and the bytes become a
        // string in the platform default charset.
        String url = new String(data);

        Call<VideoResponse> responseCall = apiInterface.GetVideo(url, queryParams);
        responseCall.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    // Cleared as soon as any body arrives, before success is checked, so a reply
                    // whose success is not "true" leaves the list empty.
                    VideoList_H_Emotional.clear();
                    VideoResponse responses = response.body();
                    if (responses.success.equalsIgnoreCase("true")) {
                        // A missing nextPageToken becomes "0", which stops onLoadMore from asking
                        // for more pages.
                        if(responses.nextPageToken!=null)
                        {
                            NextToken=responses.nextPageToken;
                        }else{
                            NextToken="0";
                        }

                        util_file.Ads_Added(responses.items,VideoList_H_Emotional);

                        // The adapter is attached only here, so a failed first load leaves the
                        // RecyclerView without one.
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
                // Only the spinner is hidden; NextToken stays "1" and the list keeps its contents.
                progressBar_main.setVisibility(View.GONE);
            }
        });

    }
    /**
     * Fetches the page named by NextToken. Unlike CallVideo_Json, it uses the bottom spinner and
     * neither clears the list nor resets the token.
     */
    public void CallVideo_Json_Loadmore() {
        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("category", Category);
        queryParams.put("language", Language);
        queryParams.put("page", NextToken);

        byte[] data= Base64.decode(AppConfigFile.mainjsonlandscape(),Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String url = new String(data);

        Call<VideoResponse> responseCall = apiInterface.GetVideo(url, queryParams);
        responseCall.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {

                    VideoResponse responses = response.body();
                    if (responses.success.equalsIgnoreCase("true")) {
                        if(responses.nextPageToken!=null)
                        {
                            NextToken=responses.nextPageToken;
                        }else{
                            NextToken="0";
                        }

                        // Uses the same helper as the first page, but the list is not cleared
                        // first, so rows already shown stay.
                        util_file.Ads_Added(responses.items,VideoList_H_Emotional);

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
                // NextToken is unchanged, so a later onLoadMore call asks for the same page again.
                probottom.setVisibility(View.GONE);
            }
        });

    }

}
