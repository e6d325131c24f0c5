/*
 * Part of the stand-in for the download library PRDownloader (com.downloader), which no registry
 * here serves. Listener told on the main thread that a download completed, onDownloadComplete(),
 * or failed, onError(error).
 */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
