/*
 * Shows a two-column grid of friendship videos loaded in pages from a remote API, and opens a
 * tapped video in PlayActivity, with a Facebook interstitial ad shown between some taps.
 * onCreateView builds the adapter, grid span rules, endless-scroll listener and ad. CallVideo_Json
 * replaces the list with page 1, and CallVideo_Json_Loadmore appends the page held in NextToken
 * until that token becomes "0". The list and token are static and live across view recreation, so
 * cached items are reused rather than refetched. The tapped index is saved in pos for the ad's
 * dismiss callback to use.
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

public class FragmenFriendship_Funny extends Fragment {

    RecyclerView recycleview_video;
    ProgressBar progressBar_main, probottom;
    VideolistAdapter_Portrait adapter;
    /**
     * Value sent as the "page" field. CallVideo_Json sets it to "1", each successful response sets
     * it to nextPageToken, and it is set to "0" when that token is absent. Being static, it is
     * shared by all instances of this class.
     */
    static String NextToken;
    /**
     * Static list shared with the adapter and filled by both loaders. Because it survives
     * onDestroyView, a returning fragment can show it without a network call.
     */
    private static ArrayList<VideoModel> VideoList_F_Friendship = new ArrayList<>();

    InterstitialAd interstitialAd;
    /**
     * Index of the last tapped item; the dismiss callback needs it to start the matching video
     * after the ad closes.
     */
    int pos;
    String Category, Language;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // Language filter passed verbatim as the "language" field of each request.
        Language = "hindi,punjabi,tamil,gujarati,marathi,kannada,bhojpuri,haryanvi,telugu,kannada";
        Category = "friendship";

        progressBar_main = view.findViewById(R.id.progressBar);
        progressBar_main.setVisibility(View.GONE);

        probottom = view.findViewById(R.id.probottom);
        probottom.setVisibility(View.GONE);
        recycleview_video = view.findViewById(R.id.recycleview_video);


        adapter = new VideolistAdapter_Portrait(getContext(), VideoList_F_Friendship, (movie, pos) -> {


            this.pos = pos;

            try {

                // A tap on a view type 1 item (full-width row) is ignored. A failed lookup is
                // printed and treated like a normal tap.
                if (VideoList_F_Friendship.get(pos).getViewtype() == 1) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

            // The same static AppConfigFile counter is incremented by the festival fragment.
            // Example: with Interstitial_call = 2 and a loaded ad, the third counted tap shows the
            // ad and resets the counter to 0.
            AppConfigFile.Interstitial_zero++;

            if (AppConfigFile.Interstitial_zero > AppConfigFile.Interstitial_call) {

                // No reset happens without a loaded ad, so the counter stays above the threshold
                // and every tap keeps trying until an ad is ready. After a shown ad, the video
                // opens from onInterstitialDismissed.
                if (interstitialAd.isAdLoaded()) {
                    AppConfigFile.Interstitial_zero = 0;
                    interstitialAd.show();
                } else {
                    try {
                        VideoModel model = VideoList_F_Friendship.get(pos);
                        // Sends the item's url, name, id and thumbnail to PlayActivity under these
                        // fixed extra keys.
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
                    VideoModel model = VideoList_F_Friendship.get(pos);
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


        // Grid of two spans: view type 0 items use one span each, and view type 1 items use two,
        // which is the full width of a row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewtype = -1;
                try {
                    // If the adapter throws, viewtype stays -1 and the default case is used.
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
                // Only fetches while a further page exists; "0" is the end-of-list marker set by
                // the loaders.
                if (!NextToken.equalsIgnoreCase("0")) {
                    CallVideo_Json_Loadmore();
                }
            }
        };

        recycleview_video.addOnScrollListener(scrollListener);


        // An empty list triggers the first-page fetch, which attaches the adapter on success. A
        // non-empty list is attached at once and paging continues from the stored NextToken.
        if (VideoList_F_Friendship.isEmpty()) {
            CallVideo_Json();
        } else {
            recycleview_video.setAdapter(adapter);
        }


        // Each view gets its own ad object, freed in onDestroyView.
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

                // Loads a fresh ad for the next threshold crossing, then plays the video at pos.
                interstitialAd.loadAd();

                try {
                    VideoModel model = VideoList_F_Friendship.get(pos);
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

        // Starts the first load; until it completes, isAdLoaded is false and threshold taps go
        // straight to playback.
        interstitialAd.loadAd();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Frees this view's ad; the static list and token remain for the next view.
        interstitialAd.destroy();
        super.onDestroyView();
    }


    /**
     * Loads page 1 and makes it the whole contents of the list.
     */
    public void CallVideo_Json() {
        // Paging always restarts at "1" here, even if the list had later pages before.
        NextToken = "1";
        progressBar_main.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Map<String, String> data = new HashMap<>();
        data.put("category", Category);
        data.put("language", Language);
        data.put("page", NextToken);

        // Decodes AppConfigFile.mainjsonfunnyvideo() as URL-safe, unpadded, unwrapped Base64 and
        // uses the resulting String as the request URL.
        byte[] data_convert = Base64.decode(AppConfigFile.mainjsonfunnyvideo(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String url = new String(data_convert);

        // Retrofit's enqueue runs the call in the background and posts the callbacks to the main
        // thread, so views can be touched in them.
        Call<VideoResponse> call = apiInterface.GetVideo(url, data);
        call.enqueue(new Callback<VideoResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoResponse> call, @NonNull Response<VideoResponse> response) {
                if (response.body() != null) {
                    // Clearing happens before the success check, so a non-null body that is not
                    // successful empties the list.
                    VideoList_F_Friendship.clear();
                    VideoResponse videoResponse = response.body();

                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        // A null nextPageToken means no further pages; storing "0" disables
                        // onLoadMore fetches.
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }
                        // Ads Added Process___________________
                        util_file.Ads_Added(videoResponse.items, VideoList_F_Friendship);

                        // Attaches the adapter if this is the first successful load, then
                        // refreshes it with the new contents.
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
                // On failure only the spinner is hidden; the list and NextToken keep their
                // previous values.
                progressBar_main.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests the page stored in NextToken and adds it after the existing items, using the bottom
     * spinner. It does not clear the list or reset the token.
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

                    // If success is not "true", nothing changes except the spinner, so the next
                    // end-of-scroll requests the same page again.
                    if (videoResponse.success.equalsIgnoreCase("true")) {
                        if (videoResponse.nextPageToken != null) {
                            NextToken = videoResponse.nextPageToken;
                        } else {
                            NextToken = "0";
                        }
                        // Ads Added Process___________________
                        util_file.Ads_Added(videoResponse.items, VideoList_F_Friendship);
                        // The adapter was attached earlier and already points at this list, so a
                        // data-change notification is enough to show the appended items.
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
