/*
 * Feeds a RecyclerView from a list of VideoModel rows, showing ordinary entries as video cards and
 * other entries as native ad slots. getItemViewType classifies each position, onCreateViewHolder
 * picks a layout from that type, and onBindViewHolder fills only the video cards with title,
 * language and a Glide-loaded thumbnail. Ad holders request and render their own ad as soon as
 * they are constructed, so binding leaves them untouched. Taps on a card go to the
 * ITEMClickListener given at construction, with the model and the position the card was bound at.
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

public class VideolistAdapter_Portrait extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ITEMClickListener itemClickListener;
    private final Context ContextAdapter;
    /**
     * The caller's list is kept by reference, not copied, so items the caller adds show up once a
     * notify method is called.
     */
    private List<VideoModel> VideoList;


    public VideolistAdapter_Portrait(Context context, List<VideoModel> list, ITEMClickListener clickListener) {
        ContextAdapter = context;
        VideoList = list;
        itemClickListener = clickListener;
    }

    /**
     * Callback for taps on video cards; ad slots never call it because onBindViewHolder sets no
     * listener on them.
     */
    public interface ITEMClickListener {
        void onItemClick(VideoModel videoModel, int position);
    }

    /**
     * Views of one card from the videoadapter layout; if an id is missing, findViewById returns
     * null and binding throws, which onBindViewHolder catches and logs.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb_image;
        TextView title;
        TextView video_language;
        FrameLayout Clickview;

        MenuItemViewHolder(View view) {
            super(view);
            thumb_image = view.findViewById(R.id.thumb_imageview);
            title = view.findViewById(R.id.video_title);
            Clickview = view.findViewById(R.id.Clickview);
            video_language=view.findViewById(R.id.video_language);
        }
    }


    /**
     * Ad slot whose native ad is requested in the constructor, so each newly created holder starts
     * its own load, while rebinding a reused holder does not request again.
     */
    public class NativeAdsViewHolder extends RecyclerView.ViewHolder {
        NativeAd nativeAd;
        LinearLayout adView;
        NativeAdLayout nativeAdLayout;
        private LinearLayout nativereallayout;

        NativeAdsViewHolder(View view) {
            super(view);
            // The placement id comes from AppConfigFile.Native_facebook.
            nativeAd = new NativeAd(ContextAdapter, AppConfigFile.Native_facebook);
            nativereallayout = view.findViewById(R.id.native_plain);
            // The container stays hidden until an ad arrives, and onError does nothing, so a
            // failed load leaves the slot empty.
            nativereallayout.setVisibility(View.GONE);
            nativeAdLayout = view.findViewById(R.id.native_layout);

            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Only handle the ad this holder requested
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    // Drops any earlier view registration before the new views are registered
                    // further down.
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                    }
                    nativereallayout.setVisibility(View.VISIBLE);


                    LayoutInflater inflater = LayoutInflater.from(ContextAdapter);
                    // nativeAdLayout supplies only layout parameters; attachToRoot is false, so
                    // the inflated view is added by hand to nativereallayout.
                    adView = (LinearLayout) inflater.inflate(R.layout.nativeads_layout, nativeAdLayout, false);

                    nativereallayout.addView(adView);
                    // The AdChoices container is looked up in the holder's root view rather than
                    // in adView, and the options view goes in at index 0 so it comes before any
                    // other children.
                    LinearLayout adChoicesContainer = view.findViewById(R.id.ad_choices_container);
                    AdOptionsView adOptionsView = new AdOptionsView(ContextAdapter, nativeAd, nativeAdLayout);
                    adChoicesContainer.addView(adOptionsView, 0);

                    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // INVISIBLE rather than GONE keeps the button's space in the layout when the
                    // ad has no call to action.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // Only the title and the call-to-action button react to taps; the media and
                    // icon views are passed to registerViewForInteraction on their own.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    nativeAd.registerViewForInteraction(
                            adView, nativeAdMedia, nativeAdIcon, clickableViews);


                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                }
            });


            // Request an ad
            nativeAd.loadAd();

        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        VideoModel listData = null;

        // Any exception from get, such as a position outside the list, is logged and treated like
        // a null entry.
        try {
            listData = VideoList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null entry gives type 2, viewtype 1 gives type 1, and any other viewtype gives 0; for
        // example viewtype 5 is shown as a video card.
        if (listData == null) {
            viewType = 2;
        } else
            viewType = (listData.getViewtype() == 1 ? 1 : 0);

        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Type 0 gets a video card; types 1 and 2 both get an ad slot, so a null list entry is
        // shown as an ad.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.videoadapter, parent, false);
            return new MenuItemViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_layer, parent, false);
            return new NativeAdsViewHolder(itemView);
        }

    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Only video cards are bound here; ad holders are filled by their own ad callback.
        if (getItemViewType(position) == 0) {
            try {
                final MenuItemViewHolder menuHolder = (MenuItemViewHolder) holder;

                final VideoModel videoModel = VideoList.get(position);

                menuHolder.title.setText(videoModel.get_name());
                menuHolder.video_language.setText(videoModel.getLanguage());


                // centerCrop fills the thumbnail view and crops the overflow while keeping the
                // image's aspect ratio.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions = requestOptions.centerCrop();

                Glide.with(ContextAdapter)
                        .load(videoModel.get_thumb())
                        .apply(requestOptions)
                        .into(menuHolder.thumb_image);


                // The listener reports the position captured when this card was bound, and the
                // fragment uses it to look the item up again.
                menuHolder.Clickview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(videoModel, position);
                    }
                });


            }catch (Exception e){
                // A failed cast or lookup leaves the card showing whatever it held before.
                e.printStackTrace();
            }
        }
    }


    @Override
    public int getItemCount() {
        return VideoList.size();

    }

}
