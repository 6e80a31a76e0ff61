/*
 * Opens the timeline calendar inside a signed-in MapTestSession and works its month picker, a
 * PopupWindow raised from the title, through dismissal by key and a second opening. The session is
 * made before the test and closed after it.
 */
package com.tortavia.cling.menu.timeline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The month calendar's title opens the month picker; closed with Back, the title opens it again. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineMainActivityTest {
    private MapTestSession session;

    @Before
    public void signIn() throws Exception {
        session = new MapTestSession();
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void monthPickerClosedWithBackOpensAgain() throws Exception {
        TimeLineMainActivity calendar = Robolectric.buildActivity(TimeLineMainActivity.class).setup().get();
        View title = calendar.findViewById(R.id.Text_Timeline_YearMonthTitle);
        // The tap is repeated inside the wait until a popup is recorded, because taps made before
        // the month loads raise nothing.
        PopupWindow picker = MapTestSession.waitFor(() -> {   // the title opens the picker once the month has loaded
            SignedInApp.tap(title);
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        });
        assertTrue(picker.isShowing());
        View window = picker.getContentView().getRootView();
        // Both the down and the up event go to the popup's root view, since a key press is the
        // pair and not a single event.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs what the key handling queued on the main looper before isShowing is read.
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());
        // The title must be enabled again, or the tap below would be ignored.
        assertTrue(title.isEnabled());
        SignedInApp.tap(title);
        PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A different window object shows the picker was built anew, not the dismissed one
        // reported a second time.
        assertNotSame(picker, again);
        assertTrue(again.isShowing());
    }
}
