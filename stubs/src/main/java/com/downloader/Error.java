/*
 * Part of the stand-in for the download library PRDownloader (com.downloader), which no registry
 * here serves. Why a download failed: isConnectionError() for a connection or file error,
 * isServerError() for an error status from the server.
 */
package com.downloader;

public class Error {
    private final boolean connectionError;
    private final boolean serverError;

    public Error(boolean connectionError, boolean serverError) {
        this.connectionError = connectionError;
        this.serverError = serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    public boolean isServerError() {
        return serverError;
    }

    @Override
    public String toString() {
        return " (connection error: " + connectionError + ", server error: " + serverError + ")";
    }
}
