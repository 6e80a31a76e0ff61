/*
 * Holds one scan result: the Bluetooth device, its signal strength, an optional name and the raw
 * scan record, with the name falling back to the device's own name.
 */
package com.tortavia.runmoresdk.gym;

import android.bluetooth.BluetoothDevice;

public class BleDeviceInfo {

  private BluetoothDevice device;
  private int rssi;
  private String name;
  private byte[] data;

  public BluetoothDevice getDevice() {
    return device;
  }

  public void setRssi(int rssi) {
    this.rssi = rssi;
  }

  public void setData(byte[] data)
  {
    this.data = data;
  }

  public boolean matches(BluetoothDevice bd) {
      // setDevice must have been called first, since this calls equals on the stored device.
      return device.equals(bd);
  }

  public byte[] getScanRecord() {
    return data;
  }

  public String getDeviceName() {
    return name != null ? name : device.getName();
  }

  public int getRssi() {
    return rssi;
  }

  public void setDevice(BluetoothDevice device) {
    this.device = device;
  }

  @Override
  public String toString() {
    return "" +
            String.format("Device: %s, rssi: %d", getDeviceName(), rssi);
  }
}
