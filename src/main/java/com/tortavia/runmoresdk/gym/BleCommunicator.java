/*
 * A single process-wide BLE communicator, built lazily through a holder class, that extends the
 * channel manager and turns its connection and GATT callbacks into listener calls and app
 * broadcasts. Callbacks that only notify the app post a numeric code to messageHandler, whose
 * handleMessage maps each code to a broadcast action or a log line. Those broadcasts run on the
 * thread whose looper the handler was created on. Per-channel state lives in the inherited
 * channels array, and the channel callbacks check isChannelAvailable before reading it. Heart-rate
 * characteristic reads are decoded here and sent out as an intent through SdkUtils.
 */
package com.tortavia.runmoresdk.gym;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tortavia.runmoresdk.util.DeviceSession;
import com.tortavia.runmoresdk.util.Logger;
import com.tortavia.runmoresdk.util.SdkUtils;

public final class BleCommunicator extends BleChannelManager {
    private static final String TAG = "f";

    /**
     * Becomes true only when the constructor finishes with Bluetooth initialised.
     */
    public static  boolean running = false;
    static private boolean sdkReady = false;
    private static Handler scanHandler = null;
    private static Handler dataHandler = null;
    private static Handler messageHandler = null;
    private static Handler timerHandler = null;
    private static int timeoutCount = 0;
    private static int retryCount = 0;

