/*
 * Shows a two-column grid of "attitude" videos that it fetches page by page over Retrofit, and
 * opens PlayActivity when a video is tapped. The item list and the page token are static, so they
 * outlive the fragment's view. The first request fills the list and attaches the adapter.
 * Scrolling near the end appends the next page, until the token becomes "0". Clicks go through a
 * click counter shared in AppConfigFile, which sometimes shows an interstitial ad first; the video
 * then opens when that ad is dismissed.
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

public class FragmenAttitude_Vertical extends Fragment
{
    /**
     * Log tag used only by the interstitial listener's log lines.
     */
    private static final String TAG = "Constraints";

    /**
     * Set in onCreateView and sent unchanged as the "category" and "language" query values on
     * every request.
     */
    String Language, Category;

    /**
     * progressBar_main covers the first-page load and probottom covers load-more requests, so the
     * two kinds of request each show their own spinner.
     */
    ProgressBar progressBar_main,probottom;
    RecyclerView recycleview_video;
    /**
     * Static, so one list is shared by every instance of this fragment and kept after
     * onDestroyView. The adapter holds this same list, so each change to it is followed by
     * notifyDataSetChanged.
     */
    private static ArrayList<VideoModel> VideoList_V_Attitude = new ArrayList<>();
    /**
     * Page token: CallVideo_Json sets it to "1", each successful response replaces it with the
     * server's next token, and "0" marks that no further page exists. It stays null until
     * CallVideo_Json first runs.
     */
    static String NextToken;
    VideolistAdapter_Portrait adapter;
    /**
     * Position of the last clicked item; onInterstitialDismissed reads it to open the video that
     * was tapped before the ad.
     */
    int pos;
    InterstitialAd interstitialAd;
    GridLayoutManager Gridlayer;

    /**
     * Inflates the grid, sets the request filters, and wires the adapter, the span rules and the
     * endless-scroll loader. It fetches page one only when the static list is empty, and then
     * starts loading an interstitial ad.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // A single comma-separated string; the request passes it as it stands and does not split
        // it.
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "attitude";
        progressBar_main = view.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);

        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);

        recycleview_video = view.findViewById(R.id.recycleview_video);
        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_V_Attitude, new VideolistAdapter_Portrait.ITEMClickListener()
        {
            @Override
            public void onItemClick(VideoModel data, int position)
            {
                // Stored before any early return or ad branch so that the dismissal callback can
                // find the same item later.
                pos = position;
                try
                {
                    // view type 1 is an ad item, not a video
                    if (VideoList_V_Attitude.get(position).getViewtype() == 1)
                    {
                        return;
                    }
                }
                catch (Exception e)
                {
                    // If the lookup throws, the click still goes on to the counter and playback
                    // steps below.
                    e.printStackTrace();
                }

                // The counter is shared through AppConfigFile across all screens that use it. With
                // Interstitial_call at 3, clicks 1 to 3 play at once and click 4 (counter 4 > 3)
                // tries the ad.
                AppConfigFile.Interstitial_zero++;
                if (AppConfigFile.Interstitial_zero>AppConfigFile.Interstitial_call)
                {
                    // If no ad is loaded yet, the counter is not reset, so every later click tries
                    // the ad again until one is ready; meanwhile the video plays directly.
                    if (interstitialAd.isAdLoaded())
                    {
                        AppConfigFile.Interstitial_zero = 0;
                        interstitialAd.show();
                    }
                    else
                    {
                        try
                        {
                            // Builds the PlayActivity intent from the clicked model; the extra
                            // keys, including "videotitile", are fixed strings that the receiver
                            // has to match.
                            VideoModel model = VideoList_V_Attitude.get(position);
                            Intent intent = new Intent(getContext(), PlayActivity.class);
                            intent.putExtra("videourl", model.get_url());
                            intent.putExtra("videotitile", model.get_name());
                            intent.putExtra("videoid", model.getId());
                            intent.putExtra("videothumb", model.get_thumb());
                            startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    try
                    {
                        VideoModel model = VideoList_V_Attitude.get(position);
                        Intent intent = new Intent(getContext(), PlayActivity.class);
                        intent.putExtra("videourl", model.get_url());
                        intent.putExtra("videotitile", model.get_name());
                        intent.putExtra("videoid", model.getId());
                        intent.putExtra("videothumb", model.get_thumb());
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Two columns: normal items take one span and items of view type 1 take both.
        Gridlayer = new GridLayoutManager(getContext(), 2);
        Gridlayer.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Stays -1 when the view type is neither 0 nor 1, or when getItemViewType throws.
                int spanItem = -1;
                try
                {
                    switch (adapter.getItemViewType(position))
                    {
                        case 0:
                            spanItem = 1;
                            break;
                        case 1:
                            spanItem = 2;
                            break;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return spanItem;
            }
        });
        recycleview_video.setLayoutManager(Gridlayer);
        // The listener watches the grid's layout manager and calls onLoadMore as the user scrolls
        // toward the end of the loaded items.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(Gridlayer) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // "0" means the last response had no next page, so no request is made.
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }
            }
        };

        recycleview_video.addOnScrollListener(scrollListener);

        // An empty list means this is the first creation, so page one is fetched and the adapter
        // is attached when it arrives. Otherwise the static list from an earlier view is shown
        // right away, with no network call.
        if(VideoList_V_Attitude.isEmpty())
        {
            CallVideo_Json();
        }
        else
        {
            recycleview_video.setAdapter(adapter);
        }

        // The ad is created after the list setup; the click handler asks it whether it has loaded
        // before showing it.
        interstitialAd = new InterstitialAd(getContext(), AppConfigFile.Interstitial);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
                // Starts loading the next ad before opening the video, so one can be ready by the
                // time the counter passes the threshold again.
                interstitialAd.loadAd();
                try
                {
                    // Opens the item saved in pos at click time, because the ad sat between the
                    // click and playback.
                    VideoModel model = VideoList_V_Attitude.get(pos);
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("videourl", model.get_url());
                    intent.putExtra("videotitile", model.get_name());
                    intent.putExtra("videoid", model.getId());
                    intent.putExtra("videothumb", model.get_thumb());
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
        interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Releases the ad with the view; the static list and token stay, so a recreated view can
        // show them without refetching.
        interstitialAd.destroy();
        super.onDestroyView();
    }

    /**
     * Loads page one from scratch. On success it replaces the list contents, stores the next token
     * and attaches the adapter.
     */
    public void CallVideo_Json()
    {
        // Resets the token so the request asks for the first page, whatever earlier pages were
        // loaded.
        NextToken="1";
        progressBar_main.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> qpMap = new HashMap<>();
        qpMap.put("category", Category);
        qpMap.put("language", Language);
        qpMap.put("page",NextToken);

        // Decodes the string from AppConfigFile.mainjson() using the URL-safe alphabet without
        // line wraps or padding. The bytes become a String in the platform charset and are passed
        // as GetVideo's first argument.
        byte[] valueDecoded = Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        Call<VideoResponse> call = apiService.GetVideo(new String(valueDecoded),qpMap);
        // Runs asynchronously; on Android, Retrofit delivers these callbacks on the main thread,
        // so they can update views directly.
        call.enqueue(new Callback<VideoResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body()!=null)
                {
                    // Cleared as soon as any body arrives, before success is checked, so a body
                    // whose success is not "true" leaves the grid empty.
                    VideoList_V_Attitude.clear();
                    VideoResponse videoResponse = response.body();
                    if (videoResponse.success.equalsIgnoreCase("true"))
                    {
                        // A missing token is stored as "0", which stops onLoadMore from requesting
                        // more.
                        if (videoResponse.nextPageToken!=null)
                        {
                            NextToken = videoResponse.nextPageToken;

                        }
                        else
                        {
                            NextToken = "0";
                        }

                        // Ads_Added fills the list from videoResponse.items. Entries of view type 1 are
                        // the ones the click handler skips and the span lookup stretches across
                        // both columns.
                        util_file.Ads_Added(videoResponse.items,VideoList_V_Attitude);
                        // Attached here because onCreateView skips setAdapter when the list starts
                        // empty.
                        recycleview_video.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        progressBar_main.setVisibility(View.GONE);
                    }
                    else
                    {
                        progressBar_main.setVisibility(View.GONE);
                    }
                }
                else
                {
                    progressBar_main.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<VideoResponse> call, @NonNull Throwable t) {
                // Only the spinner is hidden; the list is left as it was, and the token stays "1".
                progressBar_main.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the page named by NextToken and appends its items to the existing list. Called only
     * from onLoadMore, after its "0" check.
     */
    public void CallVideo_Json_Loadmore()
    {
        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> qpMap = new HashMap<>();
        qpMap.put("category", Category);
        qpMap.put("language", Language);
        // The token from the previous response picks the page; e.g. after page one returns "2",
        // this request asks for "2".
        qpMap.put("page",NextToken);

        byte[] valueDecoded = Base64.decode(AppConfigFile.mainjson(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        Call<VideoResponse> call = apiService.GetVideo(new String(valueDecoded),qpMap);
        call.enqueue(new Callback<VideoResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body()!=null)
                {
                    VideoResponse videoResponse = response.body();
                    if (videoResponse.success.equalsIgnoreCase("true"))
                    {
                        if (videoResponse.nextPageToken!=null)
                        {
                            NextToken = videoResponse.nextPageToken;

                        }
                        else
                        {
                            NextToken = "0";
                        }

                        // Appends to the list without clearing it, so earlier pages stay in place
                        // above the new items.
                        util_file.Ads_Added(videoResponse.items,VideoList_V_Attitude);
                        adapter.notifyDataSetChanged();
                        probottom.setVisibility(View.GONE);
                    }
                    else
                    {
                        // An unsuccessful body leaves the token unchanged, so the next onLoadMore
                        // asks for the same page again.
                        probottom.setVisibility(View.GONE);
                    }
                }
                else
                {
                    probottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<VideoResponse> call, @NonNull Throwable t) {
                // The token is not advanced on failure, so a later scroll retries the same page.
                probottom.setVisibility(View.GONE);
            }
        });
    }
}
