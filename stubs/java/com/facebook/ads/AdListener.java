// Stand-in for the ad service SDK (com.facebook.ads), which is not rebuilt here: it sends nothing
// anywhere and answers every request with a plain placeholder ad.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
