package com.tortavia.cling.map;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.MainCloudHealthActivity;
import com.tortavia.cling.R;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.database2.TrailRecordDao;
import com.tortavia.clingsdk.model.ActivityRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud home's trail records: the user's trails by month, with the sport tabs and month folding. */
@RunWith(RobolectricTestRunner.class)
public class MyTrailRecordListCloudActivityTest {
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
    public void aTrailOfTodayIsLabelledToday() throws Exception {
        RecyclerView rows = openTrailRecords(9001).findViewById(R.id.Rclv_MyTrailRecordListCloud_Content);
        TextView stamp = waitFor(() -> {
            rows.scrollToPosition(1);   // scrolled to the trail's row, below its month's header
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (row.findViewById(R.id.Rlay_TrailRecordListCloud_UnitContent).isShown()) {
                    return (TextView) row.findViewById(R.id.Txtv_TrailRecordListCloud_UnitContentTimeStamp);
                }
            }
            return null;
        });
        assertTrue(stamp.getText().toString(), stamp.getText().toString().startsWith("Today"));
    }

    @Test
    public void foldingAMonthUnderRunHidesAllItsTrails() throws Exception {
        Activity list = openTrailRecords(9001, 9002);   // a run, then an outdoor walk
        RecyclerView rows = list.findViewById(R.id.Rclv_MyTrailRecordListCloud_Content);
        waitFor(() -> rows.getAdapter().getItemCount() == 3 ? true : null);
        list.findViewById(R.id.Rlay_MyTrailRecordListCloud_HeaderTypeSelect_Run).performClick();
        waitFor(() -> rows.findViewHolderForAdapterPosition(0));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Rlay_TrailRecordListCloud_UnitHeaderMonthSelect).performClick();
        for (int i = 1; i <= 2; i++) {
            rows.scrollToPosition(i);
            int at = i;
            View row = waitFor(() -> rows.findViewHolderForAdapterPosition(at)).itemView;
            assertEquals("row " + i + " height", 0, row.getHeight());
        }
    }

    @Test
    public void opensForAUserWithNoTrailOnThePhone() throws Exception {
        Activity list = openTrailRecords();
        assertTrue(list instanceof MyTrailRecordListCloudActivity);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.Rclv_MyTrailRecordListCloud_Content)).getAdapter().getItemCount());
    }

    /** Synced trails of these types from today, then the cloud home, whose sport time opens the records. */
    private Activity openTrailRecords(int... trailTypes) throws Exception {
        long now = TimeUtils.getCurrentSeconds();
        for (int i = 0; i < trailTypes.length; i++) {
            ActivityRecord trail = new ActivityRecord();   // each a minute after the one before, the last a minute ago
            trail.startTime = Math.max(now - 60 * (trailTypes.length - i), TimeUtils.getDayBegin(now) + i);
            trail.endTime = trail.startTime + 30;
            trail.distance = 100;
            trail.runDistance = 100;
            trail.trailType = trailTypes[i];
            trail.gpsId = 7 + i;
            TrailRecordDao.saveRecord(trail, false);   // stored as a synced trail, as the list's server answers are
        }
        Activity home = session.home(MainCloudHealthActivity.class);
        home.findViewById(R.id.Txtv_MainCloudHealth_SportDataSportTimeDetail).performClick();   // the layout leaves it below the window
        return MapTestSession.follow(home);
    }
}