    /**
     * If initBluetooth fails the constructor returns early, leaving every handler null and running
     * false.
     */
    private BleCommunicator() {
        Logger.enableTag(TAG);
        if(!initBluetooth()) {
            return;
        }
        scanHandler = new Handler();
        // Codes not listed below fall through to default and are ignored.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Context ctx = SdkUtils.getContext();
                switch (msg.what) {
                    case 1001:
                        sendBroadcastAction(com.tortavia.clingsdk.bleservice.ClingCommunicatorService.ACTION_CLING_SCAN_DEVICE_FOUND);
                        break;
                    case 1002:
                        sendBroadcastAction("com.tortavia.runmoreapp.bleservice.ACTION_CLING_DEREGISTER");
                        break;
                    case 1012:
                        Logger.logInfo(TAG,"msg_CLING_NETWORK_SEND_BINDING_INFO");
                        break;
                    case 1000:
                        sendBroadcastAction("com.tortavia.runmoreapp.bleservice.ACTION_CLING_DAY_TOTAL_UPDATE");
                        break;
                    case 1003:
                        sendBroadcastAction("com.tortavia.runmoreapp.bleservice.ACTION_CLING_ACTIVITY_UPDATE_RT");
                        break;
                    case 1005:
                        sendBroadcastAction("com.tortavia.runmoreapp.bleservice.ACTION_CLING_DAILY_INFO_AVAILABLE");
                        break;
                    case 1008:
                        sendBroadcastAction("com.tortavia.runmoreapp.bleservice.ACTION_CLING_MINUTE_DATA_COMMITED");
                        break;
                    case 1004:
                        sendBroadcastAction("com.tortavia.runmoreapp.bleservice.ACTION_CLING_STREAMING_PROGRESS");
                        break;
                    case 1007:
                        // A missing context gates only this broadcast; the other codes broadcast
                        // regardless.
                        if (ctx != null) {
                            sendBroadcastAction("com.tortavia.runmoreapp.bleservice.ACTION_CLING_SERVER_UNBIND_DEVICE_FAILED");
                        }
                        break;
                    case 1013:
                        Logger.logInfo(TAG, "msg_CLING_SOS_MESSAGE_RECEIVED");
                        sendBroadcastAction("com.tortavia.runmoreapp.bleservice.ACTION_CLING_SOS_MESSAGE_RECEIVED");
                        break;
                    case 1014:
                        // restart scanning shortly after a scan timeout
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The scan is restarted with a 60,000 ms argument, posted
                                        // 500 ms later on a fresh Handler bound to the current
                                        // thread's looper.
                                        BleCommunicator.this.startScan(60*1000);
                                    }
                                },
                                500);
                        break;
                    default:
                        break;

                }
            }
        };
        dataHandler = new Handler() ;
        timerHandler = new Handler() ;
        running = true;
        Logger.logInfo(TAG, "ClingCommunicator() exited");
    }

    static class Holder {
        /**
         * Construction waits until getInstance is first called, and class initialisation makes it
         * happen once.
         */
        static BleCommunicator INSTANCE = new BleCommunicator();
    }

    private void sendBroadcastAction(String action) {
        Intent intent = new Intent(action);
        this.sendBroadcast(intent);
    }

    public static BleCommunicator getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Broadcasts are routed through the handler so they are sent on its thread rather than the
     * caller's.
     */
    private void sendHandlerMessage(int msgType) {
        Message msg = messageHandler.obtainMessage(msgType);
        messageHandler.sendMessage(msg);
    }

    final int modeStop = 0;
    final int modeIdle = 1;
    final int modeRetry = 2;
    private int mode = 1;
    private final int retryLimit = 5;
    private boolean scanning = false;
    private final int maxAttempts = 10;
    private final int attemptStep = 1;
    private int attempts = 0;

    @Override
    void stopScanAndDiscovery() {
        Logger.logInfo(TAG,"deInit() entered.");
        // The base class stops first; then info for channels 0 to 5 is cleared, scanning is
        // stopped, and each of those channels is disconnected, in that order.
        super.stopScanAndDiscovery();
        for(int channel = 0; channel < 6; ++channel) {
            clearChannelInfo(channel);
        }
        stopScan(true);
        for(int channel = 0; channel < 6; ++channel) {
            disconnect(channel);
        }
    }

    @Override
    void onCharacteristicsReady(int channel, BluetoothGatt gatt) {
        if(!isChannelAvailable(channel)) {
            return;
        }
        Logger.logInfo(TAG, "start nimbus sdk now.");
        ChannelInfo info = channels[channel];
        if(info != null) {
            SdkUtils.isSupportedChannel(info.channel);
        }
    }

    @Override
    protected void onCharacteristicReadComplete(int channel, BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic, int status) {

        String address = gatt.getDevice().getAddress();
        if(!isChannelAvailable(channel)) {
            return;
        }
        ChannelInfo info = channels[channel];
        // A mismatch between the requested and stored channel is only logged; processing continues
        // with the requested channel.
        if(channel != info.channel) {
            Logger.logError(TAG, "responseForCharacteristicRead(): require ch:%d, dev:%s, got bleinfo: %s",
                    channel, address, info.toString());
        }
        if (SdkUtils.isSupportedChannel(channel)) {
            // Example: value bytes 01 2C 01 give flag 1, so UINT16 is read little-endian from
            // offset 1 as 0x012C = 300; bytes 00 48 give flag 0 and UINT8 72.
            final int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format = -1;
            // Bit 0x01 of value byte 0 selects UINT16, otherwise UINT8. In both cases the
            // number is read from byte offset 1 of the value.
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
            }
            else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
            }
            final int heartRate = characteristic.getIntValue(format, 1);
            Logger.logInfo(TAG, "sending heartrate: %d to Contoso", heartRate);
            Intent newHeartRateIntent = new Intent();
            // The rate goes out as an int extra under this key, with the update action, through
            // SdkUtils.sendIntent rather than this class's own broadcast helper.
            newHeartRateIntent.putExtra("com.tortavia.clingrummoresdk.util.ClingConst.KEY_ACTION_STRING_HR_INFO", heartRate);
            newHeartRateIntent.setAction("com.tortavia.clingrummoresdk.util.ClingConst.ACTION_STRING_HR_UPDATE");
            SdkUtils.sendIntent(newHeartRateIntent);
        }
        else if(SdkUtils.isXcadeyCad(channel)) {
            final byte cad = characteristic.getValue()[0];
        }
    }

    @Override
    protected void onStateReset() {
        // Code 1001 makes messageHandler broadcast the scan-device-found action.
        sendHandlerMessage(1001);
    }

    @Override
    void onChannelConnected(int channel) {
        if(!isChannelAvailable(channel)) {
            return;
        }
        ChannelInfo info = channels[channel];
        // A listener is optional; a channel without one connects with no callback.
        if (info.listener != null) {
            info.listener.onConnected();
        }
    }

    @Override
    void onChannelClosed(int channel) {
        Logger.logInfo(TAG, "onBleDisconnected: entered");
        // For an unavailable channel only the entry and exit are logged.
        if(isChannelAvailable(channel)) {
            ChannelInfo info = channels[channel];
            // The channel is marked not ready and the shared DeviceSession state reset to 0 before
            // the listener is told, so the listener already sees both changes.
            info.isReady = false;
            DeviceSession.getInstance().state = 0;
            Logger.logInfo(TAG, "onBleDisconnected: stop jni.");
            if (info.listener != null) {
                Logger.logInfo(TAG, "onBleDisconnected: callback SDK onDeviceDisconnected enter.");
                info.listener.onDisconnected();
                Logger.logInfo(TAG, "onBleDisconnected: callback SDK onDeviceDisconnected exit.");
            }
        }
        Logger.logInfo(TAG, "onBleDisconnected: exit");
    }
}
