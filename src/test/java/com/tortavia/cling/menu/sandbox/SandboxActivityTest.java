/*
 * Checks that the sandbox's debug-log page lists the app's own log lines. The test opens the menu,
 * taps the sandbox row, taps the second row of the sandbox list, and follows the page that row
 * starts. It then logs a tagged line and waits until a row of the page's list holds that text.
 */
package com.tortavia.cling.menu.sandbox;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.tortavia.cling.R;
import com.tortavia.cling.menu.MainMenuActivity;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SandboxActivityTest {
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
        // A static switch that tearDown turns off again, so that later tests in the same JVM do
        // not run with it on.
        GeoUtil.debugMode = true;
    }

    @After
    public void tearDown() {
        GeoUtil.debugMode = false;
        app.stop();
    }

    /** Menu -> sandbox -> debug log: the app's log lines show up on the page. */
    @Test
    public void showsTheAppsLogLines() throws Exception {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_TableSandbox));
        final Activity sandbox = app.follow(menu);
        ListView list = (ListView) sandbox.findViewById(R.id.cling_social_xlist_refresh_view);
        // Index 1 is the second row of the sandbox list, the one that opens the log page.
        SignedInApp.tap(list.getChildAt(1));
        SignedInApp.await(() -> org.robolectric.Shadows.shadowOf(sandbox).peekNextStartedActivity() != null);
        Activity log = app.follow(sandbox);

        // The tag is enabled before logging, so the debug line is not dropped on its way to the
        // page.
        LogUtil.enableTag("SandboxTest");
        LogUtil.debug("SandboxTest", "hello from the sandbox test");
        final ListView lines = (ListView) log.findViewById(R.id.cling_social_xlist_refresh_view);
        // The rows are Maps, and String.valueOf of their values joins every value into one string,
        // so the text is found whichever key holds it.
        SignedInApp.await(() -> {
            for (int i = 0; i < lines.getAdapter().getCount(); i++) {
                Object row = lines.getAdapter().getItem(i);
                if (row instanceof Map && String.valueOf(((Map<?, ?>) row).values()).contains("hello from the sandbox test")) {
                    return true;
                }
            }
            return false;
        });
        // More than one row shows that the page lists other log lines besides the test's own.
        assertTrue(lines.getAdapter().getCount() > 1);
        app.close(log);
    }
}
