/*
 * Holds the file path of one listed video, set by the constructor and read through getPath.
 */
package com.ixbeVel.fb.video.downloader.model;

public class VideoItem {
    private String path;

    public VideoItem(String path) {
        this.path = path;
    }

    public VideoItem() {
    }

    public String getPath() {
        return path;
    }
}
