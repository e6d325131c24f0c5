/*
 * Part of the stand-in for the download library PRDownloader (com.downloader), which no registry
 * here serves. Listener told on the main thread when a download starts.
 */
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
