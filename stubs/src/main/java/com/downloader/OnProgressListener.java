/*
 * Part of the stand-in for the download library PRDownloader (com.downloader), which no registry
 * here serves. Listener told on the main thread of each block of bytes received.
 */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
