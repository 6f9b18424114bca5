// Stand-in for the PRDownloader library (com.downloader), which no registry here serves: a small
// working replacement with only the members that PlayActivity calls.
package com.downloader;

import android.content.Context;

/** Entry point: PRDownloader.download(url, dirPath, fileName).build()...start(listener). */
public class PRDownloader {

    /** Nothing to set up: each download runs on its own and keeps no state. */
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, PRDownloaderConfig config) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
