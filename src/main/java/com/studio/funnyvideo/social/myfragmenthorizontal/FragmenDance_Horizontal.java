/*
 * Lists "dance" category videos from the remote API in a vertical RecyclerView, paging in more as
 * the user scrolls. A tapped row launches PlayActivity, with an interstitial ad shown first once
 * enough taps have passed. The static VideoList_H_Dance and NextToken hold the loaded rows and the
 * next page value across view rebuilds. CallVideo_Json fills the list from page "1",
 * CallVideo_Json_Loadmore adds to it, and both update NextToken from each response. The tap
 * handler, the ad's dismissal callback and the scroll listener all read this shared state, and pos
 * carries the tapped position from the tap to the dismissal.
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

public class FragmenDance_Horizontal extends Fragment {
    /**
     * Kept in a static field so rows fetched earlier reappear when the view is rebuilt; the
     * adapter holds this same list object, so edits need a notifyDataSetChanged call to show.
     */
    private static ArrayList<VideoModel> VideoList_H_Dance = new ArrayList<>();
    VideolistAdapter_Landscape adapter;
    RecyclerView recycleview_video;
    LinearLayoutManager linearVertical;
    ProgressBar progressBar_main, probottom;
    /**
     * Holds the "page" value for the next request: "1" before the first load, then whatever
     * nextPageToken the server sent, or "0" when it sent none.
     */
    static String NextToken;
    String Language;
    String Category;
    /**
     * Set on every tap, including ignored ones, and read later when the interstitial closes.
     */
    int pos;
    InterstitialAd interstitialAd;

    public FragmenDance_Horizontal() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);
        // Sent unchanged as the "language" option; only Category differs from the breakup screen.
        Language= "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category="dance";
        progressBar_main = rootView.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);
        probottom = rootView.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);
        recycleview_video = rootView.findViewById(R.id.recycleview_video);
        adapter = new VideolistAdapter_Landscape(getContext(), VideoList_H_Dance, new VideolistAdapter_Landscape.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel item, int position) {
                pos=position;
                try{
                    // A row with view type 1 ends the handler early. An exception here is only
                    // printed, and the tap then goes on as usual.
                    if (VideoList_H_Dance.get(position).getViewtype()==1){
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The counter is shared through AppConfigFile, so taps on the breakup screen count
                // too. For example, three taps there and one here bring it to 4.
                AppConfigFile.Interstitial_zero++;
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {

                    // If no ad is ready, the video opens straight away and the counter stays above
                    // the threshold, so the very next tap checks for a loaded ad again.
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        interstitialAd.show();
                    } else {

                        try {
                            // Looks the row up again from the list by position instead of using
                            // the item argument; a failure while building or starting the intent
                            // is printed and swallowed.
                            VideoModel feedItem = VideoList_H_Dance.get(position);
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
                        // Below-threshold path: opens the player with the same four extras as the
                        // path where no ad is ready.
                        VideoModel feedItem = VideoList_H_Dance.get(position);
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

        // Vertical orientation with no reversal; the endless-scroll listener gets this same
        // manager to track how far the list has scrolled.
        linearVertical = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recycleview_video.setLayoutManager(linearVertical);


        EndlessRecyclerViewScrollListener mScrollListener = new EndlessRecyclerViewScrollListener(linearVertical) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A "0" token marks the last page, so nothing is requested; otherwise the next
                // page is fetched with the current token.
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }

            }
        };

        recycleview_video.addOnScrollListener(mScrollListener);

        // Requests data only when no rows are cached, and the adapter is then attached from the
        // response. Cached rows get the adapter right away.
        if (VideoList_H_Dance.isEmpty()) {
            CallVideo_Json();
        } else {
            recycleview_video.setAdapter(adapter);
        }




        // Built fresh each time the view is created, with the unit id from
        // AppConfigFile.Interstitial.
        interstitialAd= new InterstitialAd(getContext(), AppConfigFile.Interstitial);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("Constraints", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("Constraints", "Interstitial ad dismissed.");
                // Queues the next ad before opening the player, then uses pos to open the row
                // tapped before the ad. If pos no longer fits the list, the exception is printed
                // and nothing opens.
                interstitialAd.loadAd();


                try {
                    VideoModel feedItem = VideoList_H_Dance.get(pos);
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
        // Begins loading right after the listener is set, so load and error callbacks reach this
        // listener.
        interstitialAd.loadAd();





        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Frees the ad object tied to this view; onCreateView builds a new one.
        interstitialAd.destroy();
        super.onDestroyView();
    }


    /**
     * Starts a fresh first-page load: NextToken becomes "1" and the main spinner shows. Only a
     * non-null body with success "true" fills the list and attaches the adapter, and every path
     * ends with the spinner hidden.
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

            // Same decode as the load-more request: URL-safe, no-wrap, no-padding Base64 of
            // AppConfigFile.mainjsonlandscape(), passed as the first GetVideo argument along with
            // the option map.
            valueDecoded = Base64.decode(AppConfigFile.mainjsonlandscape(), Base64.URL_SAFE| Base64.NO_WRAP| Base64.NO_PADDING);
        Call<VideoResponse> call = apiService.GetVideo(new String(valueDecoded), options);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    // Clearing happens before success is checked, so a non-null body with success
                    // other than "true" still empties the list.
                    VideoList_H_Dance.clear();
                    VideoResponse videoResponse = response.body();
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        // A null token becomes "0", which stops onLoadMore from sending further
                        // requests.
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }
                        // Items reach the list only through util_file.Ads_Added, which receives
                        // the response items and the target list.
                        util_file.Ads_Added(videoResponse.items, VideoList_H_Dance);

                        // The adapter is set here on the first load, so the RecyclerView stays
                        // empty until a successful response.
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
     * Fetches the page named by the current NextToken and adds the results after the existing
     * rows, never clearing. The bottom spinner is visible only while the call is in flight.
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
                        util_file.Ads_Added(videoResponse.items, VideoList_H_Dance);

                        // Existing rows stay, so a full refresh redraws the list with the appended
                        // items.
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
                // A failed call leaves NextToken as it was, so the next load-more trigger asks for
                // the same page.
                probottom.setVisibility(View.GONE);
            }
        });

    }

}
