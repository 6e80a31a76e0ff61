/*
 * Stores one 80 bpm minute at the start of today and opens the today-analysis page. It then clears
 * the page's content layout and builds a heart card into it. It collects the leading time of each
 * text row that reads like "H:MM label" and checks that only the first of the three rows counts a
 * minute. The session opened before each test is closed after it.
 */
package com.tortavia.cling.charts;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.MinuteData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** The heart card's rows count the day's minutes whose heart rate lies in the range each row's title shows. */
@RunWith(RobolectricTestRunner.class)
public class TodayAnalysisHeartTest {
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
    public void aMinuteAt80BpmCountsAsLightActivity() {
        MinuteData minute = new MinuteData();   // a resting minute at 80 bpm: light activity (75~100 bpm)
        minute.timeStamp = TimeUtils.todayStart();
        minute.heartRate = 80;
        // Saved before the activity is built, so the page and the card find the minute already in
        // the store.
        ClingDatabase.getInstance().saveMinuteDataList(new ArrayList<>(Collections.singletonList(minute)), false);
        TodayAnalysisActivity page = Robolectric.buildActivity(TodayAnalysisActivity.class).setup().get();

        ViewGroup content = page.findViewById(R.id.today_analysis_content_layout);
        content.removeAllViews();   // the page's own temperature card

        // The card is built straight into the emptied layout, so the only rows left to count are
        // its own; its second argument is passed as null.
        new TodayAnalysisHeart(page, null);
        ArrayList<String> times = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // The pattern keeps rows such as "0:01 light": digits, a colon, two digits, a space,
            // then any text; split(" ")[0] then leaves "0:01".
            if (content.getChildAt(i) instanceof TextView && ((TextView) content.getChildAt(i)).getText().toString().matches("\\d+:\\d\\d .*")) {
                times.add(((TextView) content.getChildAt(i)).getText().toString().split(" ")[0]);
            }
        }
        // The one minute reads 0:01 in the first row and the other two rows read 0:00, in the
        // order the card adds them.
        assertEquals("[0:01, 0:00, 0:00]", times.toString());
    }
}
