package com.tortavia.cling.menu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.MainMenuActivity;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.menu.device.DeviceConnectViewPagerActivity;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Settings' number pop-ups: a value turned on the wheel by a finger is kept by OK, dropped by Cancel, and saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingWheelPopupTest {
    private SignedInApp app;

    @After
    public void tearDown() {
        app.stop();
    }

    /** Settings -> General, sync only in set hours: start 2:00 and every 4 hours reach the server; the end time's Cancel keeps 0:00. */
    @Test
    @SuppressWarnings("unchecked")
    public void syncHoursChosenOnTheWheelReachTheServer() throws Exception {
        app = new SignedInApp();
        Activity general = app.openSetting(R.id.Rlay_SettingMain_AppGeneral);
        SignedInApp.tap(general.findViewById(R.id.SBtn_SettingGeneral_APPSyncIntervalSwitch));

        assertEquals("2:00", choose(general, R.id.Txtv_SettingGeneral_APPSyncIntervalBeginTime, R.id.Txtv_DeviceSetting_PopConfirm));
        assertEquals("0:00", choose(general, R.id.Txtv_SettingGeneral_APPSyncIntervalEndTime, R.id.Txtv_DeviceSetting_PopCancel));
        assertEquals("4 hours", choose(general, R.id.Txtv_SettingGeneral_APPSyncIntervalStrideContent, R.id.Txtv_DeviceSetting_PopConfirm));
        SignedInApp.clickNavRight((NavigationBarView) general.findViewById(R.id.NavigationBar_SettingGeneral_navigationbarview));

        SignedInApp.await(() -> app.profile().get("appcfg") != null);
        Map<String, Object> sync = (Map<String, Object>) ((Map<String, Object>) app.profile().get("appcfg")).get("sync");
        assertEquals("02:00", sync.get("btime"));
        assertEquals("00:00", sync.get("etime"));
        assertEquals(4 * 3600, ((Number) sync.get("sp")).intValue());
        assertEquals(1, ((Number) sync.get("enable")).intValue());
    }

    /** Settings -> Timeline bubbles: a walk of 15 min is kept, the run's Cancel keeps 5 min. */
    @Test
    public void bubbleTimesChosenOnTheWheelAreKept() throws Exception {
        app = new SignedInApp();
        Activity bubble = app.openSetting(R.id.Rlay_SettingMain_BubbleSetting);

        assertEquals("15 min", choose(bubble, R.id.Txtv_SettingBubble_BubbleSettingWalkTimeSelection, R.id.Txtv_DeviceSetting_PopConfirm));
        assertEquals("5 min", choose(bubble, R.id.Txtv_SettingBubble_BubbleSettingRunTimeSelection, R.id.Txtv_DeviceSetting_PopCancel));
        SignedInApp.clickNavRight((NavigationBarView) bubble.findViewById(R.id.NBar_SettingBubble_Navigation));

        assertEquals(15, ClingSharedPreferenceUtil.getInstance().getBubbleWalkTime());
        assertEquals(5, ClingSharedPreferenceUtil.getInstance().getBubbleRunTime());
    }

    /** A pace band's Settings -> Advanced -> Stride length: 77 cm walking reaches the server and the band; the run's Cancel keeps 105 cm. */
    @Test
    public void strideChosenOnTheWheelReachesTheServerAndTheBand() throws Exception {
        app = new SignedInApp("PBA1234567");
        Activity advanced = app.openSetting(R.id.Rlay_SettingMain_AdvancedSetting);
        SignedInApp.tap(advanced.findViewById(R.id.Rlay_SettingAdvance_MainPageStride));
        SignedInApp.settle(advanced.findViewById(R.id.Txtv_SettingAdvance_StridePageWalkStrideSelection));

        assertEquals("77cm", choose(advanced, R.id.Txtv_SettingAdvance_StridePageWalkStrideSelection, R.id.Txtv_DeviceSetting_PopConfirm));
        assertEquals("105cm", choose(advanced, R.id.Txtv_SettingAdvance_StridePageRunStrideSelection, R.id.Txtv_DeviceSetting_PopCancel));
        SignedInApp.clickNavRight((NavigationBarView) advanced.findViewById(R.id.Nbar_SettingAdvance_Navigation));

        SignedInApp.await(() -> app.band.kept.containsKey(ClingCommunicatorService.OP_PROFILE)
                && new String(app.band.kept.get(ClingCommunicatorService.OP_PROFILE)).contains("\"stride\":77"));
        assertEquals(77, ((Number) app.profile().get("stridelength")).intValue());
        assertEquals(105, ((Number) app.profile().get("runlength")).intValue());
    }

    /** A pace band's Settings -> Advanced -> Steps: a sensitivity chosen on the wheel reaches the server's band settings and the band. */
    @Test
    @SuppressWarnings("unchecked")
    public void stepSensitivityChosenOnTheWheelReachesTheBand() throws Exception {
        app = new SignedInApp("PBA1234567");
        Activity advanced = app.openSetting(R.id.Rlay_SettingMain_AdvancedSetting);
        SignedInApp.tap(advanced.findViewById(R.id.Rlay_SettingAdvance_MainPageStep));
        SignedInApp.settle(advanced.findViewById(R.id.Txtv_SettingAdvance_StepPageSensitivitySelection));

        assertEquals("High", choose(advanced, R.id.Txtv_SettingAdvance_StepPageSensitivitySelection, R.id.Txtv_DeviceSetting_PopConfirm));
        SignedInApp.clickNavRight((NavigationBarView) advanced.findViewById(R.id.Nbar_SettingAdvance_Navigation));

        SignedInApp.await(() -> app.band.kept.containsKey(ClingCommunicatorService.OP_DEVICE_CONFIG)
                && new String(app.band.kept.get(ClingCommunicatorService.OP_DEVICE_CONFIG)).contains("\"nStepSensitivity\":2"));
        assertEquals(2, ((Number) ((Map<String, Object>) app.profile().get("device_cfg")).get("nStepSensitivity")).intValue());
    }

    /** Menu -> Band settings: shown for a Go GPS watch, where it opens the watch's page (a band's menu leaves it out). */
    @Test
    public void bandSettingsRowOpensAGoGpsWatchsPage() throws Exception {
        app = new SignedInApp("GBA1234567");
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_TableBraceletSetting));

        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(DeviceConnectViewPagerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsFromeMainMenu", false));
    }

    /** Taps the value, turns the pop-up's wheel on by two items with a finger, taps OK or Cancel: returns the value shown then. */
    private static String choose(Activity page, int value, int button) {
        SignedInApp.tap(page.findViewById(value));
        Dialog popup = ShadowDialog.getLatestDialog();
        View wheel = popup.findViewById(R.id.Wheel_DeviceSetting_NumChoose);
        SignedInApp.dragUp(wheel); // seen, reached and turned
        TextView pressed = popup.findViewById(button);
        assertEquals(button == R.id.Txtv_DeviceSetting_PopConfirm ? "OK" : "Cancel", pressed.getText().toString()); // read, then tapped
        SignedInApp.tap(pressed);
        assertTrue(!popup.isShowing());
        return ((TextView) page.findViewById(value)).getText().toString();
    }
}
