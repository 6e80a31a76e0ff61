/*
 * Opens the sport-apps setting, taps the first sync row, and checks that the server stores a
 * device whose mac is the linked band's address without colons. It then checks that the detail
 * screen started afterwards shows a barcode image holding a bitmap.
 */
package com.tortavia.cling.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.SignedInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Sport info sync (menu -> settings -> sport apps): with her band linked, Ann picks the messenger sync and gets the band's code to scan. */
@RunWith(RobolectricTestRunner.class)
public class SportInfoSyncActivityTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void showsTheCodeOfTheLinkedBand() throws Exception {
        Activity sync = app.openSetting(R.id.Rlay_SettingMain_AppsMutual);
        ListView list = sync.findViewById(R.id.Lstv_SportInfoSync_SyncList);
        SignedInApp.tap(list.getChildAt(0));
        // The tap makes the app register the band with the server; wait until the first device
        // entry exists.
        SignedInApp.await(() -> !app.server.store.list("social.wechatdevices").isEmpty());
        Map<String, Object> device = app.server.store.list("social.wechatdevices").get(0);
        // The stored mac drops the colons: an address such as "AA:BB:CC:DD:EE:FF" must arrive as
        // "AABBCCDDEEFF".
        assertEquals(app.band.address.replace(":", ""), device.get("mac"));
        // The detail screen starts only after the server answers, so wait for it before following.
        SignedInApp.await(() -> org.robolectric.Shadows.shadowOf(sync).peekNextStartedActivity() != null);
        Activity detail = app.follow(sync);
        ImageView code = detail.findViewById(R.id.Imgv_SportInfoSyncDetail_WechatMacUrl_Barcode);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertNotNull(((BitmapDrawable) code.getDrawable()).getBitmap());
    }
}
