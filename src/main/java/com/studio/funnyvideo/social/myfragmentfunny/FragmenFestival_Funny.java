/*
 * Shows a two-column grid of festival videos fetched page by page from a remote API, and opens a
 * tapped video in PlayActivity, sometimes after a Facebook interstitial ad. onCreateView wires
 * together the adapter, the grid span rules, the endless-scroll listener and the ad.
 * CallVideo_Json loads the first page, and CallVideo_Json_Loadmore appends later pages while
 * NextToken is not "0". The video list and NextToken are static, so they outlive the view, and a
 * recreated fragment reuses the loaded list instead of fetching it again. The tapped position is
 * kept in pos so that the ad's dismiss callback can open the same video.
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

public class FragmenFestival_Funny extends Fragment {

    RecyclerView recycleview_video;
    ProgressBar progressBar_main, probottom;
    VideolistAdapter_Portrait adapter;
    /**
     * Page value sent as the "page" field. It is "1" for the first request and the server's
     * nextPageToken afterwards. It becomes "0" once the server sends none, which stops further
     * load-more calls. Being static, it is shared by every instance of this fragment.
     */
    static String NextToken;
    /**
     * Static backing list handed to the adapter. It survives view destruction, so onCreateView
     * only refetches when it is empty. Both loaders write into this same list object.
     */
    private static ArrayList<VideoModel> VideoList_F_Festival = new ArrayList<>();


    InterstitialAd interstitialAd;
    String Category, Language;
    /**
     * Adapter position of the last tapped item, stored so onInterstitialDismissed can open the
     * video chosen before the ad appeared.
     */
    int pos;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        // Comma-separated language filter, sent unchanged as the "language" request field.
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "festival";

        progressBar_main = view.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);

        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);
        recycleview_video = view.findViewById(R.id.recycleview_video);


        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_F_Festival, (movie, pos) -> {

            this.pos = pos;

            try {

                // Items with view type 1 (full-width rows) do nothing on tap. If this lookup
                // throws, the exception is only printed and the tap carries on as a normal video
                // tap.
                if (VideoList_F_Festival.get(pos).getViewtype() == 1) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

            // The AppConfigFile counter is static and is also bumped by the friendship fragment,
            // so taps across both fragments add up. Example: with Interstitial_call = 3, taps one
            // to three play directly, and the fourth (counter 4 > 3) shows the ad if one is
            // loaded.
            AppConfigFile.Interstitial_zero++;

            if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {

                // The counter is reset only when an ad is actually shown. If none is loaded, the
                // video plays now and the next tap tries the ad again. Playback after a shown ad
                // happens in onInterstitialDismissed, not here.
                if (interstitialAd.isAdLoaded()) {
                    AppConfigFile.Interstitial_zero = 0;
                    interstitialAd.show();
                } else {
                    try {
                        VideoModel model = VideoList_F_Festival.get(pos);
                        // The extras carry the tapped item's url, name, id and thumbnail to
                        // PlayActivity under these exact key strings.
                        Intent intent = new Intent(getContext(), PlayActivity.class);
                        intent.putExtra("videourl", model.get_url());
                        intent.putExtra("videotitile", model.get_name());
                        intent.putExtra("videoid", model.getId());
                        intent.putExtra("videothumb", model.get_thumb());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                try {
                    VideoModel model = VideoList_F_Festival.get(pos);
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("videourl", model.get_url());
                    intent.putExtra("videotitile", model.get_name());
                    intent.putExtra("videoid", model.getId());
                    intent.putExtra("videothumb", model.get_thumb());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // Two spans per row. View type 0 takes one span, so two cells sit side by side; view type
        // 1 takes both spans and fills a whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewtype = -1;
                try {
                    // Any exception from the adapter leaves viewtype at -1, which falls through to
                    // the default branch.
                    viewtype = adapter.getItemViewType(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (viewtype) {
                    case 0: // cell's view type
                        return 1;
                    case 1: // full-width view type
                        return 2;
                    default:
                        return -1;
                }
            }
        });
        recycleview_video.setLayoutManager(layoutManager);
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A token of "0" means the last page has already arrived, so scrolling to the end
                // requests nothing more.
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }
            }
        };

        recycleview_video.addOnScrollListener(scrollListener);

        // An empty static list means no earlier fetch filled it. Otherwise the cached items are
        // shown at once, and NextToken still holds the page where loading left off.
        if (VideoList_F_Festival.isEmpty()) {
            CallVideo_Json();
        } else {
            recycleview_video.setAdapter(adapter);
        }

        // A new ad object is created for each view and destroyed in onDestroyView; its listener
        // reads pos when the ad is dismissed.
        interstitialAd = new InterstitialAd(getContext(), AppConfigFile.Interstitial);
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback

                Log.e("Constraints", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("Constraints", "Interstitial ad dismissed.");

                // Starts loading the next ad straight away so a later tap past the threshold can
                // show one. It then opens the video saved in pos.
                interstitialAd.loadAd();

                try {
                    VideoModel model = VideoList_F_Festival.get(pos);
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("videourl", model.get_url());
                    intent.putExtra("videotitile", model.get_name());
                    intent.putExtra("videoid", model.getId());
                    intent.putExtra("videothumb", model.get_thumb());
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
        };
        interstitialAd.setAdListener(interstitialAdListener);

        // First ad load. isAdLoaded stays false until it finishes, so early taps past the
        // threshold play the video directly.
        interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the ad made in onCreateView; the static list and NextToken are kept.
        interstitialAd.destroy();
        super.onDestroyView();
    }


    /**
     * Fetches page 1 and replaces the contents of the list with it.
     */
    public void CallVideo_Json() {
        // Restarts paging from the first page before the request map is built.
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> data = new HashMap<>();
        data.put("category", Category);
        data.put("language", Language);
        data.put("page", NextToken);

        // The request URL is obtained by decoding AppConfigFile.mainjsonfunnyvideo() as URL-safe
        // Base64 without padding or wrapping. The bytes become a String in the platform default
        // charset.
        byte[] data_convert = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String url = new String(data_convert);


        // GetVideo takes the full URL and the field map. enqueue runs the request in the
        // background and, on Android, delivers both callbacks on the main thread.
        Call<VideoResponse> call = apiInterface.GetVideo(url, data);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                if (response.body() != null) {
                    // The list is cleared as soon as any body arrives, before success is checked.
                    // A body whose success is not "true" therefore leaves the list empty.
                    VideoList_F_Festival.clear();
                    VideoResponse videoResponse = response.body();

                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        // A missing nextPageToken marks this as the last page; storing "0" makes
                        // onLoadMore stop.
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }


                        // Ads Added Process___________________
                        util_file.Ads_Added(videoResponse.items, VideoList_F_Festival);

                        // This is where the adapter is first attached when the list was empty at
                        // creation; notifyDataSetChanged then redraws from the refilled list.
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
                // A failure only hides the spinner; the list and NextToken are left as they were.
                progressBar_main.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends the page named by NextToken to the list. Unlike CallVideo_Json, it neither clears
     * the list nor resets the token, and it shows the bottom spinner instead of the main one.
     */
    public void CallVideo_Json_Loadmore() {
        probottom.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Map<String, String> data = new HashMap<>();
        data.put("category", Category);
        data.put("language", Language);
        data.put("page", NextToken);

        byte[] data_convert = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String url = new String(data_convert);

        Call<VideoResponse> call = apiInterface.GetVideo(url, data);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {

                if (response.body() != null) {

                    VideoResponse videoResponse = response.body();

                    // When success is not "true", nothing is appended and NextToken is unchanged,
                    // so the next onLoadMore asks for the same page again.
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }

                        // Ads Added Process___________________
                        util_file.Ads_Added(videoResponse.items, VideoList_F_Festival);
                        // The adapter already holds the static list, so notifying is enough here
                        // and setAdapter is not called again.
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
                probottom.setVisibility(View.GONE);
            }
        });
    }
}
