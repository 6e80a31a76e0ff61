/*
 * Keeps the gym devices the app asks to connect, giving each a channel slot from 0 to 5 and
 * handing it to the shared BleCommunicator. connectDevices skips devices already known by identity
 * or MAC. For each new one it takes the lowest free slot, stores the device, registers it and its
 * callback with the communicator, then starts the connection. sendTime does nothing until
 * setActivity has run.
 */
package com.tortavia.runmoresdk.gym;

import android.app.Activity;
import android.text.TextUtils;

import com.tortavia.runmoresdk.model.GymDeviceModel;
import com.tortavia.runmoresdk.util.Logger;

import java.util.ArrayList;

public class DeviceManager {

  private final String tag = getClass().getSimpleName();
  private final int maxConnections = 6;
  boolean initialized = false;
  private ArrayList<GymDeviceModel> devices = null;
  BleCommunicator communicator = null;

  static class Holder {
    static DeviceManager INSTANCE = new DeviceManager();
  }

  public static DeviceManager getInstance() {
    return Holder.INSTANCE;
  }

  private DeviceManager() {
    Logger.enableTag(tag);
    // wrap an communicator;
    communicator = BleCommunicator.getInstance();
  }

  /**
   * MAC comparison ignores case; if several entries share a MAC, the last one in the list is
   * returned.
   */
  private GymDeviceModel findDevice(String mac) {
    GymDeviceModel ret = null;
    if(TextUtils.isEmpty(mac) || isEmpty()) {
      return null;
    }
    for(GymDeviceModel dev : devices) {
      if(!TextUtils.isEmpty(dev.mac)) {
        String uMac = mac.toUpperCase();
        String uAddress = dev.mac.toUpperCase();
        if(uMac.equals(uAddress)) {
          ret = dev;
        }
      }
    }
    return ret;
  }

  private boolean isValidSlot(int channel) {
    return  channel < maxConnections && channel >= 0;
  }

  private GymDeviceModel resolveDevice(GymDeviceModel device) {
    GymDeviceModel ret = null;
    if(isEmpty()) {
      return ret;
    }
    // Looks up by equals first and falls back to matching the MAC.
    if(devices.contains(device)) {
      return device;
    }
    return findDevice(device.mac);
  }

  private boolean isEmpty() {
    if(devices == null || devices.size() <= 0) {
      return true;
    }
    return false;
  }

  /**
   * Returns the lowest channel no stored device uses: 0 for an empty list, -1 when all six are
   * taken; for example channels 0, 1 and 3 in use give 2.
   */
  private int findFreeSlot() {
    int result = 0;
    if(isEmpty()) {
      return result;
    }
    for(; result < maxConnections; ++result) {
      boolean occupied = false;
      for(GymDeviceModel device : devices) {
        if(device.channel == result) {
          occupied = true;
          break;
        }
      }
      if(!occupied) {
        break;
      }
    }
    if(result >= maxConnections) {
      result = -1;
    }
    return result;
  }

  public void sendTime(long ts) {
     if(initialized) {
       communicator.startScan(ts);
     }
  }

  public  void setActivity(Activity activity) {
    communicator.setActivity(activity);
    initialized = true;
  }

  public void connectDevices(ArrayList<GymDeviceModel> devices, ConnectionCallback callback) {
    if(devices == null) {
        return;
    }
    for(GymDeviceModel dev : devices) {
      if(dev == null || TextUtils.isEmpty(dev.mac)) {
        continue;
      }
      GymDeviceModel theDevice = resolveDevice(dev);
      //only connect new device in list
      if(theDevice == null) {
        // When no slot is free the channel becomes -1 and the device is neither stored, registered
        // nor connected.
        dev.forceConnect = true;
        dev.channel = findFreeSlot();
        if(isValidSlot(dev.channel)) {
          addDevice(dev);
          //register to communicator
          communicator.registerDevice(dev);
          //register callback
          communicator.setChannelListener(dev.channel, callback);
          //connect now
          Logger.logInfo(tag,"connectDeviceByCommand 0");
          communicator.connectChannel(dev.channel);
        }
      }
    }
  }

  /**
   * Returns false only for null or a full list; a device already present is not added again but
   * still yields true.
   */
  public boolean addDevice(GymDeviceModel device){
    boolean ret = true;
    if(device == null) {
      return false;
    }
    if(devices == null) {
      devices = new ArrayList<GymDeviceModel>();
    }
    if(devices.size() < maxConnections) {
      GymDeviceModel theDevice = resolveDevice(device);
      if(theDevice == null) {
        devices.add(device);
      }
      ret = true;
    }
    else {
      ret = false;
    }
    return ret;
  }

  public void deInit() {
    communicator.stopScanAndDiscovery();
  }

  public void stop() {
    // Stopping is delegated to the communicator's scan-timeout handling.
    communicator.onScanTimeout();
  }
}
