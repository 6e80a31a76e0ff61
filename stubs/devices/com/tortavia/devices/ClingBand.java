package com.tortavia.devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.tortavia.clingsdk.bleservice.ClingBleService;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the wristband (a device). It offers the band's GATT service, keeps what it is sent
 * (time, profile, reminders, pill reminders, clock faces per slot, language, configuration,
 * weather, the registered user) and answers with its device info and with minute data made from its
 * own clock: steps while the wearer is up, sleep at night, a resting or walking heart rate, the UV
 * index by day (it is a UV band) and, for a VOC band (serial starting with V), the air's VOC.
 */
public class ClingBand {
    public final String address;
    public final String serial;
    public final String model = "Cling Band";
    public final String firmware = "1.2.0";
    public int battery = 85;
    /** Where the band's GPS puts the wearer (latitude, longitude); without it no track is recorded. */
    public double[] position;
    /** Minutes of the walk the band's GPS recorded before the latest sync. */
    public int trackMinutes = 10;

    /** What the band was sent, by command opcode (the last one of each kind). */
    public final Map<Integer, byte[]> kept = new HashMap<Integer, byte[]>();
    public final Map<Integer, byte[]> clockFaces = new HashMap<Integer, byte[]>();
    public int registeredUser;
    public long registeredAt;
    /** Seconds the phone's clock is ahead of the band's own, learned from the time command. */
    private long clockOffset;
    private int tzOffset;

    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic tx;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;

