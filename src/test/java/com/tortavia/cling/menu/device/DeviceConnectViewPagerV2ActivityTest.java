package com.tortavia.cling.menu.device;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.ListView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingViewPager;
import com.tortavia.cling.menu.MainMenuActivity;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.devices.BandRadio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnectViewPagerV2ActivityTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
        app.comm.unbindDevice();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Menu -> band -> Bluetooth search -> band -> the found band: it is registered and saved as bound. */
    @Test
    public void pairsTheBandFoundByTheScan() throws Exception {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.Layout_Menu_Top).performClick();
        Activity choose = app.follow(menu);
        choose.findViewById(R.id.choose_bind_bluetooth).performClick();
        Activity pairing = app.follow(choose);
        pairing.findViewById(R.id.Layout_connectclingmainpagenew_ConnectClingBand).performClick();
        pairing.findViewById(R.id.Rlay_ConnectBand_SelectionClingbandUV).performClick();
        pairing.findViewById(R.id.Btn_BindDevicePreProcess_Next).performClick();
        pairing.findViewById(R.id.Btn_BindDeviceLightupScreenOrGetBlueToothId_Next).performClick();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BandRadio.advertise(app.band, adapter);
        final ListView found = pairing.findViewById(R.id.Lstv_BindDeviceShowDeviceListAndSelect_IdandSignalList);
        SignedInApp.await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        final ClingViewPager pages = pairing.findViewById(R.id.Vpger_DeviceConnectViewPagerV2_BindPager);
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pages.getCurrentItem()); // connecting: no success before the band answers
        BandRadio.join(app.band, adapter);
        Thread.sleep(1000); // the band's answers take air time: the screen's progress thread sees them first
        SignedInApp.await(() -> pages.getCurrentItem() == 5);
        assertEquals(app.user, app.band.registeredUser);
        assertEquals(app.band.serial, ClingSharedPreferenceUtil.getInstance().getClingId());
    }
}
