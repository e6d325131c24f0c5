/*
 * Part of the stand-in for the download library PRDownloader (com.downloader), which no registry
 * here serves. A download's progress: currentBytes is the bytes received so far, totalBytes the
 * total (the Content-Length).
 */
package com.downloader;

public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public String toString() {
        return "Progress{" + currentBytes + "/" + totalBytes + "}";
    }
}
