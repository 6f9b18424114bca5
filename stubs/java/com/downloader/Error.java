// Stand-in for the PRDownloader library (com.downloader), which no registry here serves: a small
// working replacement with only the members that PlayActivity calls.
package com.downloader;

/** Why a download failed: the request, the server's answer or the write. */
public class Error {

    private final String message;

    Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
