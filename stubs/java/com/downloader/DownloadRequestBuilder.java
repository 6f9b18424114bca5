// Stand-in for the PRDownloader library (com.downloader), which no registry here serves: a small
// working replacement with only the members that PlayActivity calls.
package com.downloader;

public class DownloadRequestBuilder {

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
