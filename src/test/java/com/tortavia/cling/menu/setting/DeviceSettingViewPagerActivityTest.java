/*
 * Drives the device settings pages from the settings menu and checks that each change reaches the
 * fake server's profile, the band, or both. Each test builds its own SignedInApp, because the
 * clock-face test needs one made with a device id, while tearDown stops whichever app was built. A
 * change is made by tapping switches, wheels and dialog buttons, and is saved with a page button
 * or the navigation bar's right action. The test then waits until the band's kept map holds the op
 * the change sends, and reads the profile or the raw bytes the band received.
 */
package com.tortavia.cling.menu.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.WheelView;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingViewPagerActivityTest {
    private SignedInApp app;

    @After
    public void tearDown() {
        app.stop();
    }

    /** Menu -> settings -> device settings -> screen page: wrist flip turned off is saved to the server and the band. */
    @Test
    @SuppressWarnings("unchecked")
    public void savesAScreenSettingToTheServerAndTheBand() throws Exception {
        app = new SignedInApp();
        // openSetting is given the settings-main row id and returns the page that row opens.
        final Activity device = app.openSetting(R.id.Rlay_SettingMain_DeviceSetting);

        SignedInApp.tap(device.findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemScreen));
        assertEquals("Turn the screen on", ((TextView) device.findViewById(R.id.Txtv_DeviceSetting_ScreenPage_TurnOnModeTitle)).getText().toString());
        assertEquals("Turn the screen off", ((TextView) device.findViewById(R.id.Txtv_DeviceSetting_ScreenPage_TurnOffModeTitle)).getText().toString());
        // isShown is false when the view or any of its parents is hidden.
        assertFalse(device.findViewById(R.id.Txtv_DeviceSetting_ScreenPage_PressHoldTimeNum).isShown()); // its row is hidden
        // One tap flips the wrist-flip switch; the asserts below expect the saved value to be 0,
        // so it starts out on.
        SignedInApp.tap(device.findViewById(R.id.SBtn_DeviceSetting_ScreenPage_FlipWrist));
        SignedInApp.tap(device.findViewById(R.id.Txtv_DeviceSetting_ScreenPage_Save));

        // The band's write is what this waits for; by then the server profile has to hold the same
        // value.
        SignedInApp.await(() -> app.band.kept.containsKey(ClingCommunicatorService.OP_DEVICE_CONFIG));
        Map<String, Object> cfg = (Map<String, Object>) app.profile().get("device_cfg");
        assertEquals(0, ((Number) cfg.get("bActFlipWristEn")).intValue());
        // The band receives the config as bytes of JSON text, and the bytes are decoded with the
        // default charset before the key and value are searched for.
        String sent = new String(app.band.kept.get(ClingCommunicatorService.OP_DEVICE_CONFIG));
        assertTrue(sent, sent.contains("\"bActFlipWristEn\":0"));
    }

    /** Menu -> settings -> device settings -> screen page: back, Discard in the unsaved-changes dialog, then back leaves the screen. */
    @Test
    public void backLeavesAfterChangesAreDiscarded() throws Exception {
        app = new SignedInApp();
        final Activity device = app.openSetting(R.id.Rlay_SettingMain_DeviceSetting);
        NavigationBarView bar = device.findViewById(R.id.Nbar_DeviceSetting_Navigationbar);
        SignedInApp.tap(device.findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemScreen));
        SignedInApp.tap(device.findViewById(R.id.SBtn_DeviceSetting_ScreenPage_FlipWrist));

        // Child 0 of the navigation bar is taken as its back control; with an unsaved change, the
        // first back opens the warning dialog instead of leaving.
        SignedInApp.tap(bar.getChildAt(0));
        SignedInApp.tap(ShadowAlertDialog.getLatestDialog().findViewById(R.id.Txtv_UnsaveWarningPop_Discard));
        // After Discard there is no pending change, so this second back finishes the activity.
        SignedInApp.tap(bar.getChildAt(0));
        assertTrue(device.isFinishing());
    }

    /** Menu -> settings -> device settings -> sleep: a sensitivity turned on the wheel is dropped by Cancel, kept by OK and saved to the server and the band. */
    @Test
    @SuppressWarnings("unchecked")
    public void savesASleepSensitivityChosenInItsPopup() throws Exception {
        app = new SignedInApp();
        final Activity device = app.openSetting(R.id.Rlay_SettingMain_DeviceSetting);
        SignedInApp.tap(device.findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemSleep));
        TextView sensitivity = device.findViewById(R.id.Txtv_DeviceSetting_SleepPage_SleepMonitorSensitivityNum);
        assertEquals("Medium", sensitivity.getText().toString());

        SignedInApp.tap(sensitivity);
        Dialog pop = ShadowAlertDialog.getLatestDialog();
        // The drag in this first popup is only there to be thrown away by Cancel, so the label
        // must still read Medium after it.
        SignedInApp.dragUp(pop.findViewById(R.id.Wheel_DeviceSetting_NumChoose));
        assertEquals("Cancel", ((TextView) pop.findViewById(R.id.Txtv_DeviceSetting_PopCancel)).getText().toString());
        SignedInApp.tap(pop.findViewById(R.id.Txtv_DeviceSetting_PopCancel));
        assertEquals("Medium", sensitivity.getText().toString());

        SignedInApp.tap(sensitivity);
        pop = ShadowAlertDialog.getLatestDialog();
        WheelView wheel = pop.findViewById(R.id.Wheel_DeviceSetting_NumChoose);
        SignedInApp.dragUp(wheel);
        final int chosen = wheel.getCurrentItem();
        // The drag has to move the wheel off index 1, or the save below could not show that the
        // chosen value was kept.
        assertTrue(chosen != 1);
        assertEquals("OK", ((TextView) pop.findViewById(R.id.Txtv_DeviceSetting_PopConfirm)).getText().toString());
        SignedInApp.tap(pop.findViewById(R.id.Txtv_DeviceSetting_PopConfirm));
        // The label is the array entry at the wheel index; for example, an index of 2 would show
        // the third entry.
        assertEquals(device.getResources().getStringArray(R.array.StringArray_SettingDeviceSetting_SleepSensitivity)[chosen], sensitivity.getText().toString());
        SignedInApp.tap(device.findViewById(R.id.Txtv_DeviceSetting_SleepPage_Save));

        SignedInApp.await(() -> app.band.kept.containsKey(ClingCommunicatorService.OP_DEVICE_CONFIG));
        // The server keeps the wheel index itself, not its label.
        assertEquals(chosen, ((Number) ((Map<String, Object>) app.profile().get("device_cfg")).get("nSleepSensitivity")).intValue());
        String sent = new String(app.band.kept.get(ClingCommunicatorService.OP_DEVICE_CONFIG));
        assertTrue(sent, sent.contains("\"nSleepSensitivity\":" + chosen));
    }

    /** Menu -> settings -> device settings -> display mode: landscape, chosen by a tap, is saved to the server. */
    @Test
    @SuppressWarnings("unchecked")
    public void savesTheDisplayModeChosenByATap() throws Exception {
        app = new SignedInApp();
        final Activity device = app.openSetting(R.id.Rlay_SettingMain_DeviceSetting);

        SignedInApp.tap(device.findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemDeviceDisplayMode));
        SignedInApp.tap(device.findViewById(R.id.Rlay_DeviceSetting_DeviceDisplayModePageLandscapeMode));
        // The landscape check mark has to show as soon as the row is tapped, before anything is
        // saved.
        assertTrue(device.findViewById(R.id.Txtv_DeviceSetting_DeviceDisplayModePageLandscapeModeSelect).isShown());
        SignedInApp.clickNavRight((NavigationBarView) device.findViewById(R.id.Nbar_DeviceSetting_Navigationbar));

        // pace_cfg may be absent until the save arrives, so it is checked for null before its
        // screen value is read; a value of 1 is the landscape choice.
        SignedInApp.await(() -> app.profile().get("pace_cfg") != null
                && ((Number) ((Map<String, Object>) app.profile().get("pace_cfg")).get("screen")).intValue() == 1);
    }

    /** A GPS watch's device settings -> clock faces: the third face of the server's list goes to slot 2 of the band, the page's progress to 100%. */
    @Test
    public void sendsAClockFaceFromTheServerToTheBand() throws Exception {
        // The id given to this constructor makes the app a GPS watch's, which shows the clock-face
        // row.
        app = new SignedInApp("GBA1234567");
        final Activity device = app.openSetting(R.id.Rlay_SettingMain_DeviceSetting);
        SignedInApp.tap(device.findViewById(R.id.Rlay_DeviceSetting_MainPage_ItemClockFace));

        final RecyclerView faces = (RecyclerView) device.findViewById(R.id.Rclv_DeviceSetting_ClockFacePage_ClockFaceList);
        // The list is filled from the server after the page opens, so this waits until position 2,
        // the third face, has a view holder.
        SignedInApp.await(() -> faces.findViewHolderForAdapterPosition(2) != null);
        // The download count has to read as digits followed by " times".
        assertTrue(((TextView) faces.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.Txtv_ClockFaceUnit_ClockFaceDownLoadNum)).getText().toString().matches("\\d+ times"));
        SignedInApp.tap(faces.findViewHolderForAdapterPosition(2).itemView);
        Dialog slots = ShadowAlertDialog.getLatestDialog();
        assertEquals("Cancel", ((TextView) slots.findViewById(R.id.Txtv_pop_2selection_Left)).getText().toString());
        assertEquals("OK", ((TextView) slots.findViewById(R.id.Txtv_pop_2selection_Right)).getText().toString());
        SignedInApp.tap(slots.findViewById(R.id.Txtv_pop_2selection_Second));
        // Second picks the second slot and Right is OK; the band keeps the slots zero-based, so
        // the face lands under key 1.
        SignedInApp.tap(slots.findViewById(R.id.Txtv_pop_2selection_Right));

        SignedInApp.await(() -> app.band.clockFaces.containsKey(1));
        // The band has to hold the same bytes as the server's file for the third face.
        assertArrayEquals(app.server.store.file("face3.bin"), app.band.clockFaces.get(1));
        TextView progress = device.findViewById(R.id.Text_Clock_Face_Update_Percentage);
        SignedInApp.await(() -> "100%".equals(progress.getText().toString()));
    }
}
