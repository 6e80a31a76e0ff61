package com.tortavia.cling.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.wxapi.share.WeChatShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/**
 * Sharing a record from its page: the page draws its cloud part into the short and long report
 * images, and the long one goes to the friends' timeline at half size.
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
    public void recordIsSharedToFriendsAsItsLongImage() throws Exception {
        TrailRecordPagerActivity page = session.openRecord(9006);
        page.findViewById(R.id.Scrv_mapdetailpager_CloudPart).setVisibility(View.VISIBLE);   // as the cloud build shows it
        ShadowLooper.idleMainLooper();
        View cloud = page.findViewById(R.id.Llay_mapdetailpager_CloudPart);

        page.findViewById(R.id.Txtv_mapdetailpager_CloudPart_ShareBtn).performClick();
        Activity share = MapTestSession.follow(page);
        ShadowLooper.idleMainLooper();
        share.findViewById(R.id.Rlay_SportDetailShare_SwitchLongLabel).performClick();
        share.findViewById(R.id.Rlay_SportDetailShare_BtmShareFriendBtn).performClick();

        assertEquals(1, WeChatShare.getLastScene());
        Bitmap sent = WeChatShare.getLastImage();
        assertEquals(cloud.getWidth() / 2, sent.getWidth());
        assertTrue(sent.getHeight() > cloud.getHeight() / 4);    // the record's parts but its share button
    }
}
