package com.tortavia.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for a gym heart-rate belt (a device) that the gym layer (com.tortavia.runmoresdk.gym)
 * pairs from the pairing screen's heart-rate tile. It advertises its name and the standard Heart
 * Rate service (0x180D) and offers that service, with its measurement characteristic (0x2A37,
 * notify), to a phone that connects and discovers it.
 */
public class HeartRateBelt {
    private static final UUID HRM_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    private static final UUID HRM_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final String name;
    private final BluetoothGattService service;

    public HeartRateBelt(String address, String name) {
        this.address = address;
        this.name = name;
        service = new BluetoothGattService(HRM_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(HRM_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        measurement.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(measurement);
    }

    /** The service a phone finds when it discovers the belt's services. */
    public BluetoothGattService gattService() {
        return service;
    }

    /** Advertising data: the Heart Rate service in the 16-bit service list, then the complete local name. */
    public byte[] advertisement() {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[4 + 2 + text.length];
        record[0] = 3;
        record[1] = 0x03;
        record[2] = 0x0d;
        record[3] = 0x18;
        record[4] = (byte) (text.length + 1);
        record[5] = 0x09;
        System.arraycopy(text, 0, record, 6, text.length);
        return record;
    }
}
