/*
 * Holds process-wide device state in one instance, created on the first getInstance call: user id,
 * profile, connection flags and six channel slots. SdkUtils reads and writes the slots by index,
 * and PrefsStore reads userId to pick the current user.
 */
package com.tortavia.runmoresdk.util;

import com.tortavia.runmoresdk.device.ClingInfo;

public class DeviceSession {
    private static String TAG = "b";
    public int userId;
    public ClingInfo profile;

    public String address;
    public String deviceName;
    public boolean ready;

    public String token = null;

    public boolean connected;

    public boolean paused = false;

    public long startTime = 0;

    public int state;

    public int index;

    /**
     * Six slots, matching the 0..5 range that SdkUtils.isValidChannel accepts; the constructor
     * fills each one with a slot whose fields are -1 or null.
     */
    public ChannelSlot[] channels = new ChannelSlot[6];

    public class ChannelSlot {
        public int channelId = -1;
        public int type = -1;
        public String name = null;
        public int channelIndex = -1;
    }

    private DeviceSession() {
        Logger.enableTag(TAG);
        ready = true;
        int i;
        for (i = 0; i < channels.length; i++) {
            channels[i] = new ChannelSlot();
        }
    }

    public static DeviceSession getInstance() {
        return DeviceSessionHolder.INSTANCE;
    }

    /**
     * Puts a fresh unset slot in place; an index outside 0..5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void resetChannel(int channelIndex) {
        channels[channelIndex] = new ChannelSlot();
    }

    private static class DeviceSessionHolder {
        public static DeviceSession INSTANCE = new DeviceSession();

    }
}
