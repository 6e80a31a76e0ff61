package com.tortavia.cling.menu.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.MainActivity;
import com.tortavia.cling.MainActivityTest;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.HealthScoreCalculator;
import com.tortavia.devices.BandRadio;
import com.tortavia.devices.ClingBand;
import com.tortavia.devices.HeartRateBelt;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** Runs in a JVM of its own (pom): the band test first, on a phone that has never had a device. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceConnectViewPagerV2ActivityTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp("BBA1234567", false);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * A new user: home -> menu -> band -> Bluetooth search -> band -> the found band: it is registered,
     * the server keeps it, and back home its synced minutes and day total fill the store and the tiles
     * (calories too) over the day's weighing the phone held, reach the server, whose bubbles the timeline shows, and the UV page shows the band's UV.
     */
    @Test
    public void pairsTheBandFromTheHomeMenuAndSyncsIt() throws Exception {
        Activity pairing = openPairingFromHome();
        assertTrue(!MainActivityTest.showsText(pairing.getWindow().getDecorView(), pairing.getString(R.string.Text_connectclingmainpagenew_BuyCling))); // this page wires no shop word
        DaySummary held = new DaySummary();   // today's weighing, on the phone before the band's day
        held.beginTime = TimeUtils.getDayBegin();
        held.weight = 72.4;
        ClingDatabase.getInstance().saveDayTotals(new ArrayList<>(Collections.singletonList(held)));
        final ClingViewPager pages = pairing.findViewById(R.id.Vpger_DeviceConnectViewPagerV2_BindPager);
        tap(pages, R.id.Layout_connectclingmainpagenew_ConnectClingBand);
        tap(pages, R.id.Rlay_ConnectBand_SelectionClingbandUV);
        tap(pages, R.id.Btn_BindDevicePreProcess_Next);
        tap(pages, R.id.Btn_BindDeviceLightupScreenOrGetBlueToothId_Next);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BandRadio.advertise(app.band, adapter);
        pickTheFoundDevice(pages);
        assertEquals(4, pages.getCurrentItem()); // connecting: no success before the band answers
        BandRadio.link(app.band, adapter);
        SignedInApp.await(() -> pages.getCurrentItem() == 5 && app.profile().get("cling_id") != null);
        assertEquals(app.user, app.band.registeredUser);
        assertEquals(app.band.serial, ClingSharedPreferenceUtil.getInstance().getClingId());
        assertEquals(app.band.serial, app.profile().get("cling_id"));
        assertEquals(app.band.address.replace(":", ""), app.profile().get("mac"));

        tap(pages, R.id.Btn_BindDeviceConnectSuccess_Next);
        final Activity newHome = app.follow(pairing);
        SignedInApp.await(() -> today() != null && MainActivityTest.showsText(newHome.findViewById(R.id.Rlay_Main2_HealthPanel),
                "Resting heart rate " + today().heartRate + " bpm") && MainActivityTest.showsText(newHome.findViewById(R.id.Rlay_Main2_HealthPanel), "72.4 kg"));
        long last = ClingDatabase.getInstance().getLastMinuteStamp();
        assertTrue(last > 0);
        assertEquals(String.valueOf((int) HealthScoreCalculator.getCalorieScore(null, (float) today().caloriesTotal)), ((TextView) newHome
                .findViewById(R.id.TableItem_Cling_Health_Item_calories).findViewById(R.id.Txtv_Main2_Healthitemnumerator)).getText().toString());
        SignedInApp.await(() -> app.server.store.list("data.minutes").size() == ClingDatabase.getInstance().countMinutesBetween(0, last)
                && app.server.store.list("data.days").size() == ClingDatabase.getInstance().getDayTotalsBetween(0, last).size());
        assertTrue(app.server.store.list("data.days").stream().anyMatch(d -> ((Number) d.get("caloriesTotal")).doubleValue() == today().caloriesTotal));

        SignedInApp.tap(newHome.findViewById(R.id.Imgv_Main2_NavtoMenu));
        Activity menu = app.follow(newHome);
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_TableChart));
        Activity charts = app.follow(menu);
        SignedInApp.tap(MapTestSession.find(charts.getWindow().getDecorView(), charts.getString(R.string.Text_todayhealthinfomain_uvHint), true));
        Activity uv = app.follow(charts);
        assertTrue(ClingDatabase.getInstance().getMaxUv(last - 86400, last) > 0); // the band's daylight
        assertEquals(ClingDatabase.getInstance().getMaxUv(TimeUtils.getDayBegin() - 1, last), today().uvIndex);
        assertEquals(String.valueOf(today().uvIndex), ((TextView) uv.findViewById(R.id.Txtv_TodayUVInfo_CurrentUVNum)).getText().toString());

        SignedInApp.resume(menu); // back on the menu
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_TableTimeline));
        final Activity timeline = app.follow(menu);
        long night = Math.max(TimeUtils.getMonthStart(last), Math.max(ClingDatabase.getInstance().getFirstMinuteStamp(), TimeUtils.getDayStart(last) - 3600)); // the band's last night, from its first minute given
        ((GridView) timeline.findViewById(R.id.Grid_NewTimelineMain_DaysInOneMonth)).performItemClick(null, TimeUtils.getDayOfMonth(last) - 1, 0);
        String slept = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(night * 1000));
        if (last >= night + 540) // a sleep bubble is 10 minutes or longer: 00:00-00:08 on the 1st the month has none yet
            SignedInApp.await(() -> MainActivityTest.showsText(timeline.getWindow().getDecorView(), slept));
    }

    /** A new user: home -> menu -> band -> Bluetooth search -> heart-rate tile: the Polar belt found by the scan pairs when it advertises again, and the server keeps it. */
    @Test
    public void pairsTheHeartRateBelt() throws Exception {
        HeartRateBelt belt = new HeartRateBelt("A0:11:22:33:44:55", "Polar H7 3A9F");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Activity pairing = openPairingFromHome();
        final ClingViewPager pages = pairing.findViewById(R.id.Vpger_DeviceConnectViewPagerV2_BindPager);
        tap(pages, R.id.Rlay_connectclingmainpagenew_ConnectHRM);
        tap(pages, R.id.Btn_BindDevicePreProcess_Next);
        tap(pages, R.id.Btn_BindDeviceLightupScreenOrGetBlueToothId_Next);

        BandRadio.advertise(belt, adapter);
        pickTheFoundDevice(pages);
        Thread.sleep(1000); // the belt advertises again a moment later
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        BandRadio.advertise(belt, adapter);
        SignedInApp.await(() -> !Shadows.shadowOf(adapter.getRemoteDevice(belt.address)).getBluetoothGatts().isEmpty());
        BandRadio.link(belt, adapter);
        SignedInApp.await(() -> pages.getCurrentItem() == 5 && belt.address.equals(app.profile().get("heart_mac")));
    }

    /** A new user: home -> menu -> band -> Bluetooth search -> Go watch -> GoGPS: the watch found by the scan is registered and the server keeps it. */
    @Test
    public void pairsTheWatchGoGps() throws Exception {
        GeoUtil.setDeviceResType(GeoUtil.RES_BAND); // the kind a new process starts with; the belt test left its own
        ClingBand watch = new ClingBand("C0:11:22:33:44:66", "GBA7654321");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Activity pairing = openPairingFromHome();
        final ClingViewPager pages = pairing.findViewById(R.id.Vpger_DeviceConnectViewPagerV2_BindPager);
        tap(pages, R.id.Rlay_connectclingmainpagenew_ConnectClingGo);
        tap(pages, R.id.Rlay_ConnectGo_SelectionClingGoGPS);
        tap(pages, R.id.Btn_BindDeviceLightupScreenOrGetBlueToothId_Next);

        BandRadio.advertise(watch, adapter);
        pickTheFoundDevice(pages);
        BandRadio.link(watch, adapter);
        SignedInApp.await(() -> pages.getCurrentItem() == 5 && watch.serial.equals(app.profile().get("cling_id")));
        assertTrue(GeoUtil.isClingWatchGoGps());
    }

    private Activity openPairingFromHome() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedInApp.tap(home.findViewById(R.id.Imgv_Main2_NavtoMenu));
        Activity menu = app.follow(home);
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_Top));
        Activity choose = app.follow(menu);
        SignedInApp.tap(choose.findViewById(R.id.choose_bind_bluetooth));
        return app.follow(choose);
    }

    /** Taps a control of the pager's current page once the page has slid in, as the phone's frames slide it. */
    private static void tap(ClingViewPager pages, int id) throws Exception {
        SignedInApp.settle(pages.findViewById(id));
        SignedInApp.tap(pages.findViewById(id));
    }

    /** Taps the one device that the scan found in the list page. */
    private static void pickTheFoundDevice(ClingViewPager pages) throws Exception {
        final ListView found = pages.findViewById(R.id.Lstv_BindDeviceShowDeviceListAndSelect_IdandSignalList);
        SignedInApp.await(() -> found.getChildCount() == 1);
        tap(pages, R.id.Text_connectclingpage04new_ID);
    }

    private static DaySummary today() {
        return ClingDatabase.getInstance().getDayTotalByStart(TimeUtils.getDayBegin());
    }
}
