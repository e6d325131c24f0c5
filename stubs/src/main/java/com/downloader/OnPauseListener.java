/*
 * Part of the stand-in for the download library PRDownloader (com.downloader), which no registry
 * here serves. Listener for a paused download; nothing pauses a download in this stand-in, so it
 * is never called.
 */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
