/*
 * Part of the stand-in for the download library PRDownloader (com.downloader), which no registry
 * here serves. Its entry point: download(url, dir, fileName) makes a request, cancel(id) cancels a
 * running one.
 */
package com.downloader;

import com.downloader.request.DownloadRequest;

public class PRDownloader {

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }

    public static void cancel(int downloadId) {
        DownloadRequest.cancel(downloadId);
    }
}
