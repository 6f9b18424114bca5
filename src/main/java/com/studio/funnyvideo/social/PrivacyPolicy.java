/*
 * Shows a remote privacy policy page in a WebView under a toolbar with an up arrow, with a
 * progress bar that follows page loading. A banner ad view is created hidden and added to its
 * layout only when an ad loads, and onDestroy destroys it. Up navigation behaves as back.
 */
package com.studio.funnyvideo.social;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class PrivacyPolicy extends AppCompatActivity {


    RelativeLayout banner_layout;
    AdView adView_banner_fb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicy);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is null when no action bar is set, so the up arrow is enabled only
        // after this check.
        if (getSupportActionBar()!= null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        WebView web_privacypolicy = findViewById(R.id.webview_privacypolicy);
        web_privacypolicy.loadUrl("https://policy-site.example/home");

        final ProgressBar progress_policy = findViewById(R.id.progress_policy);

        web_privacypolicy.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100; the bar hides at 100 and shows again for any lower
                // value, such as when a new page starts.
                progress_policy.setProgress(progress);
                if (progress == 100) {
                    progress_policy.setVisibility(View.GONE);
                } else {
                    progress_policy.setVisibility(View.VISIBLE);
                }
            }
        });

        // Any exception during ad setup is caught and printed, so the page still shows without an
        // ad.
        try {

            banner_layout = findViewById(R.id.adView_banner);
            banner_layout.setVisibility(View.GONE);
            adView_banner_fb = new AdView(this, AppConfigFile.Banner, AdSize.BANNER_HEIGHT_50);
            adView_banner_fb.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Clearing first means a repeated load callback leaves the same view in the
                    // layout only once.
                    banner_layout.removeAllViews();
                    banner_layout.addView(adView_banner_fb);
                    banner_layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            adView_banner_fb.loadAd();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Null when setup threw before the banner was created.
        if (adView_banner_fb != null) {
            adView_banner_fb.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
