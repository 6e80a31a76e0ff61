/*
 * Checks that LogUtil.debug sends a broadcast with action GeoUtil.ACTION_LOG only for an enabled
 * tag while logging as a whole is switched on. The broadcast carries the formatted text and the
 * INFO level.
 */
package com.tortavia.clingsdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.ClingSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /** Lines of an enabled tag reach the debug log screen only while the log writer is on. */
    @Test
    public void debugLinesAreBroadcastWhileTheLogIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        ClingSdk.init(app, null, null);
        LogUtil.enableTag("T");
        // enableTag(boolean) switches logging as a whole, apart from enabling one tag, so the
        // "off" line is dropped.
        LogUtil.enableTag(false);
        LogUtil.debug("T", "off");
        LogUtil.enableTag(true);
        LogUtil.debug("T", "n=%d", 5);
        // A tag that was never enabled is dropped even while logging is on.
        LogUtil.debug("other", "not enabled");

        List<Intent> lines = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (GeoUtil.ACTION_LOG.equals(intent.getAction())) {
                lines.add(intent);
            }
        }
        assertEquals(1, lines.size());
        assertEquals("n=5", lines.get(0).getStringExtra("log"));
        assertEquals(Log.INFO, lines.get(0).getIntExtra("level", 0));
        // Logging is switched off at the end so the static switch does not carry into other tests.
        LogUtil.enableTag(false);
    }
}
