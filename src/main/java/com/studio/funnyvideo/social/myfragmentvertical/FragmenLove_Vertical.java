/*
 * Shows a two-column grid of videos in the "love" category, fetched page by page from a remote
 * API, and opens PlayActivity when an item is tapped. onCreateView wires the adapter, grid and
 * endless-scroll listener. It then either requests the first page through CallVideo_Json or, when
 * the static list already holds data from an earlier view, reattaches the adapter without a
 * network call. CallVideo_Json_Loadmore appends further pages using the static NextToken. On every
 * tap after the configured count, a loaded Facebook interstitial is shown first, and the tapped
 * position stored in pos is played once it is dismissed.
 */
package com.studio.funnyvideo.social.myfragmentvertical;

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
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmenLove_Vertical extends Fragment {

    InterstitialAd interstitialAd;
    String Language, Category;

    /**
     * Page token for the next request, static so it survives view recreation together with the
     * list. "1" marks a fresh start, a server token means more pages follow, and "0" means the
     * last page was reached.
     */
    static String NextToken;

    ProgressBar progressBar_main, probottom;

    RecyclerView recycleview_video;
    GridLayoutManager Gridlayer;

    VideolistAdapter_Portrait adapter;
    /**
     * Static, so the loaded videos outlive the fragment view. Each load-more response is appended
     * here, and the adapter reads this same list.
     */
    private static ArrayList<VideoModel> VideoList_V_Love = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_video, container, false);

        // Sent unchanged as the "language" request parameter on every page request.
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "love";

        progressBar_main = v.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);

        probottom = v.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video = v.findViewById(R.id.recycleview_video);

        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_V_Love, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel v_mo, final int pos) {

                // Kept in a field because onInterstitialDismissed runs later and must know which
                // item to play.
                FragmenLove_Vertical.this.pos = pos;

                try{
                    // Rows of view type 1 are not videos and ignore taps. If the index is out of
                    // range, the exception is printed and the handler goes on to its next step.
                    if (VideoList_V_Love.get(pos).getViewtype() == 1) {
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }



                // The counter lives in AppConfigFile, so taps in every screen using it add up.
                // Example with Interstitial_call = 3: taps 1 to 3 play directly, and tap 4
                // (counter 4 > 3) tries the ad.
                AppConfigFile.Interstitial_zero++;
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {

                    // The counter resets only when the ad is actually shown. If no ad is loaded,
                    // the video plays now and the next tap tries the ad again.
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        // The video is not started here; onInterstitialDismissed starts it
                        // afterwards using pos.
                        interstitialAd.show();
                    } else {
                        try {
                            VideoModel videoModel = VideoList_V_Love.get(pos);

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

                }else {


                    try {
                        VideoModel videoModel = VideoList_V_Love.get(pos);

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

        Gridlayer = new GridLayoutManager(getContext(), 2);
        Gridlayer.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Stays -1 when the adapter throws, so neither switch case matches.
                int getitem_value = -1;

                try {
                    getitem_value = adapter.getItemViewType(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Ad rows (view type 1) take the full width of the grid
                switch (getitem_value) {
                    // Normal video cells take one of the two columns, so two sit side by side.
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                }

                return -1;


            }
        });


        recycleview_video.setLayoutManager(Gridlayer);

        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(Gridlayer) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // Loading stops once the server has signalled the last page with a missing token,
                // stored as "0".
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();

                }

            }
        };

        recycleview_video.addOnScrollListener(scrollListener);


        // An empty static list means nothing has been fetched yet. Otherwise the earlier data is
        // shown at once and NextToken still points at the next page.
        if (VideoList_V_Love.isEmpty()) {
            CallVideo_Json();
        } else {
            recycleview_video.setAdapter(adapter);
        }

        // requireNonNull throws if the fragment is not attached to a context. A new ad object is
        // made for each view and is destroyed in onDestroyView.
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

                // Starts loading the next interstitial before opening the player, so a later tap
                // can show it.
                interstitialAd.loadAd();
                try {
                    VideoModel videoModel = VideoList_V_Love.get(pos);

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
        interstitialAd.loadAd();

        return v;


    }

    @Override
    public void onDestroyView() {
        // Releases this view's ad before the view goes. onCreateView builds a fresh one.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    /**
     * Loads page one and replaces the list contents. Only the first display of the list uses it;
     * later pages come from CallVideo_Json_Loadmore.
     */
    public void CallVideo_Json() {

        // Reset before the map is built so the request asks for page "1".
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);


        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);


        Map<String, String> map = new HashMap<>();
        map.put("category", Category);
        map.put("language", Language);
        map.put("page", NextToken);



        // The request URL is stored encoded in AppConfigFile and decoded here with URL-safe,
        // no-wrap, no-padding flags. new String uses the platform default charset.
        byte[] data = Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        String url = new String(data);

        Call<VideoResponse> videocall = apiService.GetVideo(url,map);

        // Runs asynchronously. Retrofit on Android delivers the callbacks on the main thread,
        // which is why views are changed directly inside them.
        videocall.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {


                // Retrofit gives a null body for unsuccessful HTTP responses. The list is cleared
                // as soon as a body arrives, before success is checked.
                if (response.body() != null) {
                    VideoList_V_Love.clear();

                    VideoResponse videoResponse = response.body();
                    // success is a string, compared without case, so "TRUE" also counts.
                    if (videoResponse.success.equalsIgnoreCase("true")) {

                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }

                        // Hands the response items and the shared list to util_file.Ads_Added. The
                        // adapter is attached only now, because a first load starts with no
                        // adapter set.
                        util_file.Ads_Added(videoResponse.items, VideoList_V_Love);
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

                // Network failures only hide the spinner; the list and token stay as they were.
                progressBar_main.setVisibility(View.GONE);

            }
        });

    }


    int pos;

    /**
     * Fetches the page named by NextToken and appends to the list without clearing it. The bottom
     * progress bar is shown for the duration of the request.
     */
    public void CallVideo_Json_Loadmore() {

        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> map = new HashMap<>();
        map.put("category", Category);
        map.put("language", Language);
        map.put("page", NextToken);


        byte[] data = Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        String url = new String(data);


        Call<VideoResponse> videocall = apiService.GetVideo(url,map);
        videocall.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    VideoResponse videoResponse = response.body();
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        if (videoResponse.nextPageToken != null) {
                            // The next token replaces the current one, so each scroll trigger asks
                            // for the following page.
                            NextToken = videoResponse.nextPageToken;

                        } else {
                            NextToken = "0";

                        }


                        util_file.Ads_Added(videoResponse.items, VideoList_V_Love);
                        // The whole data set is reported as changed rather than only the appended
                        // range.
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

                // A failed page leaves NextToken unchanged, so the next scroll trigger asks for
                // the same page again.
                probottom.setVisibility(View.GONE);

            }
        });


    }


}
