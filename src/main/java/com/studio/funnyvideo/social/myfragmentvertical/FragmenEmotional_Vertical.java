/*
 * Shows a two-column grid of portrait videos for the "emotional" category, loaded page by page
 * from a remote JSON endpoint, and opens PlayActivity for a tapped tile. onCreateView builds the
 * adapter, the grid span rules and an endless-scroll listener. It then either reattaches the
 * static list or calls CallVideo_Json for page one; CallVideo_Json_Loadmore adds later pages while
 * NextToken is not "0". The list and NextToken are static and shared by both fetch methods and the
 * scroll listener. Taps increment AppConfigFile.Interstitial_zero; past Interstitial_call, a
 * loaded interstitial plays first, and the video opens from its dismiss callback using pos.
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmenEmotional_Vertical extends Fragment {

    /**
     * Kept static so the loaded videos survive view recreation; the adapter holds this same list,
     * so changes here show up after notifyDataSetChanged.
     */
    private static ArrayList<VideoModel> VideoList_V_Emotional = new ArrayList<>();
    RecyclerView recycleview_video;
    VideolistAdapter_Portrait adapter;
    GridLayoutManager Gridlayer;
    String Category;
    String Language;
    /**
     * "1" means first page, "0" means the server sent no further token and paging is over. Any
     * other value is the server's token for the next request.
     */
    static  String NextToken;
    ProgressBar probottom;
    ProgressBar progressBar_main;
    /**
     * Index of the most recent tap, read back in onInterstitialDismissed so the video opens once
     * the ad is closed.
     */
    int pos;

    InterstitialAd interstitialAd;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        // Joined into one "language" parameter and sent with Category on every page request.
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "emotional";
        progressBar_main = view.findViewById(R.id.progressBar);
        // The two spinners are hidden here and shown only while a request is in flight.
        progressBar_main.setVisibility(View.GONE);
        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video =view.findViewById(R.id.recycleview_video);

        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_V_Emotional, new VideolistAdapter_Portrait.ITEMClickListener() {
            @Override
            public void onItemClick(VideoModel videoModel, int position) {
                // Stored first because the interstitial branch leaves without opening anything and
                // relies on this value afterwards.
                pos = position;
                try {


                    // A bad position throws here; it is printed, and the tap still goes on to
                    // increment the counter.
                    if (VideoList_V_Emotional.get(position).getViewtype()==1) { //Ads add click
                        return;
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }



                // Counter shared across screens through AppConfigFile. Example: Interstitial_call
                // = 2 lets two taps through; the third makes the count 3, which is greater than 2,
                // and tries the ad.
                AppConfigFile.Interstitial_zero++;
                if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {

                    // Only a shown ad resets the count to 0. Without a loaded ad, the video opens
                    // directly and the count stays high, so the next tap tries again.
                    if (interstitialAd.isAdLoaded()) {
                        AppConfigFile.Interstitial_zero = 0;
                        interstitialAd.show();
                    } else {

                        try {
                            // Passes the url, name, id and thumbnail as extras. A failed lookup or
                            // an unattached fragment throws, which is printed, and nothing opens.
                            VideoModel video = VideoList_V_Emotional.get(position);
                            Intent intent = new Intent(getContext(), PlayActivity.class);
                            intent.putExtra("videourl", video.get_url());
                            intent.putExtra("videotitile", video.get_name());
                            intent.putExtra("videoid", video.getId());
                            intent.putExtra("videothumb", video.get_thumb());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                } else {


                    // Under the threshold the tapped video opens directly with the same four
                    // extras.
                    try {
                        VideoModel video = VideoList_V_Emotional.get(position);
                        Intent intent = new Intent(getContext(), PlayActivity.class);
                        intent.putExtra("videourl", video.get_url());
                        intent.putExtra("videotitile", video.get_name());
                        intent.putExtra("videoid", video.getId());
                        intent.putExtra("videothumb", video.get_thumb());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }




            }
        });

        // Grid of two columns; the span lookup sets each item's width in columns.
        Gridlayer = new GridLayoutManager(getContext(),2);

        Gridlayer.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemtype = -1;
                try {
                    // On an exception itemtype keeps -1 and reaches the default case. View type 0
                    // fills one of the two columns; type 1 fills both and takes the full row.
                    itemtype = adapter.getItemViewType(position);

                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                switch (itemtype){
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return -1;

                }
            }
        });


        recycleview_video.setLayoutManager(Gridlayer);
        recycleview_video.addOnScrollListener(new EndlessRecyclerViewScrollListener(Gridlayer) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // A token of "0" marks the last page as received, so further scrolling triggers no
                // request.
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }

            }
        });

        // An empty static list means nothing has loaded yet, so page one is fetched and the
        // adapter attached in its callback. Otherwise the saved list is shown again immediately.
        if (VideoList_V_Emotional.isEmpty()) {
            CallVideo_Json();
        } else
        {
            recycleview_video.setAdapter(adapter);



        }


        /////////////////Facebook Interstitial Ads
        interstitialAd = new InterstitialAd(getContext(), AppConfigFile.Interstitial);
        // Each new view gets its own ad object for the AppConfigFile.Interstitial placement;
        // onDestroyView destroys it.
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

                // Starts loading a replacement ad at once so another may be ready by the next
                // threshold crossing.
                interstitialAd.loadAd();

                try {
                    // Opens the video saved in pos, the one tapped just before the ad appeared.
                    VideoModel video = VideoList_V_Emotional.get(pos);
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("videourl", video.get_url());
                    intent.putExtra("videotitile", video.get_name());
                    intent.putExtra("videoid", video.getId());
                    intent.putExtra("videothumb", video.get_thumb());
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

        // isAdLoaded stays false until this load finishes, so taps past the threshold before then
        // open the video with no ad.
        interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Destroys the current ad before the view goes away; a new one is made in the next
        // onCreateView.
        interstitialAd.destroy();
        super.onDestroyView();
    }


    /**
     * Starts paging from scratch. It sets NextToken to "1", shows the main spinner and sends an
     * asynchronous request whose callback refills the list and attaches the adapter.
     */
    public void CallVideo_Json() {

        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> param = new HashMap<>();
        param.put("category", Category);
        param.put("language", Language);
        param.put("page", NextToken);


        // Decodes the stored endpoint from AppConfigFile with URL-safe, no-wrap, no-padding Base64
        // flags on every call. The result is used as GetVideo's URL, with category, language and
        // page as query values.
        String mainURL = new String(Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        apiService.GetVideo(mainURL, param)
                .enqueue(new Callback<VideoResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                        if (response.body() != null) {
                            // Emptied whenever a body comes back, before success is read, so
                            // reloading page one does not append to earlier items.
                            VideoList_V_Emotional.clear();
                            VideoResponse videoResponse = response.body();
                            // success is matched as the text "true", ignoring case. On any other
                            // value only the spinner is hidden.
                            if (videoResponse.success.equalsIgnoreCase("true")) {

                                // A null token becomes "0", which onLoadMore reads as end of data.
                                if (videoResponse.nextPageToken != null)
                                    NextToken = videoResponse.nextPageToken;
                                else
                                    NextToken = "0";


                                // util_file.Ads_Added receives the page items and the shared list;
                                // nothing else in this class adds to the list.
                                util_file.Ads_Added(videoResponse.items, VideoList_V_Emotional);

                                // The adapter is attached here on a fresh load, so the grid is
                                // blank until the first response succeeds.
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

                        // On network or conversion failure the spinner is hidden and no retry is
                        // made here.
                        progressBar_main.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Requests the page named by NextToken and adds its items after the existing ones. It shows
     * the bottom spinner and keeps the list and the token as they are until the response arrives.
     */
    public void CallVideo_Json_Loadmore() {

        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> param = new HashMap<>();
        param.put("category", Category);
        param.put("language", Language);
        // Holds the token from the last successful response, for example the one returned with
        // page one.
        param.put("page", NextToken);

        String mainURL = new String(Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        apiService.GetVideo(mainURL, param)
                .enqueue(new Callback<VideoResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                        if (response.body() != null) {
                            VideoResponse videoResponse = response.body();
                            if (videoResponse.success.equalsIgnoreCase("true")) {

                                // Setting "0" when no token comes back makes onLoadMore skip every
                                // later call.
                                if (videoResponse.nextPageToken != null)
                                    NextToken = videoResponse.nextPageToken;
                                else
                                    NextToken = "0";



                                util_file.Ads_Added(videoResponse.items, VideoList_V_Emotional);

                                // The adapter was attached by the first load, so a notify is
                                // enough for the added items to appear.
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
                        // Failure keeps NextToken as it was, so a later onLoadMore call would
                        // request the same page again.
                        probottom.setVisibility(View.GONE);

                    }
                });
    }


}
