/*
 * Feeds a RecyclerView with video rows and native ad rows from a single list of VideoModel.
 * getItemViewType sorts each position into a type, and onCreateViewHolder inflates either the
 * video layout or the ad layout. onBindViewHolder fills only video rows: it loads the thumbnail
 * with Glide and forwards taps to the ITEMClickListener. Ad rows request their own Facebook native
 * ad when the holder is built and fill themselves once it arrives.
 */
package com.studio.funnyvideo.social.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.studio.funnyvideo.social.AppConfigFile;
import com.studio.funnyvideo.social.R;

import java.util.ArrayList;
import java.util.List;

public class VideolistAdapter_Landscape extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context used both for Glide thumbnail loads and for creating, inflating and decorating
     * native ads.
     */
    private final Context ContextAdapter;
    /**
     * Holds the caller's list itself. Its indexes are the adapter positions, ad markers included.
     */
    private List<VideoModel> VideoList;
    /**
     * Invoked directly on each tap of a video row, so it must be non-null whenever video rows can
     * be tapped.
     */
    private ITEMClickListener itemClickListener;

    public VideolistAdapter_Landscape(Context context, List<VideoModel> list, ITEMClickListener listener) {
        this.ContextAdapter = context;
        this.VideoList = list;
        this.itemClickListener = listener;
    }


    @Override
    public int getItemCount() {
        return VideoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as null so that a failed lookup, such as an index past the end of the list, falls
        // through to type 2.
        VideoModel videoModel = null;
        try {
            videoModel= VideoList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns type 2 for a missing or null entry, 1 for a marker built with viewtype 1, and 0
        // for everything else, including any other viewtype value.
        if (videoModel == null) {
            return 2;
        } else if (videoModel.getViewtype() == 1){
            return 1;
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Only type 0 gets the video layout. Types 1 and 2 both get a native ad holder, so a null
        // list entry also becomes an ad slot.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.videoadapter_landscape, parent, false);
            return new MenuItemViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_layer, parent, false);
            return new NativeAdsViewHolder(itemView);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Ad holders are not bound here because each one loads its ad in its constructor. A reused
        // ad holder therefore keeps the ad it already loaded.
        if (getItemViewType(position) == 0) {
            try {
                final MenuItemViewHolder menuHolder = (MenuItemViewHolder) holder;
                final VideoModel videoModel = VideoList.get(position);
                menuHolder.title.setText(videoModel.get_name());
                menuHolder.video_language.setText(videoModel.getLanguage());


                // centerCrop fills the thumbnail view completely and crops whichever side
                // overflows.
                RequestOptions options = new RequestOptions()
                        .centerCrop();

                Glide.with(ContextAdapter)
                        .load(videoModel.get_thumb())
                        .apply(options)
                        .into(menuHolder.thumb_image);

                // The listener captures videoModel and position as they were at bind time. Binding
                // the row again replaces the listener.
                menuHolder.Clickview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onItemClick(videoModel, position);
                    }
                });

            } catch (Exception e) {
                // Any failure while filling the row is printed and swallowed, which can leave the
                // row partly filled.
                e.printStackTrace();
            }
        }

    }


    /**
     * Holds the views of one video row. They are looked up once, when the row is inflated.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView thumb_image;
        public FrameLayout Clickview;
        public TextView video_language;

        MenuItemViewHolder(View view) {
            super(view);
            thumb_image = view.findViewById(R.id.thumb_imageview);
            title = view.findViewById(R.id.video_title);
            video_language = view.findViewById(R.id.video_language);
            Clickview = view.findViewById(R.id.Clickview);
        }
    }


    /**
     * Each instance owns one NativeAd for the placement id in AppConfigFile.Native_facebook and
     * requests it exactly once, from its constructor.
     */
    public class NativeAdsViewHolder extends RecyclerView.ViewHolder {

        NativeAdLayout nativeAdLayout;
        private LinearLayout nativereallayout;
        LinearLayout adView;
        /**
         * Field initializers run before the constructor body, so nativeAd already exists when the
         * listener is attached and loadAd is called.
         */
        NativeAd nativeAd = new NativeAd(ContextAdapter, AppConfigFile.Native_facebook);

        NativeAdsViewHolder(final View view) {

            super(view);
            nativereallayout = view.findViewById(R.id.native_plain);
            // The ad container stays hidden until an ad arrives. onError does nothing, so a failed
            // load leaves it hidden.
            nativereallayout.setVisibility(View.GONE);
            nativeAdLayout = view.findViewById(R.id.native_layout);
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Only handle the ad this holder requested
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    // Unregister last ad
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                    }
                    nativereallayout.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(ContextAdapter);
                    // Passing nativeAdLayout as parent with attachToRoot false gives adView that
                    // parent's layout params without attaching it. adView is then added to
                    // nativereallayout instead.
                    adView = (LinearLayout) inflater.inflate(R.layout.nativeads_layout, nativeAdLayout, false);
                    nativereallayout.addView(adView);

                    // Add the AdOptionsView
                    LinearLayout adChoicesContainer = view.findViewById(R.id.ad_choices_container);
                    // The choices container is searched for in the holder's whole view tree, which
                    // now includes adView. The options view is inserted first in that container.
                    AdOptionsView adOptionsView = new AdOptionsView(ContextAdapter, nativeAd, nativeAdLayout);
                    adChoicesContainer.addView(adOptionsView, 0);

                    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // An ad without a call to action makes the button INVISIBLE rather than GONE,
                    // so it still keeps its space in the layout.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                    // Only the title and the call-to-action button are registered as clickable.
                    // The body, social context and sponsored label do not open the ad.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);

                    clickableViews.add(nativeAdCallToAction);
                    // Registration binds the ad to adView for impression and click handling and
                    // fills the media and icon views.
                    nativeAd.registerViewForInteraction(
                            adView, nativeAdMedia, nativeAdIcon, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                }
            });
            // Loading starts as soon as the holder is created, before it is bound or shown.
            nativeAd.loadAd();
        }
    }

    /**
     * Implemented by whoever creates the adapter. It receives the tapped VideoModel and the
     * position captured when that row was bound.
     */
    public interface ITEMClickListener {
        void onItemClick(VideoModel videoModel, int position);
    }


}
