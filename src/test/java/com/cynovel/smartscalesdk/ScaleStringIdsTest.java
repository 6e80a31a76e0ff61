/*
 * Checks under Robolectric that every field of the scale SDK's R.string holds an id whose resource
 * entry has the field's name. Each must also equal the id of the app R field with that name.
 * Finally one string's text is read.
 */
package com.cynovel.smartscalesdk;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScaleStringIdsTest {
    /** The scale SDK's own R keeps fixed numbers: each must name the app's string of that name. */
    @Test
    public void fixedStringIdsNameTheAppStrings() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Field f : R.string.class.getFields()) {
            assertEquals(f.getName(), res.getResourceEntryName(f.getInt(null)));
            // getField throws NoSuchFieldException, failing the test, when the app R has no field
            // of that name.
            assertEquals(com.tortavia.cling.R.string.class.getField(f.getName()).getInt(null), f.getInt(null));
        }
        assertEquals("Connecting", res.getString(R.string.connecting));
    }
}
