package com.tortavia.cling.map;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tortavia.cling.R;
import com.tortavia.cling.wxapi.share.WeChatShare;
import com.tortavia.clingsdk.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Sharing a sport record: the long report image goes to the friends' timeline at half size. */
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
    public void longImageIsSharedToFriends() {
        Bitmap shortImage = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Bitmap longImage = Bitmap.createBitmap(120, 400, Bitmap.Config.ARGB_8888);
        longImage.eraseColor(Color.RED);
        AppState.getInstance().avatarBitmap = shortImage;       // what the report page captured
        AppState.getInstance().backgroundBitmap = longImage;

        SportDetailShareActivity page = Robolectric.buildActivity(SportDetailShareActivity.class).setup().get();
        page.findViewById(R.id.Rlay_SportDetailShare_SwitchLongLabel).performClick();
        page.findViewById(R.id.Rlay_SportDetailShare_BtmShareFriendBtn).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, WeChatShare.getLastScene());
        assertEquals(60, WeChatShare.getLastImage().getWidth());
        assertEquals(200, WeChatShare.getLastImage().getHeight());
        assertEquals(Color.RED, WeChatShare.getLastImage().getPixel(30, 100));
    }
}
