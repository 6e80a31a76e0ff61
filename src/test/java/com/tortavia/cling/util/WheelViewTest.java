/*
 * Checks how WheelView chooses its current item from a three-item ArrayWheelAdapter. A plain wheel
 * keeps its last valid index when asked for one past the end, and a cyclic wheel wraps indexes at
 * both ends.
 */
package com.tortavia.cling.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private final WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());

    @Test
    public void aPlainWheelIgnoresAnItemOutOfRange() {
        wheel.setAdapter(new ArrayWheelAdapter(new String[]{"a", "b", "c"}));
        wheel.setCurrentItem(1);
        // Index 3 is one past the last of three items, so the wheel stays on index 1, "b".
        wheel.setCurrentItem(3);
        assertEquals("b", wheel.getCurrentItemValue());
    }

    @Test
    public void aCyclicWheelWrapsAround() {
        wheel.setAdapter(new ArrayWheelAdapter(new String[]{"a", "b", "c"}));
        wheel.setCyclic(true);
        // -1 wraps to the last index, 2, which is "c"; 4 wraps to 4 mod 3 = 1.
        wheel.setCurrentItem(-1);
        assertEquals("c", wheel.getCurrentItemValue());
        wheel.setCurrentItem(4);
        assertEquals(1, wheel.getCurrentItem());
    }
}
