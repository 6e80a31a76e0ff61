package com.tortavia.cling.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tortavia.cling.MainActivityTest;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.WheelView;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Menu -> settings -> sleep reminder: a bedtime set through the picker's OK and the times are saved in the user's profile on the server, and the profile then goes to the band; on Repeat, the wheel offers the bedtime leads the phone keeps, and the longest, confirmed by its OK, is kept. */
@RunWith(RobolectricTestRunner.class)
public class SleepReminderActivityTest {
    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void sleepTimesReachServerAndBand() throws Exception {
        UserProfile2.PaceConfig sleep = AppState.getInstance().getCachedUserInfo().paceConfig;
        sleep.sleepHourBegin = 22;
        sleep.sleepMinBegin = 30;
        sleep.sleepHourEnd = 6;
        sleep.sleepMinEnd = 45;
        app.band.kept.remove(ClingCommunicatorService.OP_PROFILE);

        Activity screen = app.openSetting(R.id.Rlay_SettingMain_SleepReminder);
        NavigationBarView bar = screen.findViewById(R.id.Navbar_sleepreminder_nav);
        assertTrue(MainActivityTest.showsText(bar, "Save"));
        assertTrue(MainActivityTest.showsText(screen.getWindow().getDecorView(), screen.getString(R.string.Txtv_sleepreminder_SleeptimeTitle)));
        SignedInApp.tap(screen.findViewById(R.id.Switch_sleepreminder_DisableAlarm));   // the reminder on
        SignedInApp.tap(screen.findViewById(R.id.Pbar_sleepreminder_sleeptime_Progressbar));   // bedtime: its picker
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TimePicker) picker.findViewById(R.id.timePicker_sleepreminder_settimeValue)).setHour(23);
        SignedInApp.tap(MapTestSession.find(picker, screen.getString(R.string.String_OK), true));
        SignedInApp.tap(((ViewGroup) bar.getChildAt(bar.getChildCount() - 2)).getChildAt(0));   // Save

        SignedInApp.await(() -> app.band.kept.containsKey(ClingCommunicatorService.OP_PROFILE));
        Map<?, ?> kept = (Map<?, ?>) app.profile().get("pace_cfg");
        assertEquals(23, ((Number) kept.get("sleep_hour_b")).intValue());
        assertEquals(45, ((Number) kept.get("sleep_min_e")).intValue());
        SignedInApp.tap(screen.findViewById(R.id.RLayout_sleepreminder_ClockAlarm));   // Repeat: its page, with its own Save
        Activity repeat = app.follow(screen);
        NavigationBarView repeatBar = repeat.findViewById(R.id.NarBar_sleepreminderweekday_nav);
        assertTrue(MainActivityTest.showsText(repeatBar, "Save"));
        assertTrue(MainActivityTest.showsText(repeat.getWindow().getDecorView(), screen.getString(R.string.Txtv_sleepreminder_SleeptimeLeadTitle)));
        // Monday, then the bedtime lead picked on its wheel and confirmed by OK: Save keeps it
        SignedInApp.tap(MapTestSession.find(repeat.findViewById(R.id.view_sleepreminderweekday_setWeekdays), "Mon", true));
        SignedInApp.tap(repeat.findViewById(R.id.txtv_sleepreminderweekday_setBedTime_value));
        View lead = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        WheelView wheel = lead.findViewById(R.id.Wheel_sleepreminderweekday_leadtime_set);
        wheel.setCurrentItem(wheel.getAdapter().size() - 1);    // the longest lead offered
        SignedInApp.tap(MapTestSession.find(lead, screen.getString(R.string.String_OK), true));
        SignedInApp.clickNavRight(repeatBar);
        assertEquals(30, ClingSharedPreferenceUtil.getInstance().getSleepLeadBedtime());
    }

    /** The bedtime's picker open, a tap on the wake-up circle leaves the picker the bedtime's: its OK sets the bedtime, and the wake-up time stays. */
    @Test
    public void openPickerKeepsItsTarget() throws Exception {
        UserProfile2.PaceConfig sleep = AppState.getInstance().getCachedUserInfo().paceConfig;
        sleep.sleepHourBegin = 22;
        sleep.sleepMinBegin = 30;
        sleep.sleepHourEnd = 6;
        sleep.sleepMinEnd = 45;

        Activity screen = app.openSetting(R.id.Rlay_SettingMain_SleepReminder);
        SignedInApp.tap(screen.findViewById(R.id.Switch_sleepreminder_DisableAlarm));   // the reminder on
        SignedInApp.tap(screen.findViewById(R.id.Pbar_sleepreminder_sleeptime_Progressbar));   // bedtime: its picker
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TimePicker) picker.findViewById(R.id.timePicker_sleepreminder_settimeValue)).setHour(23);
        SignedInApp.tap(screen.findViewById(R.id.Pbar_sleepreminder_wakeuptime_Progressbar));
        SignedInApp.tap(MapTestSession.find(picker, screen.getString(R.string.String_OK), true));

        assertEquals("23:30", ((TextView) screen.findViewById(R.id.txtv_sleepreminder_sleeptime_value)).getText().toString());
        assertEquals("06:45", ((TextView) screen.findViewById(R.id.txtv_sleepreminder_wakeuptime_value)).getText().toString());
    }
}