    public ClingBand(String address, String serial) {
        this.address = address;
        this.serial = serial;
        service = new BluetoothGattService(ClingBleService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(ClingBleService.RX_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        tx = new BluetoothGattCharacteristic(ClingBleService.TX_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(ClingBleService.CCC_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
    }

    /** The service the band advertises to a phone that discovers its services. */
    public BluetoothGattService gattService() {
        return service;
    }

    /** Advertising data: the band's name as the complete local name. */
    public byte[] advertisement() {
        byte[] name = model.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        return record;
    }

    /** The phone's end of the link that the band notifies. */
    public void attach(BluetoothGatt gatt, BluetoothGattCallback phone) {
        this.gatt = gatt;
        this.phone = phone;
    }

    /** The band's own clock in seconds. */
    public long clock() {
        return System.currentTimeMillis() / 1000;
    }

    /** One command the phone wrote. */
    public void onWrite(byte[] command) {
        int op = command[0] & 0xff;
        byte[] payload = new byte[command.length - 1];
        System.arraycopy(command, 1, payload, 0, payload.length);
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        kept.put(op, payload);
        switch (op) {
            case ClingCommunicatorService.OP_SET_TIME:
                clockOffset = (in.getInt() & 0xffffffffL) - clock();
                tzOffset = in.getInt();
                break;
            case ClingCommunicatorService.OP_CLOCK_FACE:
                clockFaces.put(payload[0] & 0xff, java.util.Arrays.copyOfRange(payload, 1, payload.length));
                break;
            case ClingCommunicatorService.OP_GET_INFO:
                sendInfo();
                return;
            case ClingCommunicatorService.OP_SYNC:
                sendMinutes(in.getInt() & 0xffffffffL);
                return;
            case ClingCommunicatorService.OP_REGISTER:
                registeredUser = in.getInt();
                registeredAt = clock() + clockOffset;
                notifyPhone(new byte[]{(byte) ClingCommunicatorService.EV_REGISTERED});
                return;
            case ClingCommunicatorService.OP_UNREGISTER:
                registeredUser = 0;
                notifyPhone(new byte[]{(byte) ClingCommunicatorService.EV_UNREGISTERED});
                return;
            case ClingCommunicatorService.OP_FORMAT:
                kept.clear();
                clockFaces.clear();
                notifyPhone(new byte[]{(byte) ClingCommunicatorService.EV_ERASED});
                return;
            default:
                break;
        }
        notifyPhone(new byte[]{(byte) ClingCommunicatorService.EV_ACK, (byte) op});
    }

    private void sendInfo() {
        ByteBuffer out = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) ClingCommunicatorService.EV_DEVICE_INFO).put((byte) battery);
        for (String s : new String[]{serial, model, firmware}) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            out.put((byte) b.length).put(b);
        }
        for (int slot = 0; slot < 4; slot++) {
            out.put((byte) (clockFaces.containsKey(slot) ? slot + 1 : 0));
        }
        out.putInt((int) registeredAt);
        notifyPhone(java.util.Arrays.copyOf(out.array(), out.position()));
    }

    /** The band's reading of one minute: walk, run, distance, calories x10, heart rate, sleep, skin temp x10, UV, VOC. */
    private int[] minute(long t) {
        int minuteOfDay = (int) (((t + tzOffset) % 86400) / 60);
        boolean asleep = minuteOfDay < 6 * 60 || minuteOfDay >= 23 * 60;
        int walk = asleep ? 0 : (minuteOfDay % 10 < 3 ? 40 + minuteOfDay % 50 : 0);
        int run = !asleep && minuteOfDay % 60 == 30 ? 120 : 0;
        return new int[]{walk, run, (walk * 70 + run * 110) / 100, 12 + walk / 2 + run,
                asleep ? 55 : 65 + (walk + run) / 4, asleep ? 2 : 0, asleep ? 342 : 330,
                minuteOfDay < 7 * 60 || minuteOfDay >= 19 * 60 ? 0 : 1 + (360 - Math.abs(minuteOfDay - 13 * 60)) / 45,
                serial.startsWith("V") ? (asleep ? 180 : 60 + walk) : 0};
    }

    /**
     * Every whole minute after since (phone time) up to now, at most one day, then the totals of
     * each day those minutes fall in (up to now), then the count of minutes.
     */
    private void sendMinutes(long since) {
        long now = (clock() + clockOffset) / 60 * 60;
        long first = Math.max(since / 60 * 60 + 60, now - 24 * 3600 + 60);
        int count = 0;
        for (long t = first; t <= now; t += 60) {
            int[] m = minute(t);
            ByteBuffer out = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
            out.put((byte) ClingCommunicatorService.EV_MINUTE).putInt((int) t)
                    .putShort((short) m[0]).putShort((short) m[1]).putShort((short) m[2]).putShort((short) m[3])
                    .put((byte) m[4]).put((byte) m[5]).putShort((short) m[6]).put((byte) 1)
                    .put((byte) m[7]).putShort((short) m[8]);
            notifyPhone(out.array());
            count++;
        }
        if (position != null && count > 0) {
            sendTrack(now - trackMinutes * 60L, trackMinutes * 60);
        }
        for (long day = dayBegin(first); count > 0 && day <= now; day += 86400) {
            sendDayTotal(day, Math.min(now, day + 86400 - 60));
        }
        notifyPhone(ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) ClingCommunicatorService.EV_SYNC_DONE).putShort((short) count).array());
    }

    /** A walk north-east at 1.4 m/s from position, one point every 10 s, then its totals. */
    private void sendTrack(long start, int seconds) {
        double metresPerDegree = 111320.0;
        for (int s = 0; s <= seconds; s += 10) {
            double metres = 1.4 * s;
            ByteBuffer out = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
            out.put((byte) ClingCommunicatorService.EV_GPS_POINT).putInt((int) start).putShort((short) s)
                    .putDouble(position[0] + metres * 0.7071 / metresPerDegree)
                    .putDouble(position[1] + metres * 0.7071 / (metresPerDegree * Math.cos(Math.toRadians(position[0]))))
                    .putShort((short) 12).put((byte) minute(start + s)[4]).putShort((short) (s * 2)).putShort((short) metres)
                    .putShort((short) (s / 12));
            notifyPhone(out.array());
        }
        ByteBuffer out = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) ClingCommunicatorService.EV_GPS_TRACK).putInt((int) start).putInt(seconds)
                .putInt((int) (1.4 * seconds)).putInt(seconds / 12).put((byte) 1);
        notifyPhone(out.array());
    }

    private long dayBegin(long t) {
        return (t + tzOffset) / 86400 * 86400 - tzOffset;
    }

    /** begin, walk, run, distance, calories, sleep seconds, average heart rate, skin temp x10, highest UV. */
    private void sendDayTotal(long begin, long last) {
        long walk = 0, run = 0, distance = 0, calories = 0, sleep = 0, hr = 0, skin = 0, minutes = 0, uv = 0;
        for (long t = begin; t <= last; t += 60, minutes++) {
            int[] m = minute(t);
            walk += m[0];
            run += m[1];
            distance += m[2];
            calories += m[3];
            sleep += m[5] == 2 ? 60 : 0;
            hr += m[4];
            skin += m[6];
            uv = Math.max(uv, m[7]);
        }
        ByteBuffer out = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) ClingCommunicatorService.EV_DAY_TOTAL).putInt((int) begin).putInt((int) walk)
                .putInt((int) run).putInt((int) distance).putInt((int) (calories / 10)).putInt((int) sleep)
                .put((byte) (minutes > 0 ? hr / minutes : 0)).putShort((short) (minutes > 0 ? skin / minutes : 0)).put((byte) uv);
        notifyPhone(java.util.Arrays.copyOf(out.array(), out.position()));
    }

    private void notifyPhone(byte[] event) {
        if (phone == null) {
            return;
        }
        tx.setValue(event);
        phone.onCharacteristicChanged(gatt, tx);
    }
}
