package com.tortavia.clingsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GeoUtilTest {

    /** The bound band is process state: later tests must not inherit it. */
    @After
    public void tearDown() {
        GeoUtil.onClingIdChanged(null);
    }

    /** Server maps carry numbers as numbers or text; a missing or unreadable number reads as 0. */
    @Test
    public void readsNumbersFromNumbersAndText() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("a", 12.0);
        map.put("b", " 34 ");
        map.put("c", "x");
        assertEquals(12, GeoUtil.getInt(map, "a"));
        assertEquals(34L, GeoUtil.getLong(map, "b"));
        assertEquals(0, GeoUtil.getInt(map, "c"));
        assertEquals(0, GeoUtil.getInt(map, "missing"));
        assertEquals(null, GeoUtil.getString(map, "missing"));
    }

    /** The serial number's first letter is the band's kind, its second the model. */
    @Test
    public void deviceKindAndModelComeFromTheSerialNumber() {
        GeoUtil.onClingIdChanged("pm1234");
        assertTrue(GeoUtil.isPaceDevice());
        assertTrue(GeoUtil.isModelM());
        assertFalse(GeoUtil.isOemDevice());
        GeoUtil.onClingIdChanged("Z91234");
        assertTrue(GeoUtil.isOemDevice());
    }
}
