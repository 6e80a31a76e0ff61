/*
 * Parses advertising records: keeps the complete local name and gives no name when a field's
 * length runs past the record.
 */
package com.tortavia.runmoresdk.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingDataParserTest {

    @Test
    public void keepsTheLocalNameAndSkipsOtherFields() {
        // Flags field (length 2, type 0x01) is skipped, then length 5, type 0x09 gives the four
        // bytes "Gym1"; the trailing zeros must not change it.
        byte[] record = {2, 0x01, 0x06, 5, 0x09, 'G', 'y', 'm', '1', 0, 0};
        assertEquals("Gym1", AdvertisingDataParser.parse(record).getName());
    }

    @Test
    public void stopsAtAFieldLongerThanTheRecord() {
        // Length 9 claims eight more bytes but only three follow, so no name is read.
        byte[] record = {9, 0x09, 'G', 'y'};
        assertNull(AdvertisingDataParser.parse(record).getName());
    }
}
