package com.tortavia.clingsdk.transfer;

import com.tortavia.clingsdk.callback.FileTransferCallbacks;

/**
 * The clock face callback under the name some screens use.
 */
public class DeviceFileTransfer {
    public static abstract class ClockfaceUpdateCallback extends FileTransferCallbacks.ClockfaceUpdateCallback {
    }
}
