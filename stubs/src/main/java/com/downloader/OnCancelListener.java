/*
 * Part of the stand-in for the download library PRDownloader (com.downloader), which no registry
 * here serves. Listener told on the main thread when a download was cancelled.
 */
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
