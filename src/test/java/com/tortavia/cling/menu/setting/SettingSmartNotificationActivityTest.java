package com.tortavia.cling.menu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.MainMenuActivity;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingSmartNotificationActivityTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Menu -> settings -> notifications: turning incoming calls off is saved to the server and the band. */
    @Test
    @SuppressWarnings("unchecked")
    public void savesANotificationSwitchToTheServerAndTheBand() throws Exception {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.Layout_Menu_TableSetting).performClick();
        Activity settings = app.follow(menu);
        settings.findViewById(R.id.Rlay_SettingMain_SmartNotification).performClick();
        Activity notification = app.follow(settings);

        notification.findViewById(R.id.SBtn_SettingSmartNotification_CallIn).performClick();

        SignedInApp.await(() -> app.band.kept.containsKey(ClingCommunicatorService.OP_SMART_NOTIFICATION));
        Map<String, Object> push = (Map<String, Object>) app.profile().get("devicepush");
        assertEquals(0, ((Number) push.get("incomingcall")).intValue());
        assertTrue(new String(app.band.kept.get(ClingCommunicatorService.OP_SMART_NOTIFICATION)).toLowerCase().contains("\"incomingcall\":0"));
    }
}
