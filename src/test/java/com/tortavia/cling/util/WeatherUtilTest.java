/*
 * Checks that a forecast fetched from a local server is kept in AppState and then written to a
 * simulated band. setUp points the settings at the server and starts the network service. It then
 * binds the communicator service and brings the band up through scan, advertise, connect and link,
 * in that order, before storing the communicator in AppState. The test forces a fetch and polls
 * for five days. It then asks for a normal refresh and compares the bytes the band kept for the
 * weather opcode with the first forecast day.
 */
package com.tortavia.cling.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.devices.BandRadio;
import com.tortavia.devices.ClingBand;
import com.tortavia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** Weather on the home screen: the forecast for the phone's place comes from the server and reaches the band. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClingApp.class)
public class WeatherUtilTest {
    private StubServer server;
    private ClingBand band;
    private ClingCommunicatorService comm;
    private ClingNetWorkService network;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which is then written into the settings.
        server = StubServer.start(0);
        // the base URL is static: a previous test in this JVM may have left another stand-in's there
        com.tortavia.clingsdk.network.ClingNetWorkService.mServerBaseUrl = "";
        AppState.getInstance().resetInstance();
        Application app = RuntimeEnvironment.getApplication();
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        settings.setServerAddr("http://127.0.0.1");
        settings.setServerPort(String.valueOf(server.getPort()));
        settings.setServerConfigDone(true);
        network = Robolectric.setupService(ClingNetWorkService.class);
        // The image cache sends its requests through the same network service as the rest of the
        // test.
        ImageCacheManager.getInstance().networkRequester = new ClingApiRequests(network);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        band = new ClingBand("C0:11:22:33:44:77", "CBA7654322");
        // The communicator service is reached through the binder returned by onBind.
        comm = ((ClingCommunicatorService.CommunicatorBinder)
                Robolectric.buildService(ClingCommunicatorService.class).create().get().onBind(new Intent())).getService();
        // The scan starts before the band advertises, so the service can see the band, and the
        // connect is requested before the band is linked.
        comm.scanLeDevice(10000);
        BandRadio.advertise(band, adapter);
        comm.connectBleDevice(band.address);
        BandRadio.link(band, adapter);
        // Stored in AppState so that the weather code can reach the connected band.
        AppState.getInstance().communicatorService = comm;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theForecastIsFetchedAndSentToTheBand() throws Exception {
        // Forces a fetch for the coordinates given, whether or not a forecast is already kept.
        WeatherUtil.forceGetWeatherInfo(13.4, 52.5, network, comm);
        ArrayList<PERIPHERAL_WEATHER_DATA> list = null;
        // Up to 50 rounds of a 100 ms sleep followed by running the main looper, until AppState
        // holds at least five forecast days.
        for (int i = 0; i < 50 && (list == null || list.size() < 5); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            list = AppState.getInstance().weatherList;
        }
        assertNotNull("no forecast arrived", list);
        assertEquals(5, list.size());
        // Today is taken in UTC. Calendar months count from 0, so the first forecast day's month
        // must equal MONTH + 1.
        Calendar today = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        assertEquals(today.get(Calendar.DAY_OF_MONTH), list.get(0).day);
        assertEquals(today.get(Calendar.MONTH) + 1, list.get(0).month);
        for (PERIPHERAL_WEATHER_DATA day : list) {
            assertTrue(day.temperature_low <= day.temperature_high);
        }

        // the home screen's refresh: today's forecast is there, so it goes to the band as it is
        band.kept.clear();
        // Passes false and the same coordinates; the looper is run once so that the write can
        // reach the band.
        WeatherUtil.getWeatherInfo(13.4, 52.5, false, network, comm);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The band keeps the last bytes it received for each opcode.
        byte[] sent = band.kept.get(ClingCommunicatorService.OP_WEATHER);
        assertNotNull("the band got no weather", sent);
        // Five days of five bytes each, in the order month, day, type, high and low, which the
        // checks below verify for the first day.
        assertEquals(5 * 5, sent.length);
        assertEquals(list.get(0).month, sent[0]);
        assertEquals(list.get(0).day, sent[1]);
        assertEquals(list.get(0).type, sent[2]);
        // Temperatures are compared after a cast to byte, because that is how they travel in the
        // record.
        assertEquals((byte) list.get(0).temperature_high, sent[3]);
        assertEquals((byte) list.get(0).temperature_low, sent[4]);
    }
}
