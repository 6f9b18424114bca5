/*
 * Plays one video, described by intent extras, in a JZVideo player, and lets the user save it and
 * share the saved copy. onCreate derives video_path from the extras, and every row checks whether
 * that file exists. Each share row sends the file through a FileProvider content URI when it
 * exists, and each row, the download row included, otherwise asks for storage permission and calls
 * downloadVideo. downloadVideo writes the same file, so after it completes the next tap shares.
 * VideoPlay picks the local file or the remote URL by the same test, and NativeBanner fills
 * nativeAdLayout with an ad.
 */
package com.studio.funnyvideo.social;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayActivity extends AppCompatActivity {

    /**
     * Tap targets wired in onCreate; download gets no listener here and only shows state,
     * switching between the download and done icons, while downloadnew and the share rows act on
     * taps.
     */
    public RelativeLayout whatsapp, instagram, share, messenger, downloadnew, facebook;
    public ImageView download;
    JzvdStd playerView;
    /**
     * The file the video is saved to; its existence at click time decides between sharing and
     * downloading, so it must name exactly the file downloadVideo writes.
     */
    File  video_path;
    /**
     * Filled from the starting intent's extras in onCreate; videotitle and videoid together form
     * the saved file's name.
     */
    String videourl,videotitle,videoid,videothumb;

    /**
     * Sent with every share as the subject and body text; share_text ends with a store link built
     * from this app's package name.
     */
    public String Appname_share,share_text;

    /**
     * Kept as a field so onAdLoaded can tell whether a callback belongs to the current request.
     */
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_activity);

        // Static library flag recording the player's Wi-Fi tip as already shown; being static, it
        // stays set for every player in the process.
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true;

         Appname_share= AppConfigFile.Storage_Video;

         share_text="Get more video status for click here\nhttps://play.google.com/store/apps/details?id="+getPackageName();

        // Looked up before NativeBanner runs, because the ad callbacks show, hide and fill this
        // container.
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);

         download = findViewById(R.id.download);
         whatsapp = findViewById(R.id.whatsapp);
        instagram = findViewById(R.id.instagram);
        share = findViewById(R.id.share);
         messenger = findViewById(R.id.messenger);
         facebook = findViewById(R.id.facebook);
         downloadnew = findViewById(R.id.download_new);
         playerView = findViewById(R.id.video_view);

        NativeBanner();

        // getExtras returns null when the intent carries no extras, so this activity needs its
        // extras from the caller; a missing single key just yields a null string.
        Bundle extras = getIntent().getExtras();
        videourl = extras.getString("videourl");
        // The key is spelled videotitile and must match the sender's key exactly.
        videotitle = extras.getString("videotitile");
        videoid = extras.getString("videoid");
        videothumb = extras.getString("videothumb");

        // The path is the external storage root, then the Storage_Video folder, then title and id
        // joined and followed by .mp4; for title Cat and id 12 the file is Cat12.mp4 in that
        // folder.
        video_path = new File(Environment.getExternalStorageDirectory() + "/"+AppConfigFile.Storage_Video+"/" + videotitle + videoid + ".mp4");

        // The icon reflects the file's state when the screen opens; onDownloadComplete updates it
        // later.
        if (video_path.exists()) {
            download.setImageResource(R.drawable.done);
        } else {
            download.setImageResource(R.drawable.download);
        }
        // Re-checks the file on each tap, since a download may have finished after onCreate; while
        // the permission dialog is pending, PermissionGranted returns false and this tap starts
        // nothing.
        downloadnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video_path.exists()) {
                    download.setImageResource(R.drawable.done);
                } else {
                    if (PermissionGranted()) {
                        downloadVideo();
                    }

                }

            }
        });

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video_path.exists()) {
                    // A FileProvider content URI lets the receiving app read the file; the
                    // authority must equal the one the provider is declared with, or getUriForFile
                    // throws.
                    Uri videoURI = FileProvider.getUriForFile(PlayActivity.this, "com.studio.funnyvideo.social.provider", video_path);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // Restricting the intent to one package means startActivity throws
                    // ActivityNotFoundException when that app is missing, which the catch turns
                    // into a toast.
                    share.setPackage("com.whatsapp");
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_SUBJECT, Appname_share);
                    share.putExtra(Intent.EXTRA_TEXT,share_text);
                    share.putExtra(Intent.EXTRA_STREAM, videoURI);

                    try {
                        startActivity(share);
                    } catch (ActivityNotFoundException ex) {

                        Toast.makeText(getApplicationContext(), "Install WhatsApp", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (PermissionGranted()) {
                        downloadVideo();
                    }

                }

            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video_path.exists()) {
                    Uri videoURI = FileProvider.getUriForFile(PlayActivity.this, "com.studio.funnyvideo.social.provider", video_path);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // Same pattern as the WhatsApp row, targeting the Instagram package.
                    shareIntent.setPackage("com.instagram.android");
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, Appname_share);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, share_text);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);

                    try {
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException ex) {

                        Toast.makeText(getApplicationContext(), "Install Instagram", Toast.LENGTH_SHORT).show();
                    }
                }

                else {
                    if (PermissionGranted()) {
                        downloadVideo();
                    }

                }

            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video_path.exists()) {

                    Uri videoURI = FileProvider.getUriForFile(PlayActivity.this, "com.studio.funnyvideo.social.provider", video_path);

                    // The helper gets the application context, which is why it adds
                    // FLAG_ACTIVITY_NEW_TASK before starting its chooser.
                    shareOnFacebook(getApplicationContext(), videoURI, Appname_share, share_text);
                } else {
                    if (PermissionGranted()) {
                        downloadVideo();
                    }

                }

            }
        });


        messenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video_path.exists()) {

                    Uri videoURI = FileProvider.getUriForFile(PlayActivity.this, "com.studio.funnyvideo.social.provider", video_path);

                    // Same flow as the Facebook row, through shareOnMessenger and its Messenger
                    // package check.
                    shareOnMessenger(getApplicationContext(), videoURI, Appname_share, share_text);
                } else {
                    if (PermissionGranted()) {
                        downloadVideo();
                    }

                }

            }
        });




        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video_path.exists()) {

                    Uri videoURI = FileProvider.getUriForFile(PlayActivity.this, "com.studio.funnyvideo.social.provider", video_path);

                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");


                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, Appname_share);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, share_text);
                    startActivity(Intent.createChooser(shareIntent, "Choose one..."));



                } else {
                    if (PermissionGranted()) {
                        downloadVideo();
                    }

                }

            }
        });


        // Runs after video_path is set, since VideoPlay tests it to pick the source.
        VideoPlay();

        playerView.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        PRDownloader.initialize(getApplicationContext());

        // Enabling database for resume support even after the application is killed:
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        // Both initializations finish before any click can reach downloadVideo, because click
        // events are dispatched only after onCreate returns.
        PRDownloader.initialize(getApplicationContext(), config);
    }


    /**
     * Sets up looping playback from video_path when the file exists and from videourl otherwise,
     * passing 2 as the second setUp argument. Both branches load videothumb into the thumbnail
     * with Glide, click the start button in code so playback begins without a tap, and hide the
     * battery and time views.
     */
    void  VideoPlay()
    {
        if (video_path.exists()) {
            JZDataSource jzDataSource = new JZDataSource(video_path.toString());
            jzDataSource.looping = true;
            playerView.setUp(jzDataSource, 2);
            // Only the local-file branch sets a white background.
            playerView.setBackgroundColor(getResources().getColor(R.color.white));

            Glide.with(getApplicationContext())
                    .load(videothumb)
                    .into(playerView.thumbImageView);
            playerView.startButton.performClick();
            playerView.batteryLevel.setVisibility(View.GONE);
            playerView.batteryTimeLayout.setVisibility(View.GONE);
        } else {

            JZDataSource jzDataSource = new JZDataSource(videourl);
            jzDataSource.looping = true;
            playerView.setUp(jzDataSource, 2);

            Glide.with(getApplicationContext())
                    .load(videothumb)
                    .into(playerView.thumbImageView);
            playerView.startButton.performClick();
            playerView.batteryLevel.setVisibility(View.GONE);
            playerView.batteryTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads videourl into the Storage_Video folder as title plus id plus .mp4, the same file
     * video_path names, so a finished download turns every share row to sharing. Only the start
     * and complete callbacks do anything: start shows a toast, and completion shows a toast,
     * switches the icon to done and scans the file.
     */
    void downloadVideo() {

        PRDownloader.download(videourl, Environment.getExternalStorageDirectory() + "/"+AppConfigFile.Storage_Video, videotitle + videoid+ ".mp4")
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                        Toast.makeText(getApplicationContext(), "Downloading", Toast.LENGTH_SHORT).show();
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {

                        Toast.makeText(getApplicationContext(), "Downloaded", Toast.LENGTH_SHORT).show();
                        download.setImageResource(R.drawable.done);
                        // Scanning registers the new file with the media store so gallery and
                        // player apps can see it; the path is rebuilt from the same pieces as
                        // video_path.
                        MediaScannerConnection.scanFile(getApplicationContext(),
                                new String[]{Environment.getExternalStorageDirectory()+ "/"+AppConfigFile.Storage_Video+"/" + videotitle + videoid + ".mp4"},
                                null, null);


                    }

                    @Override
                    public void onError(com.downloader.Error error) {

                    }


                });
    }



    /**
     * Returns true when writing to external storage is allowed. On API 23 and up it checks the
     * runtime permission and, if it is missing, starts the request with code 2 and returns false
     * at once, since the dialog's answer arrives later. Below API 23 the permission is granted at
     * install time.
     */
    public boolean PermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission is granted", "Permission is granted");
                return true;
            } else {

                Log.v("Permission is revoked", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Permission is granted", "Permission is granted");
            return true;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every Jzvd player when the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }





    //Facebook Ads Library

    private void inflateAd(NativeBannerAd nativeBannerAd) {

        // Unregister last ad
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_banner, nativeAdLayout, false);
        // The view was inflated with attachToRoot false, so it is added to the container here.
        nativeAdLayout.addView(adView);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        // Clearing first keeps a single options icon in the container.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and call-to-action button are clickable; the icon view is passed for the
        // ad's icon.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);

    }

    /**
     * Creates a native banner ad for the Banner_Native placement, attaches a listener and requests
     * one load. A failed load hides the container; a load for the current ad shows the container
     * and fills it through inflateAd.
     */
    private void NativeBanner() {

        nativeBannerAd = new NativeBannerAd(this, AppConfigFile.Banner_Native);
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                nativeAdLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Ignore ads that are not the current request
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }

                nativeAdLayout.setVisibility(View.VISIBLE);
                // Inflate Native Banner Ad into Container
                inflateAd(nativeBannerAd);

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
        nativeBannerAd.loadAd();

    }


    private static void shareOnFacebook(Context context, Uri videoUri, String appName, String shareText) {

        ArrayList<Intent> targetShareIntents = new ArrayList<Intent>();
        if (appIsInstalledOrNot(context, "com.facebook.katana")) {
            PackageManager pm = context.getPackageManager();
            Intent fb_sharing_intent = new Intent(Intent.ACTION_SEND);
            fb_sharing_intent.setType("video/*");
            List<ResolveInfo> resInfo = pm.queryIntentActivities(fb_sharing_intent, 0);
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                Log.i("Package Name", packageName);
                // contains, not equals, so any activity whose package name includes the string
                // matches.
                if (packageName.contains("com.facebook.katana")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                    intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    intent.setPackage(packageName);
                    targetShareIntents.add(intent);
                }
                if (targetShareIntents.isEmpty()) {
                    System.out.println("Do not Have Intent");
                } else {
                    System.out.println("Have Intent");
                    // remove(0) makes the first intent the chooser target and keeps it out of the
                    // initial-intents array.
                    Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                    // NEW_TASK is required because the caller passes the application context,
                    // which is not an activity.
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooserIntent);
                }
            }
        } else
            Toast.makeText(context, "Install Facebook", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same flow as shareOnFacebook, matching the Messenger package and showing its own toast when
     * that package is absent.
     */
    private static void shareOnMessenger(Context context, Uri videoUri, String appName, String shareText) {
        List<Intent> targetShareIntents = new ArrayList<Intent>();
        if (appIsInstalledOrNot(context, "com.facebook.orca")) {
            PackageManager pm = context.getPackageManager();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                if (packageName.contains("com.facebook.orca")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                    intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    intent.setPackage(packageName);
                    targetShareIntents.add(intent);
                }
                if (targetShareIntents.isEmpty()) {
                    System.out.println("Do not Have Intent");
                } else {
                    System.out.println("Have Intent");
                    Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooserIntent);
                }
            }
        } else
            Toast.makeText(context, "Install Facebook Messenger", Toast.LENGTH_SHORT).show();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package the package manager cannot find,
     * so reaching the catch is the false result; the stack trace is printed each time.
     */
    public static boolean appIsInstalledOrNot(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
            e.printStackTrace();
        }
        return app_installed;
    }



}
