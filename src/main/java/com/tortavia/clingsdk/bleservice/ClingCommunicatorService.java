/*
 * Runs the band protocol on top of one ClingBleService link and acts as its Listener. It keeps the
 * scan's found list, drives connecting and the registration handshake, and encodes each setting as
 * a little-endian or UTF-8 payload behind an opcode byte. Band events are decoded in onReceived.
 * Results reach the single CommunicatorCallback through post(), which runs them on the main thread
 * in the order they were raised. A sync buffers minute and day records until EV_SYNC_DONE, then
 * commits them to ClingDatabase and starts uploads; registration moves registrationPercent from 0
 * to 50, 80 and 100.
 */
package com.tortavia.clingsdk.bleservice;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tortavia.clingsdk.callback.FileTransferCallbacks;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_DOWNSTREAMDATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.listener.OnGetGPSProcessListener;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.NotificationInfo;
import com.tortavia.clingsdk.model.PillReminderModel;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.database2.GpsDataDatabase;
import com.tortavia.clingsdk.database2.MedecineRemindDb;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UPSTREAMDATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ClingNetworkApi;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/**
 * The bound service that talks to the band: it scans and keeps the found list, connects, registers
 * (binds) and unregisters the band, sends it the user's profile, reminders, pill reminders, clock
 * faces, language, weather and device configuration, and syncs its minute data into ClingDatabase.
 * Every command is one write of [opcode][payload]; the band answers with notifications of the same
 * form (see the OP_ constants).
 */
public class ClingCommunicatorService extends Service implements ClingBleService.Listener {
    /**
     * Opcodes the phone writes as the first byte of a command; the methods that use them build
     * each payload layout.
     */
    public static final int OP_SET_TIME = 0x01, OP_PROFILE = 0x02, OP_REMINDERS = 0x03,
            OP_PILL_REMINDERS = 0x04, OP_CLOCK_FACE = 0x05, OP_LANGUAGE = 0x06, OP_DEVICE_CONFIG = 0x07,
            OP_WEATHER = 0x08, OP_SMART_NOTIFICATION = 0x09, OP_BP_CALIBRATION = 0x0a, OP_GOGPS_PARAMS = 0x0b,
            OP_FIRMWARE = 0x0c, OP_NOTIFY = 0x0d, OP_GET_INFO = 0x10, OP_SYNC = 0x11, OP_REGISTER = 0x12, OP_UNREGISTER = 0x13,
            OP_FORMAT = 0x14;
    /**
     * Event codes the band puts in the first byte of a notification, dispatched by onReceived.
     */
    public static final int EV_ACK = 0x80, EV_DEVICE_INFO = 0x90, EV_MINUTE = 0x91, EV_SYNC_DONE = 0x92,
            EV_REGISTERED = 0x93, EV_UNREGISTERED = 0x94, EV_ERASED = 0x95, EV_FIND_PHONE = 0x96,
            EV_DAY_TOTAL = 0x97, EV_GPS_POINT = 0x98, EV_GPS_TRACK = 0x99;

    private static final String TAG = "ClingCommService";
    private static boolean debugEnabled;
    /** The ring the band starts when the wearer looks for the phone. */
    private static android.media.Ringtone findPhoneSound;

    /** The devices found by the last scans, newest signal kept. */
    public static final ArrayList<BleDeviceInfo> mFoundDeviceInfo = new ArrayList<BleDeviceInfo>();
    /** Broadcast for each scan answer; the band screens refresh their found list on it. */
    public static final String ACTION_CLING_SCAN_DEVICE_FOUND = "com.tortavia.cling.bleservice.ACTION_CLING_SCAN_DEVICE_FOUND";

    /**
     * Callback events and the scan timeout all run on the main looper, whatever thread the GATT
     * callbacks arrive on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CommunicatorBinder binder = new CommunicatorBinder();
    /**
     * Created in onCreate with this service as its listener and kept for the service's life.
     */
    private ClingBleService link;
    private CommunicatorCallback callback;
    private OnGetGPSProcessListener gpsListener;
    private ClingNetWorkService networkService;
    private Context activityContext;
    private PERIPHERAL_DEVICE_INFO_CONTEXT mRegDeviceInfo;
    /**
     * Minute records of the current sync, committed only on EV_SYNC_DONE and dropped when the link
     * is lost.
     */
    private final ArrayList<MinuteData> syncBuffer = new ArrayList<MinuteData>();
    /**
     * Day totals of the current sync, saved on EV_SYNC_DONE and dropped when the link is lost.
     */
    private final ArrayList<DaySummary> dayBuffer = new ArrayList<DaySummary>();
    /**
     * Address of the latest connect request; registerDevice uses it to tell whether the ready link
     * is already the chosen band.
     */
    private String connectingAddress;
    /**
     * Set by registerDevice so the next ready link sends the register command even when a band is
     * already bound; cleared by EV_REGISTERED.
     */
    private boolean registering;
    /**
     * Lets a scan answer from the saved band reconnect on its own; disconnectBleDevice and
     * stopAutoConnecting turn it off, and resetConnectionState turns it back on.
     */
    private boolean autoConnect = true;
    private boolean streaming;
    /**
     * 0 before a registration, 50 once the register command is queued, 80 when the band confirms,
     * and 100 when its info has been read again.
     */
    private int registrationPercent;
    private int firmwareState;
    private byte[] firmware;
    /**
     * The pending end of the current scan, replaced by each new scan so only the latest timeout
     * acts.
     */
    private Runnable scanTimeout;

    public class CommunicatorBinder extends Binder {
        public ClingCommunicatorService getService() {
            return ClingCommunicatorService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GeoUtil.initCache(this);
        link = new ClingBleService(this, this);
        // Published so other parts of the app can reach the running service; onDestroy clears it
        // only if it still points here.
        AppState.getInstance().communicatorService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        link.close();
        // A newer instance may already have replaced the reference, which is then left alone.
        if (AppState.getInstance().communicatorService == this) {
            AppState.getInstance().communicatorService = null;
        }
        super.onDestroy();
    }

