package com.tortavia.clingsdk.listener;

import com.tortavia.clingsdk.callback.FileTransferCallbacks;

/**
 * The clock face callback under the name some screens use.
 */
public class FileTransferListeners {
    public static abstract class ClockfaceUpdateCallback extends FileTransferCallbacks.ClockfaceUpdateCallback {
    }
}
