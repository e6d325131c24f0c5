/*
 * Part of the stand-in for the download library PRDownloader (com.downloader), which no registry
 * here serves. A download request: it fetches the URL over HTTP(S) on a worker thread into
 * <dir>/<fileName> and tells its listeners on the main thread.
 */
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger lastId = new AtomicInteger();
    private static final Map<Integer, DownloadRequest> running = new ConcurrentHashMap<>();

    private final String url;
    private final File file;
    private OnStartOrResumeListener startListener;
    private OnCancelListener cancelListener;
    private OnProgressListener progressListener;
    private OnDownloadListener downloadListener;
    private Handler mainHandler;
    private volatile boolean cancelled;

    public DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    /** Ends the building of the request. */
    public DownloadRequest build() {
        return this;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    /**
     * The listener is ignored, so onPause is never called in this stub, unlike PRDownloader, which
     * calls it when PRDownloader.pause(id) pauses a running download.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Starts the download and returns its id, which PRDownloader.cancel(id) takes to cancel it. */
    public int start(OnDownloadListener listener) {
        downloadListener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
        int id = lastId.incrementAndGet();
        running.put(id, this);
        new Thread(() -> {
            download();
            running.remove(id);
        }).start();
        return id;
    }

    public static void cancel(int id) {
        DownloadRequest request = running.get(id);
        if (request != null) {
            request.cancelled = true;
        }
    }

    private void download() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() >= 400) {
                connection.disconnect();
                onMain(() -> downloadListener.onError(new Error(false, true)));
                return;
            }
            long total = connection.getContentLengthLong();
            onMain(() -> {
                if (startListener != null) startListener.onStartOrResume();
            });
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                while (!cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    Progress progress = new Progress(done, total);
                    onMain(() -> {
                        if (progressListener != null) progressListener.onProgress(progress);
                    });
                }
            }
            if (cancelled) {
                file.delete();
                onMain(() -> {
                    if (cancelListener != null) cancelListener.onCancel();
                });
            } else {
                onMain(() -> downloadListener.onDownloadComplete());
            }
        } catch (IOException e) {
            onMain(() -> downloadListener.onError(new Error(true, false)));
        }
    }

    private void onMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