    /** Stops the find-phone ring, if one is playing. */
    public static void stopFindPhoneSound() {
        if (findPhoneSound != null) {
            findPhoneSound.stop();
            findPhoneSound = null;
        }
    }

    public void setBleServiceCallback(ClingBleService.BleResponseListener listener) {
        link.responseListener = listener;
    }

    public static void enableDbg(boolean enabled) {
        debugEnabled = enabled;
    }

    public void SetCommCallback(CommunicatorCallback cb) {
        callback = cb;
        if (cb != null) {
            // Fires at once on the caller's thread, not through post().
            cb.onServiceReady();
        }
    }

    public void setBleConnectionCallback(ClingBleService.ConnectionCallback cb) {
        link.connectionCallback = cb;
    }

    public void setOnGetGPSProcessListener(OnGetGPSProcessListener listener) {
        gpsListener = listener;
    }

    public void setNetworkService(ClingNetWorkService service) {
        networkService = service;
    }

    public void setActivityContext(Context context) {
        activityContext = context;
    }

    private void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the event runs, not when it was raised, so a callback
                // set or cleared in between decides who hears it; with none set, the event is
                // dropped.
                if (callback != null) {
                    event.fire(callback);
                }
            }
        });
    }

    private interface Event {
        void fire(CommunicatorCallback cb);
    }

    // ---- scanning ----

    public boolean isBleStateOn() {
        return link.isBluetoothOn();
    }

    /** Scans for timeoutMs (the found list is kept); true when the scan started. */
    public boolean scanLeDevice(long timeoutMs) {
        return scanLeDevice(timeoutMs, false);
    }

    public boolean scanLeDevice(long timeoutMs, boolean keepFound) {
        // Without keepFound, earlier results are removed so the list holds only this scan's
        // answers.
        if (!keepFound) {
            clearFoundList();
        }
        if (!link.startScan()) {
            return false;
        }
        post(new Event() {
            public void fire(CommunicatorCallback cb) {
                cb.onScanStarted();
            }
        });
        // Cancels the timeout of a scan still running so it cannot cut this one short.
        if (scanTimeout != null) {
            mainHandler.removeCallbacks(scanTimeout);
        }
        scanTimeout = new Runnable() {
            @Override
            public void run() {
                // If the scan was already stopped, for example by connectBleDevice, the timeout
                // does nothing.
                if (link.isScanning()) {
                    stopDeviceLeScan();
                    // onTimeout is posted only when the whole scan found nothing; otherwise
                    // onScanFinished from stopDeviceLeScan is the only result.
                    if (mFoundDeviceInfo.isEmpty()) {
                        post(new Event() {
                            public void fire(CommunicatorCallback cb) {
                                cb.onTimeout();
                            }
                        });
                    }
                }
            }
        };
        mainHandler.postDelayed(scanTimeout, timeoutMs);
        return true;
    }

    public boolean startScan() {
        // 30000 ms: a 30-second scan that clears the found list first.
        return scanLeDevice(30000L);
    }

    public void stopDeviceLeScan() {
        // Only a running scan is stopped, so onScanFinished is not posted twice.
        if (!link.isScanning()) {
            return;
        }
        link.stopScan();
        post(new Event() {
            public void fire(CommunicatorCallback cb) {
                cb.onScanFinished();
            }
        });
    }

    public void stopLeScanDevice() {
        stopDeviceLeScan();
    }

    public void stopScanAndDiscovery() {
        stopDeviceLeScan();
    }

    public void clearFoundList() {
        synchronized (mFoundDeviceInfo) {
            mFoundDeviceInfo.clear();
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Guarded because the list is public and static; screens read it while scan callbacks add
        // to it.
        synchronized (mFoundDeviceInfo) {
            for (BleDeviceInfo info : mFoundDeviceInfo) {
                // A device already listed only has its signal updated. It returns before the
                // broadcast and the auto-connect, so both happen once per newly found device.
                if (info.matches(device)) {
                    info.setRssi(rssi);
                    return;
                }
            }
            BleDeviceInfo info = new BleDeviceInfo();
            info.setDevice(device);
            info.setRssi(rssi);
            info.setData(scanRecord);
            mFoundDeviceInfo.add(info);
        }
        sendBroadcast(new Intent(ACTION_CLING_SCAN_DEVICE_FOUND));
        String saved = AppState.getInstance().deviceAddress;
        // Reconnects on its own when the bound band is seen, unless the link is already ready or
        // auto-connect was switched off.
        if (autoConnect && saved != null && saved.equals(device.getAddress()) && !link.isReady()) {
            connectBleDevice(saved);
        }
    }

    /** Puts the connected band at the head of the found list. */
    public void addConnectedDeviceInFoundList() {
        if (link.getGatt() != null) {
            // Passes RSSI 0 and no scan record: a listed band only has its RSSI set to 0, and an
            // unlisted one is appended and announced.
            onDeviceFound(link.getGatt().getDevice(), 0, null);
        }
    }

    // ---- connection and registration ----

    public boolean connectBleDevice(String address) {
        // Stopping the scan first means the pending scan timeout finds no running scan and does
        // not post onTimeout.
        stopDeviceLeScan();
        connectingAddress = address;
        registrationPercent = 0;
        // true only means the connection attempt started; readiness arrives later through
        // onLinkReady.
        return link.connect(address);
    }

    /** Reconnects to the band this user has bound. */
    public boolean connectToPeripheral() {
        String address = AppState.getInstance().deviceAddress;
        return address != null && connectBleDevice(address);
    }

    /** Connects to a found band and binds it to the signed-in user. */
    public boolean registerDevice(BleDeviceInfo device) {
        registering = true;
        registrationPercent = 0;
        post(new Event() {
            public void fire(CommunicatorCallback cb) {
                cb.onRegistrationStarted();
            }
        });
        // Already connected to this band, so the register command goes out now instead of waiting
        // for onLinkReady.
        if (link.isReady() && device.getDevice().getAddress().equals(connectingAddress)) {
            sendRegister();
            return true;
        }
        // Otherwise onLinkReady sees registering set and sends the register command once the new
        // link is ready.
        return connectBleDevice(device.getDevice().getAddress());
    }

    public int getRegistrationPercent() {
        return registrationPercent;
    }

    private void sendRegister() {
        registrationPercent = 50;
        // The payload is the user id as a 32-bit little-endian int: id 1000 gives E8 03 00 00
        // after the opcode byte.
        link.send(command(OP_REGISTER, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(AppState.getInstance().getUserId()).array()));
    }

    public boolean isBleConnected() {
        return link.isReady();
    }

    public void disconnectBleDevice() {
        // Auto-connect is turned off first so the band's next scan answer does not reconnect it.
        autoConnect = false;
        link.close();
    }

    public void stopAutoConnecting() {
        autoConnect = false;
    }

    public void resetConnectionState() {
        autoConnect = true;
        connectingAddress = null;
    }

    public void resetBle() {
        link.close();
        clearFoundList();
        resetConnectionState();
    }

    public void stopClingSDK() {
        resetBle();
        stopSelf();
    }

    /** Unbinds the band from the user: the band forgets the user and the phone forgets the band. */
    public void unbindDevice() {
        // send() refuses while the link is not ready; the phone then forgets the band alone and
        // reports bleSuccess false. When the command is queued, the EV_UNREGISTERED answer
        // finishes the job.
        if (!link.send(command(OP_UNREGISTER, new byte[0]))) {
            forgetDevice();
            post(new Event() {
                public void fire(CommunicatorCallback cb) {
                    cb.onDeregisterDone(true, false);
                }
            });
        }
    }

    private void forgetDevice() {
        // An empty MAC and id tell the server that no band is bound.
        sendMacAddress("", "");
        ClingSharedPreferenceUtil.getInstance().setClingId("");
        AppState.getInstance().deviceAddress = null;
        AppState.getInstance().serialNumber = null;
        mRegDeviceInfo = null;
        GeoUtil.onClingIdChanged(null);
    }

    /** Tells the server the band the user has bound (empty: none). */
    private void sendMacAddress(String mac, String clingId) {
        // Prefers the network service set on this service, else the one held by AppState.
        new ClingNetworkApi(networkService != null ? networkService : AppState.getInstance().networkService)
                .sendMacAddress(mac, clingId, null);
    }

    public void setRegisteredDeviceID(String clingId) {
        // Both null and the text "null" are stored as an empty id; GeoUtil still receives the
        // value as given.
        ClingSharedPreferenceUtil.getInstance().setClingId(clingId == null || "null".equals(clingId) ? "" : clingId);
        GeoUtil.onClingIdChanged(clingId);
    }

    @Override
    public void onLinkReady() {
        // Remembered as the bound address, which onDeviceFound later matches for auto-connect.
        AppState.getInstance().deviceAddress = link.getGatt().getDevice().getAddress();
        // First command on each link: the current time in seconds and the zone offset in seconds,
        // both 32-bit little-endian; for UTC+8 the second value is 28800.
        link.send(command(OP_SET_TIME, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int) DateUtil.getCurrentSeconds())
                .putInt(java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000).array()));
        // Queued behind the time command, and the link writes them in this order.
        loadDeviceInfo();
        post(new Event() {
            public void fire(CommunicatorCallback cb) {
                cb.onDeviceConnected();
            }
        });
        // Connecting while no band is registered (the screens clear the id first) binds the band.
        if (registering || !ClingSharedPreferenceUtil.getInstance().isDeviceBound()) {
            // Queued after the info request, so the answer to that earlier request finds
            // registrationPercent below 80 and does not complete the registration.
            sendRegister();
        }
    }

    @Override
    public void onLinkLost() {
        // A clock face still waiting for its acknowledgement can no longer get one, so its
        // callback hears of the disconnect and is dropped.
        if (clockFaceCallback != null) {
            clockFaceCallback.onBleDisconnected();
            clockFaceCallback = null;
        }
        streaming = false;
        // Partial sync data is discarded; a new sync asks again from the newest stored minute.
        syncBuffer.clear();
        dayBuffer.clear();
        post(new Event() {
            public void fire(CommunicatorCallback cb) {
                cb.onDeviceDisconnected();
            }
        });
    }

    public void loadDeviceInfo() {
        link.send(command(OP_GET_INFO, new byte[0]));
    }

    public PERIPHERAL_DEVICE_INFO_CONTEXT getmRegDeviceInfo() {
        return mRegDeviceInfo;
    }

    // ---- what the band is sent ----

    private static byte[] command(int op, byte[] payload) {
        // Layout is [opcode][payload]. The opcode keeps its low 8 bits, and an empty payload gives
        // a one-byte command.
        byte[] out = new byte[payload.length + 1];
        out[0] = (byte) op;
        System.arraycopy(payload, 0, out, 1, payload.length);
        return out;
    }

    private boolean sendText(int op, String text) {
        // Text payloads are UTF-8 with no length or terminator; the end of the write marks the end
        // of the text.
        return link.send(command(op, text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Sends the user's profile (height, weight, stride, gender, age, alarms) to the band. */
    public boolean updateUserProfile() {
        // The profile goes as the text of a JSON object holding these keys.
        UserProfile2 user = AppState.getInstance().getCachedUserInfo();
        Map<String, Object> profile = new java.util.HashMap<String, Object>();
        profile.put("userid", user.userId);
        profile.put("height", user.height);
        profile.put("weight", user.weight);
        profile.put("stride", user.strideLength);
        profile.put("runlength", user.runLength);
        profile.put("gender", user.gender);
        profile.put("age", user.age);
        profile.put("hralarm", user.heartRateAlarm);
        profile.put("pcalarm", user.warnFlags);
        return sendText(OP_PROFILE, new JSONObject(profile).toString());
    }

    public boolean setUserProfileDirectly() {
        return updateUserProfile();
    }

    /** Sends the enabled reminders and o'clock alarms as hour, minute, weekdays, flags. */
    public boolean setPeripheralUserReminderInfo() {
        ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> reminders = ClingDatabase.getInstance().getEnabledReminders(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; reminders != null && i < reminders.size(); i++) {
            PERIPHERAL_USER_REMINDER_CONTEXT r = reminders.get(i);
            out.write(r.hour);
            out.write(r.minute);
            out.write(r.weekday);
            // Four bytes per reminder. The flags byte sets bit 0 for a daily repeat and bit 1 for
            // an o'clock alarm, so 3 means both. An empty list sends only the opcode.
            out.write((r.bRepeatDaily ? 1 : 0) | (r.isOclockAlarm ? 2 : 0));
        }
        return link.send(command(OP_REMINDERS, out.toByteArray()));
    }

    public boolean sendUserReminder() {
        return setPeripheralUserReminderInfo();
    }

    public boolean setOclockAlarm() {
        return setPeripheralUserReminderInfo();
    }

    /** Sends the pill reminders: hour, minute, weekdays each. */
    public boolean setPillReminderInfo() {
        ArrayList<PillReminderModel> reminders = MedecineRemindDb.getInstance().getAll();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; reminders != null && i < reminders.size(); i++) {
            // Three bytes per pill reminder; write keeps the low 8 bits of each value.
            out.write(reminders.get(i).getHour());
            out.write(reminders.get(i).getMinute());
            out.write(reminders.get(i).getWeekday());
        }
        return link.send(command(OP_PILL_REMINDERS, out.toByteArray()));
    }

    public boolean sendPillReminderInfo() {
        return setPillReminderInfo();
    }

    /** Told when the band has taken the clock face being sent. */
    private FileTransferCallbacks.ClockfaceUpdateCallback clockFaceCallback;

    /** Sends a clock face image to one of the band's slots; the callback hears the band's answer. */
    public boolean updateClockFace(byte[] data, int length, int slot, FileTransferCallbacks.ClockfaceUpdateCallback cb) {
        if (data == null || !link.isReady()) {
            if (cb != null) {
                cb.onBleDisconnected();
            }
            return false;
        }
        // The slot byte comes first, then the first length bytes of the image.
        byte[] payload = new byte[length + 1];
        payload[0] = (byte) slot;
        System.arraycopy(data, 0, payload, 1, length);
        // Stored before sending so an EV_ACK for OP_CLOCK_FACE can find it; a second clock face
        // replaces an earlier pending callback.
        clockFaceCallback = cb;
        boolean sent = link.send(command(OP_CLOCK_FACE, payload));
        // A refused send clears the callback, so a later acknowledgement cannot reach it, and
        // reports code -1.
        if (!sent && cb != null) {
            clockFaceCallback = null;
            cb.onDownloadFailed(-1, "not sent");
        }
        return sent;
    }

    public boolean updateLanguageType(int language) {
        // Stored in the cached profile before sending, so the choice is kept even if the link
        // refuses the command.
        AppState.getInstance().getCachedUserInfo().deviceConfig.languageType = language;
        return link.send(command(OP_LANGUAGE, new byte[]{(byte) language}));
    }

    public boolean setLanguageTypeDirectly() {
        return updateLanguageType(AppState.getInstance().getCachedUserInfo().deviceConfig.languageType);
    }

    private boolean sendDeviceConfig;

    /** Marks whether the next setup sends the device configuration. */
    public void setDeviceCfgCtx(boolean send) {
        sendDeviceConfig = send;
    }

    /** Sends the device configuration of the user's profile. */
    public boolean setupDeviceDirectly() {
        // Clears the mark set by setDeviceCfgCtx whether or not the link accepts the write.
        sendDeviceConfig = false;
        Map<String, Object> config = AppState.getInstance().getCachedUserInfo().deviceConfig.toMap();
        return sendText(OP_DEVICE_CONFIG, new JSONObject(config).toString());
    }

    public boolean setSmartNotificationCapability() {
        return sendText(OP_SMART_NOTIFICATION,
                new JSONObject(AppState.getInstance().getCachedUserInfo().devicePush.toMap()).toString());
    }

    public boolean setSmartNotificationDirectly() {
        return setSmartNotificationCapability();
    }

    /** Shows a phone notification on the band: type, then sender and text. */
    public boolean sendNotification(NotificationInfo info) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(info.type);
        for (String text : new String[]{info.sender, info.message}) {
            byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
            // Each text is a length byte followed by its UTF-8 bytes, capped at 255; a sender "Hi"
            // adds 02 48 69.
            out.write(Math.min(bytes.length, 255));
            out.write(bytes, 0, Math.min(bytes.length, 255));
        }
        return link.send(command(OP_NOTIFY, out.toByteArray()));
    }

    /** Sends the forecast: month, day, type, high, low per day. */
    public boolean setPeripheralWeatherInfo(ArrayList<PERIPHERAL_WEATHER_DATA> weather) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; weather != null && i < weather.size(); i++) {
            PERIPHERAL_WEATHER_DATA w = weather.get(i);
            out.write(w.month);
            out.write(w.day);
            out.write(w.type);
            // write keeps the low 8 bits, so a temperature of -3 is sent as FD.
            out.write(w.temperature_high);
            out.write(w.temperature_low);
        }
        return link.send(command(OP_WEATHER, out.toByteArray()));
    }

    public boolean sendWeatherDirectly() {
        return setPeripheralWeatherInfo(AppState.getInstance().weatherList);
    }

    private int bpHigh, bpLow;

    public void setGoGPSBloodPressureCalibrationData(int high, int low) {
        bpHigh = high;
        bpLow = low;
    }

    public boolean sendBloodPressureCalibrationDirectly() {
        // Each value keeps only its low 8 bits, so values above 255 wrap.
        return link.send(command(OP_BP_CALIBRATION, new byte[]{(byte) bpHigh, (byte) bpLow}));
    }

    private PERIPHERAL_GOGPS_DOWNSTREAMDATA goGpsParams;

    public void setGoGPSDownStreamData(Context context, PERIPHERAL_GOGPS_DOWNSTREAMDATA params) {
        goGpsParams = params;
    }

    public boolean sendGoGPSDownStreamData() {
        if (goGpsParams == null) {
            return false;
        }
        PERIPHERAL_GOGPS_DOWNSTREAMDATA p = goGpsParams;
        // Ten shorts and an int take 24 bytes and staminalevel one more; the 26th byte stays zero
        // and is sent with the rest.
        ByteBuffer buffer = ByteBuffer.allocate(26).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(p.hrrest).putShort(p.hrmax).putShort(p.hrzone0_min).putShort(p.hrzone0_max)
                .putShort(p.hrzone1_min).putShort(p.hrzone1_max).putShort(p.hrzone2_min).putShort(p.hrzone2_max)
                .putShort(p.hrzone3_min).putShort(p.hrzone3_max).putInt(p.recoverysec).put(p.staminalevel);
        return link.send(command(OP_GOGPS_PARAMS, buffer.array()));
    }

    /** Erases the band's stored data. */
    public boolean formatDisk() {
        return link.send(command(OP_FORMAT, new byte[0]));
    }

    // ---- firmware ----

    /** Keeps the image to send; 0 when it was taken, -1 when it is empty or shorter than length. */
    public int setFirmwareParams(byte[] data, int length) {
        // Rejects a missing image and any length outside 1..data.length.
        if (data == null || length <= 0 || length > data.length) {
            return -1;
        }
        // Keeps a copy of the first length bytes, so later changes to data do not reach the
        // command.
        firmware = new byte[length];
        System.arraycopy(data, 0, firmware, 0, length);
        return 0;
    }

    public void setFirmwareUpgradeState(int state) {
        firmwareState = state;
    }

    public boolean isEphemerisDownloadingNow() {
        return false;
    }

    /** Sends a firmware image to the band; 0 when it was sent. */
    public int updatePeripheralFirmware(byte[] data, int length) {
        if (setFirmwareParams(data, length) != 0) {
            return -1;
        }
        post(new Event() {
            public void fire(CommunicatorCallback cb) {
                cb.onUpgradeStarted();
            }
        });
        // The whole image goes in one command, and sent only means it was queued on a ready link.
        // Progress 1.0 and finished are posted right after, behind onUpgradeStarted.
        final boolean sent = link.send(command(OP_FIRMWARE, firmware));
        post(new Event() {
            public void fire(CommunicatorCallback cb) {
                if (sent) {
                    cb.onFirmwareProgress(1.0);
                    cb.onUpgradeFinished();
                } else {
                    cb.onUpgradeFailed();
                }
            }
        });
        return sent ? 0 : -1;
    }

    // ---- commands of the debug pages ----

    /** Sends one raw command with the first length bytes of data. */
    public boolean sendCommand(int op, byte[] data, int length) {
        // Length is clamped between 0 and data.length: length 10 with 4 bytes of data sends 4, and
        // a negative length sends none.
        byte[] payload = new byte[Math.max(0, Math.min(length, data.length))];
        System.arraycopy(data, 0, payload, 0, payload.length);
        return link.send(command(op, payload));
    }

    /** Sends a command without payload; the band acknowledges it when ack is asked for. */
    public boolean sendClingCommand(int op, boolean ack) {
        // Asking for an acknowledgement adds the single payload byte 1.
        return link.send(command(op, ack ? new byte[]{1} : new byte[0]));
    }

    /** Switches the link between a fast (1) and a power-saving (2) connection interval. */
    public boolean sendSimulation(int mode) {
        // Any mode other than 1 selects low power.
        return link.getGatt() != null && link.getGatt().requestConnectionPriority(mode == 1
                ? android.bluetooth.BluetoothGatt.CONNECTION_PRIORITY_HIGH
                : android.bluetooth.BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
    }

    /** Reads the connected band's signal; the found list gets the new value. */
    public boolean readRemoteRssi() {
        // The answer reaches onDeviceFound through the link's RSSI callback.
        return link.getGatt() != null && link.getGatt().readRemoteRssi();
    }

    // ---- sync ----

    /** Asks the band for every minute after the newest one stored (at most the last day). */
    public boolean startStreamingMode_V2() {
        // Starts from the newest stored minute but never more than 86400 s back: with the newest
        // minute two days old, since is now minus one day.
        long since = Math.max(ClingDatabase.getInstance().getLastMinuteStamp(), DateUtil.getCurrentSeconds() - 24 * 3600);
        syncBuffer.clear();
        dayBuffer.clear();
        // streaming is true only when the request was queued; the buffers were cleared first so no
        // earlier partial sync is mixed in.
        streaming = link.send(command(OP_SYNC, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) since).array()));
        if (streaming) {
            AppState.getInstance().streamingProgress = 0;
            post(new Event() {
                public void fire(CommunicatorCallback cb) {
                    cb.onSyncStarted();
                }
            });
        }
        return streaming;
    }

    public void stopStreamingMode_V2() {
        // Only the local state changes; nothing is sent to the band.
        streaming = false;
        post(new Event() {
            public void fire(CommunicatorCallback cb) {
                cb.onStreamingStopped();
            }
        });
    }

    public boolean isStreamingThreadStoped() {
        return !streaming;
    }

    public boolean isGpsTracking() {
        return streaming && GeoUtil.isGoGpsDevice();
    }

    /** Syncs now; the minutes are committed to ClingDatabase when the band says it is done. */
    public boolean commitAllMinData(int retries) {
        return startStreamingMode_V2();
    }

    @Override
    public void onReceived(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        // Reads past the event byte, little-endian; position starts at 1.
        ByteBuffer in = ByteBuffer.wrap(data, 1, data.length - 1).order(ByteOrder.LITTLE_ENDIAN);
        switch (data[0] & 0xff) {
            case EV_DEVICE_INFO:
                onDeviceInfo(in);
                break;
            case EV_MINUTE:
                final MinuteData minute = readMinute(in);
                // Minutes are only buffered here and committed on EV_SYNC_DONE, while screens see
                // each one as it arrives.
                syncBuffer.add(minute);
                post(new Event() {
                    public void fire(CommunicatorCallback cb) {
                        cb.onMinuteDataReceived(minute);
                    }
                });
                break;
            case EV_GPS_POINT:
                // GPS points are saved as they arrive, not buffered with the sync.
                GpsDataDatabase.getInstance().saveUpstreamData(ClingDatabase.getInstance().getWritableDatabase(),
                        readGpsPoint(in), 0f);
                break;
            case EV_GPS_TRACK:
                onGpsTrack(in);
                break;
            case EV_DAY_TOTAL:
                dayBuffer.add(readDayTotal(in));
                break;
            case EV_SYNC_DONE:
                // The count is an unsigned 16-bit number, so the band can announce up to 65535
                // minutes.
                onSyncDone(in.getShort() & 0xffff);
                break;
            case EV_REGISTERED:
                onRegistered();
                break;
            case EV_UNREGISTERED:
                forgetDevice();
                post(new Event() {
                    public void fire(CommunicatorCallback cb) {
                        cb.onDeregisterDone(true, true);
                    }
                });
                break;
            case EV_ERASED:
                post(new Event() {
                    public void fire(CommunicatorCallback cb) {
                        cb.onFactoryReset();
                    }
                });
                break;
            case EV_FIND_PHONE:
                // The earlier ring is stopped first so only one plays.
                stopFindPhoneSound();
                findPhoneSound = android.media.RingtoneManager.getRingtone(this,
                        android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE));
                if (findPhoneSound != null) {
                    findPhoneSound.play();
                }
                break;
            case EV_ACK:
                final FileTransferCallbacks.ClockfaceUpdateCallback faceCb = clockFaceCallback;
                // data[1] is the acknowledged opcode. Only a clock face acknowledgement completes
                // the stored callback, which is cleared first so it completes once.
                if (data.length > 1 && data[1] == OP_CLOCK_FACE && faceCb != null) {
                    clockFaceCallback = null;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            faceCb.onProgress(Double.valueOf(1.0));
                            faceCb.onDownloadSucceeded();
                        }
                    });
                }
                post(new Event() {
                    public void fire(CommunicatorCallback cb) {
                        cb.onCommandFinished();
                    }
                });
                break;
            default:
                Logger.warn(TAG, "unknown event %d", data[0] & 0xff);
        }
    }

    /** battery, model, serial length + serial, version length + version, four clock face slots. */
    private void onDeviceInfo(ByteBuffer in) {
        final PERIPHERAL_DEVICE_INFO_CONTEXT info = new PERIPHERAL_DEVICE_INFO_CONTEXT();
        // Layout: a battery byte; the id, model and version as length-prefixed strings; four clock
        // face slot bytes; then the 32-bit bond time.
        info.batteryLevel = in.get() & 0xff;
        info.clingId = readString(in);
        info.modelNumber = readString(in);
        info.softwareVersion = readString(in);
        info.clkfaceIndex0 = in.get();
        info.clkfaceIndex1 = in.get();
        info.clkfaceIndex2 = in.get();
        info.clkfaceIndex3 = in.get();
        // Masked so a bond time above 2^31 stays positive.
        info.bondEpoch = in.getInt() & 0xffffffffL;
        mRegDeviceInfo = info;
        AppState state = AppState.getInstance();
        state.deviceInfoContext = info;
        state.serialNumber = info.clingId;
        state.firmwareVersion = info.softwareVersion;
        GeoUtil.onClingIdChanged(info.clingId);
        post(new Event() {
            public void fire(CommunicatorCallback cb) {
                cb.onDeviceInfoReceived(info);
                // Below 10 percent also raises onDeviceLowPower: a level of 9 does, 10 does not.
                if (info.batteryLevel < 10) {
                    cb.onDeviceLowPower();
                }
            }
        });
        // 80 means EV_REGISTERED arrived and this is the info requested after it, so the binding
        // completes with this id.
        if (registrationPercent == 80) {
            onRegistrationFinished(info.clingId);
        }
    }

    private static String readString(ByteBuffer in) {
        // The length byte is read unsigned, so a string holds up to 255 bytes.
        byte[] bytes = new byte[in.get() & 0xff];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The band took the user; its info, read again with the bond time, finishes the binding. */
    private void onRegistered() {
        registering = false;
        registrationPercent = 80;
        loadDeviceInfo();
    }

    private void onRegistrationFinished(String clingId) {
        registrationPercent = 100;
        setRegisteredDeviceID(clingId);
        // The server learns the bound band's MAC and id only once the band's own id is known.
        sendMacAddress(AppState.getInstance().deviceAddress, clingId);
        AppState.getInstance().bound = true;
        post(new Event() {
            public void fire(CommunicatorCallback cb) {
                cb.onRegisterDone(true, true);
            }
        });
    }

    /** epoch, walk and run steps, distance, calories x10, heart rate, sleep state, skin temp x10, touch, UV, VOC. */
    private static MinuteData readMinute(ByteBuffer in) {
        MinuteData m = new MinuteData();
        m.dataVersion = "v2.0";
        // The payload is 20 bytes; the epoch is read unsigned.
        m.timeStamp = in.getInt() & 0xffffffffL;
        m.walkSteps = in.getShort();
        m.runSteps = in.getShort();
        m.distance = in.getShort();
        // Tenths: 123 gives 12.3.
        m.calories = in.getShort() / 10.0;
        m.heartRate = in.get() & 0xff;
        m.sleepState = in.get();
        // Sleep states 2 and 3 count the whole minute as sleep.
        m.sleepSeconds = (m.sleepState == 2 || m.sleepState == 3) ? 60 : 0;
        m.skinTemperature = in.getShort() / 10.0;
        m.skinTouch = in.get();
        // A touch byte of 0x80 or more reads as negative and counts as not worn.
        m.isWear = m.skinTouch > 0 ? 1 : 0;
        m.uvIndex = in.get();
        m.voc = in.getShort();
        return m;
    }

    /** track start, second, latitude, longitude, altitude, heart rate, steps, metres so far, kcal. */
    private static PERIPHERAL_GOGPS_UPSTREAMDATA readGpsPoint(ByteBuffer in) {
        PERIPHERAL_GOGPS_UPSTREAMDATA p = new PERIPHERAL_GOGPS_UPSTREAMDATA();
        // The payload is 31 bytes; coordinates are little-endian doubles.
        p.timestamp = in.getInt() & 0xffffffffL;
        p.secondindex = in.getShort() & 0xffff;
        p.latitude = in.getDouble();
        p.longitude = in.getDouble();
        p.altitude = in.getShort();
        p.heartrate = (short) (in.get() & 0xff);
        p.steps = in.getShort();
        // Read unsigned, up to 65535.
        p.distance_km = in.getShort() & 0xffff;
        p.kcal = in.getShort();
        return p;
    }

    /** track start, seconds, metres, kcal, trail type: the track's totals after its points. */
    private void onGpsTrack(ByteBuffer in) {
        PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2 track = new PERIPHERAL_GOGPS_UP_STREAM_TRACK_INFO_V2();
        track.timestamp = in.getInt() & 0xffffffffL;
        track.totalTime = in.getInt();
        track.totalDistance = in.getInt();
        track.totalCal = in.getInt();
        GpsDataDatabase.getInstance().saveTrackInfo(in.get(), track);
        // The GPS listener is told the track is complete, on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gpsListener != null) {
                    gpsListener.onGPSProcess(1f);
                }
            }
        });
    }

    /**
     * begin, walk, run, distance, calories, sleep seconds, average heart rate, skin temp x10, highest UV,
     * over the day the phone holds: its weight and other scale and manual values stay.
     */
    private DaySummary readDayTotal(ByteBuffer in) {
        long begin = in.getInt() & 0xffffffffL;
        // Starts from the stored day with the same begin time, so fields not in the payload keep
        // their values; a new day starts empty.
        DaySummary day = ClingDatabase.getInstance().getDayTotalByStart(begin);
        day = day != null ? day : new DaySummary();
        day.beginTime = begin;
        day.wstepTotal = in.getInt();
        day.rstepTotal = in.getInt();
        // Total steps are walk plus run: 4000 and 1500 give 5500.
        day.stepTotal = day.wstepTotal + day.rstepTotal;
        day.distanceTotal = in.getInt();
        // The band's calories fill both the day total and the sport share.
        day.caloriesTotal = day.caloriesSport = in.getInt();
        day.sleepTotal = in.getInt();
        day.heartRate = in.get() & 0xff;
        day.skinTemperature = in.getShort() / 10f;
        day.uvIndex = in.get();
        day.clingId = AppState.getInstance().serialNumber;
        return day;
    }

    private void onSyncDone(int count) {
        // The database gets a copy so the buffer can be cleared at once.
        final ArrayList<MinuteData> minutes = new ArrayList<MinuteData>(syncBuffer);
        syncBuffer.clear();
        streaming = false;
        // Day totals are saved whether or not the minutes match.
        ClingDatabase.getInstance().saveDayTotals(new ArrayList<DaySummary>(dayBuffer));
        dayBuffer.clear();
        // Minutes are saved only when every announced one arrived: 118 of 120 fails the sync, and
        // those 118 are lost with the cleared buffer.
        final boolean saved = minutes.size() == count && ClingDatabase.getInstance().saveMinuteDataAsync(minutes);
        // Progress and the last sync time are set even when the sync failed.
        AppState.getInstance().streamingProgress = 100;
        AppState.getInstance().lastSyncTime = DateUtil.getCurrentSeconds();
        // Uploads start only after a successful save and only with a network service set on this
        // service.
        if (saved && networkService != null) {
            networkService.doMinuteDatasUpload();
            networkService.doDayTotalDatasUpload();
        }
        post(new Event() {
            public void fire(CommunicatorCallback cb) {
                cb.onProgress(1.0);
                if (saved) {
                    cb.onSyncFinished();
                } else {
                    cb.onSyncFailed();
                }
            }
        });
    }

    // ---- the callbacks screens register ----
    /**
     * Events of the service. The service calls the first method of each group; unless a screen
     * overrides it, that method hands the event on to the other names screens use for it.
     */
    public static abstract class CommunicatorCallback {
        /**
         * Called directly from SetCommCallback, not through post().
         */
        public void onServiceReady() { onServiceConnected(); }
        public void onServiceConnected() { }

        public void onScanStarted() { }
        public void onScanFinished() { onScanStopped(); }
        public void onScanStopped() { }
        public void onTimeout() { }

        /**
         * Fans one connect out to every name the screens listen on, with connecting false in each.
         */
        public void onDeviceConnected() {
            onBleConnected();
            onConnected();
            onConnectionChanged(true, false);
            onConnectionStateChanged(true, false);
            onStateChanged(true, false);
        }
        public void onBleConnected() { }
        public void onConnected() { }
        public void onConnectionChanged(boolean connected, boolean connecting) { }
        public void onConnectionStateChanged(boolean connected, boolean disconnectByRemote) { }
        public void onStateChanged(boolean connected, boolean synchronizing) { }
        public void onStateChanged(int state) { }

        public void onDeviceDisconnected() {
            onBleDisconnected();
            onDisconnected();
            onConnectionChanged(false, false);
            // Disconnects are reported as coming from the remote side, with no reconnect
            // suggested.
            onConnectionStateChanged(false, true);
            onStateChanged(false, false);
            onReconnectStateChanged(true, false);
        }
        public void onBleDisconnected() { }
        public void onDisconnected() { }
        public void onReconnectStateChanged(boolean disconnectByRemote, boolean shouldReconnect) { }

        public void onDeviceInfoReceived(PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo) { onDeviceInfoAvailable(deviceInfo); }
        public void onDeviceInfoAvailable(PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo) { }
        public void onFirmwareVersionAvailable(double version) { }
        public void onDeviceTypeAvailable(int type) { }

        public void onRegistrationStarted() { onPairingStarted(); }
        public void onPairingStarted() { }
        public void onRegisterDone(boolean success, boolean bleSuccess) {
            onEndRegistration(success, bleSuccess);
            onPerformRegistrationEnd();
            // success picks bound and completed, or else failed; bleSuccess does not change the
            // path.
            if (success) {
                onDeviceBound();
                onPairingCompleted();
            } else {
                onPairingFailed();
            }
        }
        public void onEndRegistration(boolean success, boolean bleSuccess) { }
        public void onPerformRegistrationEnd() { }
        public void onDeviceBound() { }
        public void onPairingCompleted() { }
        public void onPairingFailed() { }
        public void onForceUpgradeBeforeReg() { }
        public void onDeregisterDone(boolean success, boolean bleSuccess) {
            onRegistrationDeregFinished();
            onDeviceUnbound();
        }
        public void onRegistrationDeregFinished() { }
        public void onDeviceUnbound() { }

        public void onSyncStarted() { onStreamingStarted(); }
        public void onStreamingStarted() { }
        /** Sync progress from 0 to 1. */
        public void onProgress(double progress) {
            onProgressChanged(progress);
            onProgressUpdate(progress);
            onStreamingProgressUpdate();
            // Screens that take a percent get the fraction times 100 cut to an int: 0.505 gives
            // 50.
            onStreamingSleepProgressChanged((int) (progress * 100));
            onDissectProgress((int) (progress * 100));
        }
        public void onProgressChanged(double progress) { }
        public void onProgressUpdate(double progress) { }
        public void onStreamingProgressUpdate() { }
        public void onStreamingSleepProgressChanged(int percent) { }
        public void onDissectProgress(int percent) { }
        public void onMinuteDataReceived(MinuteData minuteData) {
            onMinuteData(minuteData);
            onMinuteDataAvailable(minuteData);
            onStreamingMinuteData(minuteData);
        }
        public void onMinuteData(MinuteData minuteData) { }
        public void onMinuteDataAvailable(MinuteData minuteData) { }
        public void onStreamingMinuteData(MinuteData minuteData) { }
        public void onSyncFinished() {
            onSyncCompleted();
            onStreamingCommitted();
            onSyncResult(true, true);
            onDataAvailable(true, false);
        }
        public void onSyncCompleted() { }
        public void onStreamingCommitted() { }
        public void onSyncResult(boolean finished, boolean success) { }
        public void onDataAvailable(boolean idsDataAvailable, boolean dynamicDataAvailable) { }
        public void onSyncFailed() {
            onStreamingAbandoned();
            onSyncResult(true, false);
        }
        public void onStreamingAbandoned() { }
        public void onStreamingStopped() { onDynamicDataStateChanged(false, false); }
        public void onDynamicDataStateChanged(boolean dynamicData, boolean firmwareUpgrading) { }

        public void onUpgradeStarted() {
            onFirmwareUpgradeStarted();
            onFirmwareUpgradeState(1);
        }
        public void onFirmwareUpgradeStarted() { }
        public void onFirmwareUpgradeState(int state) { }
        public void onFirmwareProgress(double progress) {
            onFirmwareUpgradeProgress(progress);
            onUpgradeProgress(progress);
            onImageUpgradeProgressChanged(true, true);
            onOTAProgressChanged(true, true);
        }
        public void onFirmwareUpgradeProgress(double progress) { }
        public void onUpgradeProgress(double progress) { }
        public void onImageUpgradeProgressChanged(boolean onProgress, boolean onStatus) { }
        public void onOTAProgressChanged(boolean onProgress, boolean onStatus) { }
        public void onUpgradeFinished() {
            onFirmwareUpgradeComplete();
            onFirmwareUpgradeFinished();
        }
        public void onFirmwareUpgradeComplete() { }
        public void onFirmwareUpgradeFinished() { }
        public void onUpgradeFailed() { onFirmwareUpgradeFailed(0); }
        public void onFirmwareUpgradeFailed(int reason) { }

        /**
         * Every acknowledgement is reported as result 0.
         */
        public void onCommandFinished() { onResult(0); }
        public void onResult(int result) { }
        public void onDeviceRebooted() { onDeviceReset(); }
        public void onDeviceReset() { }
        public void onFactoryReset() {
            onDataErased();
            onDataReset();
        }
        public void onDataErased() { }
        public void onDataReset() { }
        public void onDeviceLowPower() { onBatteryLow(); }
        public void onBatteryLow() { }

        /** Events of the phone's side (network, GPS ephemeris) that the band link never raises. */
        public void onEphemerisUpdated() { }
        public void onHCIErrorRateUpdated(double errorRate) { }
        public void onInternetNotNecessary() { }
        public void onInternetPresenceDesired() { }
        public void onUploadFinished(boolean error, boolean timeOut) { }
    }

    /** The callback under the name some screens use. */
    public static abstract class CommCallback extends CommunicatorCallback {
    }
}
