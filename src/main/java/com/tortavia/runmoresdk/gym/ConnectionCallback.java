/*
 * Listener a channel owner gets on connect, disconnect and slot assignment.
 */
package com.tortavia.runmoresdk.gym;

public interface ConnectionCallback {
    //connection callback
    public void onConnected();
    public void onDisconnected();
    public void onDeviceAssigned(int channel, BleChannelManager.ChannelInfo info);
}
