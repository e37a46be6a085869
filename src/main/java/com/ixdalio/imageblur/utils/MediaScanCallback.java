package com.ixdalio.imageblur.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

/** Scans one file once the connection is up, and disconnects when the scan is done. */
public class MediaScanCallback implements MediaScannerConnection.MediaScannerConnectionClient {

    private final String path;
    private MediaScannerConnection connection;

    public MediaScanCallback(String path) {
        this.path = path;
    }

    public void setConnection(MediaScannerConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
