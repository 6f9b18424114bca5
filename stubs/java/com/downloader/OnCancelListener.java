// Stand-in for the PRDownloader library (com.downloader), which no registry here serves: a small
// working replacement with only the members that PlayActivity calls.
package com.downloader;

public interface OnCancelListener {

    void onCancel();
}
