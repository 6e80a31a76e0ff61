package com.tortavia.cling.menu.healthanalysis;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.model.MinuteData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Home -> menu -> charts -> UV: the highest and lowest UV index of today's minutes, not of the day before. */
@RunWith(RobolectricTestRunner.class)
public class TodayUVInfoActivityTest {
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
    public void showsTodaysHighestAndLowest() throws Exception {
        long today = TimeUtils.getDayStart(TimeUtils.getNowSeconds()), now = TimeUtils.getNowSeconds();
        ArrayList<MinuteData> minutes = new ArrayList<>();
        for (int m = 0; m < 24 * 60; m += 30) minutes.add(minute(today - 86400 + m * 60L, m / 120));   // yesterday 0 to 11
        minutes.add(minute(today, 2));   // today so far: 2 to 7
        minutes.add(minute((today + now) / 2, 4));
        minutes.add(minute(now, 7));
        ClingDatabase.getInstance().saveMinuteDataSync(minutes);

        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Imgv_Main2_NavtoMenu));
        Activity menu = MapTestSession.follow(home);
        SignedInApp.tap(menu.findViewById(R.id.Layout_Menu_TableChart));
        Activity charts = MapTestSession.follow(menu);
        SignedInApp.tap(MapTestSession.find(charts.getWindow().getDecorView(), charts.getString(R.string.Text_todayhealthinfomain_uvHint), true));
        Activity uv = MapTestSession.follow(charts);

        assertEquals("7", ((TextView) uv.findViewById(R.id.Txtv_TodayUVInfo_UVHighestUVNum)).getText().toString());
        assertEquals("2", ((TextView) uv.findViewById(R.id.Txtv_TodayUVInfo_UVLowestUVNum)).getText().toString());
    }

    private static MinuteData minute(long time, int uv) {
        MinuteData minute = new MinuteData();
        minute.timeStamp = time;
        minute.uvIndex = uv;
        return minute;
    }
}
