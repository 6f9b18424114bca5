/*
 * Shows a vertically scrolling list of "friendship" videos fetched page by page through Retrofit,
 * and opens a tapped video in PlayActivity. onCreateView wires the adapter, the endless-scroll
 * listener and an interstitial ad, then either starts the first fetch with CallVideo_Json or
 * rebinds rows already held in the static list. CallVideo_Json replaces the list with page "1" and
 * stores the next page token. CallVideo_Json_Loadmore appends the page named by that token until
 * the server stops sending one and the token becomes "0". Taps are counted in
 * AppConfigFile.Interstitial_zero, and once the count passes AppConfigFile.Interstitial_call a
 * loaded interstitial is shown first; onInterstitialDismissed then opens the video at the saved
 * position.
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

public class FragmenFriendship_Horizontal extends Fragment {
    /**
     * Static, so the rows outlive this fragment's view and instance. onCreateView fetches only
     * when the list is empty; otherwise it binds the kept rows to a new adapter.
     */
    private static ArrayList<VideoModel>  VideoList_H_Friendship = new ArrayList<>();
    RecyclerView recycleview_video;
    LinearLayoutManager linearVertical;
    VideolistAdapter_Landscape adapter;

    /**
     * progressBar_main covers the first-page fetch and probottom covers load-more fetches; both
     * start hidden in onCreateView.
     */
    ProgressBar progressBar_main,probottom;
    /**
     * Both are sent on every request as the "category" and "language" query values.
     */
    String Category,Language;
    /**
     * Holds the page token for the next request: "1" before the first page, the server's
     * nextPageToken after each successful page, and "0" once the server sends none, which stops
     * load-more. It is static, so it stays paired with the static list when the view is recreated.
     */
    static String NextToken;
    /**
     * Holds the position of the last tapped row; onInterstitialDismissed reads it to open the
     * video the ad interrupted.
     */
    int pos;
    InterstitialAd interstitialAd;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                View view= inflater.inflate(R.layout.fragment_video,container,false);

                // Passed unchanged as the comma-separated "language" parameter.
                Language= "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";

                Category="friendship";
                progressBar_main=view.findViewById(R.id.progressBar);
                progressBar_main.setVisibility(View.GONE);

                probottom=view.findViewById(R.id.probottom);
                probottom.setVisibility(View.GONE);

                recycleview_video=view.findViewById(R.id.recycleview_video);
                // The adapter wraps the static list itself, so a change to the list followed by
                // notifyDataSetChanged appears on screen.
                adapter=new VideolistAdapter_Landscape(getContext(), VideoList_H_Friendship, new VideolistAdapter_Landscape.ITEMClickListener() {
                    @Override
                    public void onItemClick(VideoModel item, int position) {

                        pos=position;
                        try {
                            // Rows with view type 1 ignore taps. If the lookup throws, the error
                            // is only printed and the tap goes on to the counter below.
                            if(VideoList_H_Friendship.get(position).getViewtype()==1){
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }



                        // Interstitial_zero is a counter on AppConfigFile that is also raised by
                        // FragmenFunny_Horizontal. Example: with Interstitial_call at 3, taps 1 to
                        // 3 open the video directly and tap 4 shows the ad if one is loaded.
                        AppConfigFile.Interstitial_zero++;
                        if(AppConfigFile.Interstitial_zero>AppConfigFile.Interstitial_call) {
                            // If no ad is ready, the counter is not reset. It stays above the
                            // threshold, so the first later tap that finds a loaded ad shows it.
                            if (interstitialAd.isAdLoaded()) {
                                AppConfigFile.Interstitial_zero=0;
                                // The video is not started here; onInterstitialDismissed starts it
                                // from pos.
                                interstitialAd.show();
                            }
                            else{
                                try {
                                    // The same four extras are built in all three launch paths of
                                    // this class, so change their keys together.
                                    VideoModel videoModel=VideoList_H_Friendship.get(position);
                                    Intent mIntent = new Intent(getContext(), PlayActivity.class);
                                    mIntent.putExtra("videourl", videoModel.get_url());
                                    mIntent.putExtra("videotitile", videoModel.get_name());
                                    mIntent.putExtra("videoid", videoModel.getId());
                                    mIntent.putExtra("videothumb", videoModel.get_thumb());
                                    startActivity(mIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {

                            // Below the threshold, the video opens at once with no ad.
                            try {
                                VideoModel videoModel=VideoList_H_Friendship.get(position);
                                Intent mIntent = new Intent(getContext(), PlayActivity.class);
                                mIntent.putExtra("videourl", videoModel.get_url());
                                mIntent.putExtra("videotitile", videoModel.get_name());
                                mIntent.putExtra("videoid", videoModel.getId());
                                mIntent.putExtra("videothumb", videoModel.get_thumb());
                                startActivity(mIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });


                // The scroll listener is built on this same layout manager, which it uses to
                // follow scroll progress.
                linearVertical = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false);
                recycleview_video.setLayoutManager(linearVertical);
                EndlessRecyclerViewScrollListener scrollListener=new EndlessRecyclerViewScrollListener(linearVertical) {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        // The scroll listener calls onLoadMore to ask for more rows. The request
                        // is forwarded only while a further page token exists; "0" means the last
                        // page has arrived.
                        if(!NextToken.equalsIgnoreCase("0")){
                            CallVideo_Json_Loadmore();
                        }
                    }
                };
                recycleview_video.addOnScrollListener(scrollListener);

                // An empty static list means no rows are held yet, so the first page is requested.
                // Otherwise the kept rows are shown without a network call.
                if(VideoList_H_Friendship.isEmpty()){
                    CallVideo_Json();
                }
                else {
                    recycleview_video.setAdapter(adapter);
                }

                // The placement comes from AppConfigFile.Interstitial. The ad is loaded at once so
                // it may be ready when the tap threshold is reached.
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
                        // A new ad is requested right after dismissal, so isAdLoaded can be true
                        // again when the counter next passes the threshold.
                        interstitialAd.loadAd();


                        try {
                            // Opens the row saved in pos by the tap that triggered the ad.
                            VideoModel videoModel=VideoList_H_Friendship.get(pos);
                            Intent mIntent = new Intent(getContext(), PlayActivity.class);
                            mIntent.putExtra("videourl", videoModel.get_url());
                            mIntent.putExtra("videotitile", videoModel.get_name());
                            mIntent.putExtra("videoid", videoModel.getId());
                            mIntent.putExtra("videothumb", videoModel.get_thumb());
                            startActivity(mIntent);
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

                // Makes the first ad request; later requests come from onInterstitialDismissed.
                interstitialAd.loadAd();


                return view;
            }

    @Override
    public void onDestroyView() {
        // Releases the ad with the view; the next onCreateView creates a new one.
        interstitialAd.destroy();
        super.onDestroyView();
    }


            /**
             * Requests page "1" and replaces the list with its rows. onCreateView calls it only
             * when the static list is empty.
             */
            public void CallVideo_Json(){
                // Resetting the token makes the request below ask for the first page.
                NextToken="1";
                progressBar_main.setVisibility(View.VISIBLE);
                ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

                Map<String, String> map = new HashMap<String, String>();
                map.put("category",Category);
                map.put("language",Language);
                map.put("page",NextToken);
            // The first argument to GetVideo is decoded from AppConfigFile.mainjsonlandscape()
            // using the URL-safe alphabet with no padding or line wraps. It is then turned into a
            // String with the platform default charset.
            byte[] data= Base64.decode(AppConfigFile.mainjsonlandscape(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            Call<VideoResponse> call = apiService.GetVideo(new String(data),map);
            // Retrofit's enqueue runs the call in the background and, on Android, delivers
            // onResponse or onFailure on the main thread, where the views can be updated.
            call.enqueue(new Callback<VideoResponse>() {
                @Override
                public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                    if(response.body()!=null) {
                        // The list is cleared only once a body arrives, so a failed request keeps
                        // the earlier rows. It is cleared even when success is not "true".
                        VideoList_H_Friendship.clear();
                        VideoResponse responsepojo = response.body();
                        if (responsepojo.success.equalsIgnoreCase("true")) {
                            // Example: a nextPageToken of "2" makes the next scroll request page
                            // "2". A missing token sets "0", marking this as the last page.
                            if (responsepojo.nextPageToken != null) {
                                NextToken = responsepojo.nextPageToken;
                            } else {
                                NextToken = "0";
                            }

                            // Ads_Added receives the new items and the static list and fills the
                            // list that the adapter shows.
                            util_file.Ads_Added(responsepojo.items, VideoList_H_Friendship);
                            // The adapter is attached only here on the first-load path, so the
                            // RecyclerView has no adapter until a first response succeeds.
                            recycleview_video.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            progressBar_main.setVisibility(View.GONE);
                        } else {
                            // On a non-success reply, an empty body or a failure, only the spinner
                            // is hidden and NextToken stays "1".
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
     * Appends the page named by NextToken; onLoadMore calls it only while NextToken is not "0".
     */
    public void CallVideo_Json_Loadmore(){
        // The bottom spinner marks an append, separate from the first-load spinner.
        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> map = new HashMap<String, String>();
        map.put("category",Category);
        map.put("language",Language);
        // NextToken holds the value saved by the last successful response.
        map.put("page",NextToken);
        byte[] data= Base64.decode(AppConfigFile.mainjsonlandscape(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        Call<VideoResponse> call = apiService.GetVideo(new String(data),map);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if(response.body()!=null) {
                    // Unlike the first load, the list is not cleared, so new rows follow the
                    // existing ones.
                    VideoResponse responsepojo = response.body();
                    if (responsepojo.success.equalsIgnoreCase("true")) {
                        if (responsepojo.nextPageToken != null) {
                            // The token advances with each successful page and becomes "0" when
                            // none is sent, after which onLoadMore stops calling here.
                            NextToken = responsepojo.nextPageToken;
                        } else {
                            NextToken = "0";
                        }


                        util_file.Ads_Added(responsepojo.items, VideoList_H_Friendship);
                        // The adapter is already attached, so notifying it is enough to show the
                        // appended rows.
                        adapter.notifyDataSetChanged();



                        probottom.setVisibility(View.GONE);
                    } else {
                        // A failed or unsuccessful page leaves NextToken unchanged, so the next
                        // onLoadMore asks for the same page again.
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
