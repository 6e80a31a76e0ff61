/*
 * Two share-screen tests. The first gives the health report a day of data, follows its share icon
 * into SportDetailShareActivity, keeps the avatar bitmap that the screen shares through AppState,
 * recreates the screen and draws its whole window. After finishing and destroying the screen it
 * expects that bitmap to be recycled and the AppState field to be cleared. The second clears both
 * AppState bitmaps first, then opens the screen from a trail report, clicks its label switch and
 * share buttons, and only needs it to reach destroyed.
 */
package com.tortavia.cling.map;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.menu.SignedInApp;
import com.tortavia.cling.menu.healthanalysis.dailyhealth.HealthReportActivity;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The health report's share icon opens the share screen with the report's images; turned, the
 * screen still draws them, and left, it lets them go. Brought back without them, it
 * shares nothing and still closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SportDetailShareActivityTest {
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
    public void turnedShareScreenStillDrawsItsImages() throws Exception {
        // Goals, plus a day total dated at yesterday's day start (today's start minus 86400
        // seconds), give the report something to share.
        session.setDailyGoals();
        session.addDayTotal(TimeUtils.getDayStart(TimeUtils.getNowSeconds()) - 86400, 5000, 1000);
        HealthReportActivity report = Robolectric.buildActivity(HealthReportActivity.class).setup().get();
        NavigationBarView bar = report.findViewById(R.id.health_report_nbv);
        SignedInApp.tap(bar.getNavRightImageView());   // the report's share icon
        Intent next = waitFor(() -> shadowOf(report).getNextStartedActivity());
        ActivityController<SportDetailShareActivity> share = Robolectric.buildActivity(SportDetailShareActivity.class, next).setup();
        // Read after setup but before recreate, so this is the same object the first instance was
        // given; the assertion after destroy checks that exact bitmap.
        Bitmap shortImage = AppState.getInstance().avatarBitmap;
        share.recreate();   // the phone turned
        View root = share.get().getWindow().getDecorView();
        // Drawing the full decor view onto a window-sized ARGB bitmap makes every view draw; a
        // view still holding a recycled bitmap would make the drawing fail here.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Finishing before the lifecycle calls makes the screen's teardown a real leave, not a
        // turn like the recreate above.
        share.get().finish();
        share.pause().stop().destroy();
        assertTrue(shortImage.isRecycled());
        assertNull(AppState.getInstance().avatarBitmap);
    }

    @Test
    public void shareScreenWithoutImagesSharesNothingAndCloses() {
        // With both images null the screen must still open, react to clicks and close.
        AppState.getInstance().avatarBitmap = null;   // as after the app's process was ended behind the screen
        AppState.getInstance().backgroundBitmap = null;
        Intent again = new Intent(RuntimeEnvironment.getApplication(), SportDetailShareActivity.class).putExtra("fromTrailReport", true);
        ActivityController<SportDetailShareActivity> share = Robolectric.buildActivity(SportDetailShareActivity.class, again).setup();
        // Switching the label runs the screen's image choice with no images present.
        share.get().findViewById(R.id.Rlay_SportDetailShare_SwitchLongLabel).performClick();
        share.get().findViewById(R.id.Rlay_SportDetailShare_BtmShareFriendBtn).performClick();   // shares nothing
        share.get().finish();
        share.pause().stop().destroy();
        // The test gets this far only if no click and no lifecycle call threw.
        assertTrue(share.get().isDestroyed());
    }
}
