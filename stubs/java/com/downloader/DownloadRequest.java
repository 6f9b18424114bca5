// Stand-in for the PRDownloader library (com.downloader), which no registry here serves: a small
// working replacement with only the members that PlayActivity calls.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads url into dirPath/fileName off the main thread and reports to the listeners on the
 * main thread. The bytes go to a ".temp" file first, renamed when complete, so a failed download
 * leaves no file under the final name.
 */
public class DownloadRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /** Downloads here are never paused. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /** Downloads here are never cancelled. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        if (onStartOrResumeListener != null) {
            main.post(onStartOrResumeListener::onStartOrResume);
        }
        EXECUTOR.execute(() -> {
            try {
                download();
                main.post(listener::onDownloadComplete);
            } catch (IOException | RuntimeException e) {
                main.post(() -> listener.onError(new Error(String.valueOf(e.getMessage()))));
            }
        });
        // PRDownloader returns an id that its pause, resume and cancel calls accept. This stub has
        // none of those calls, so the hash only fills the return value.
        return (url + dirPath + fileName).hashCode();
    }

    private void download() throws IOException {
        File dir = new File(dirPath);
        File file = new File(dir, fileName);
        File temp = new File(dir, fileName + ".temp");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // Each download starts again from byte zero, unlike PRDownloader, which can resume a
        // partly written file.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            long total = body.contentLength();
            long written = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    written += n;
                    if (onProgressListener != null) {
                        final Progress progress = new Progress(written, total);
                        main.post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            temp.delete();
        }
    }
}
