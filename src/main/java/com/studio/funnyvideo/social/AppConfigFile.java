package com.studio.funnyvideo.social;

import android.util.Base64;

/**
 * App-wide settings: ad placement ids, how often ads show, the download folder and the video API
 * endpoints.
 */
public class AppConfigFile {

    public static String Banner = "banner_placement";
    public static String Banner_Native = "native_banner_placement";
    public static String Interstitial = "interstitial_placement";
    public static String Native_facebook = "native_placement";

    /**
     * Video taps allowed before an interstitial may show. Interstitial_zero counts them across every
     * fragment.
     */
    public static int Interstitial_call = 3;
    public static int Interstitial_zero = 0;

    /** Every Native_call-th row of a list is an ad row. */
    public static int Native_call = 5;

    /** Folder under external storage that holds downloads; also the subject of every share. */
    public static String Storage_Video = "FunnyVideoStatus";

    /**
     * Endpoint paths, relative to ApiClient's base URL, in the URL-safe Base64 form (no padding, no
     * wrap) that the fragments decode.
     */
    public static String mainjson() {
        return encode("api/portrait");
    }

    public static String mainjsonlandscape() {
        return encode("api/landscape");
    }

    public static String mainjsonfunnyvideo() {
        return encode("api/funny");
    }

    private static String encode(String path) {
        return Base64.encodeToString(path.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
