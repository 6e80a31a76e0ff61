/*
 * Checks that clicking a weekday child flips only its own bit of the mask and fires the listener
 * once per click.
 */
package com.tortavia.cling.baseview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderSelectWeekdayViewTest {

    @Test
    public void aClickTogglesItsDayBitAndKeepsTheOthers() {
        ReminderSelectWeekdayView view = new ReminderSelectWeekdayView(RuntimeEnvironment.getApplication());
        int[] clicks = {0};
        view.setWeekdayCtrlOnClickListener(new ReminderSelectWeekdayView.OnWeekdayClickListener() {
            @Override public void onWeekdayClick() { clicks[0]++; }
        });
        view.setSelectedWeekdays(0x80 | 0x01);
        view.getChildAt(2).performClick();
        view.getChildAt(0).performClick();
        // Child 2 sets bit 0x04 and child 0 clears bit 0x01, so 0x81 becomes 0x85 and then 0x84,
        // while 0x80 stays set throughout.
        assertEquals(0x80 | 0x04, view.getWeekdayMask());
        assertEquals(2, clicks[0]);
    }
}
