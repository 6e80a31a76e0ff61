package com.tortavia.clingsdk.callback;

/**
 * Callbacks of a file sent to the band. A callback may override either name of each event.
 */
public class FileTransferCallbacks {

    public static abstract class ClockfaceUpdateCallback {
        public void onDownloadSucceeded() { onFileDownloadSucceeded(); }
        public void onFileDownloadSucceeded() { }
        public void onDownloadFailed(int code, String message) { onFileDownloadFailed(code, message); }
        public void onFileDownloadFailed(int code, String message) { }
        /** progress: a Double from 0 to 1. */
        public void onProgress(Object progress) { onFileDownloadProgress(progress); }
        public void onFileDownloadProgress(Object progress) { }
        public void onBleDisconnected() { onFileDownloadBleDisconnected(); }
        public void onFileDownloadBleDisconnected() { }
        public void onBleConnected() { onFileDownloadBleConnected(); }
        public void onFileDownloadBleConnected() { }
        public void onRetry() { onFileDownloadRetry(); }
        public void onFileDownloadRetry() { }
    }
}
