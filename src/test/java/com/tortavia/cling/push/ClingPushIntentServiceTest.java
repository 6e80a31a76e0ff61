/*
 * Runs the push intent service once per message, with the JSON passed in the "body" extra and
 * ClingApp as the application, then checks the side effects: the item kept in PushMessageStore,
 * the broadcast sent and the notification posted. A body that is not JSON must post no
 * notification.
 */
package com.tortavia.cling.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tortavia.cling.util.ClingApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A push message reaches the app: it is kept, announced and shown as a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClingApp.class)
public class ClingPushIntentServiceTest {

    private void push(String body) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClingPushIntentService.class).putExtra("body", body);
        // handleIntent runs the service's work on the calling thread, so every effect is in place
        // when push returns.
        Robolectric.buildIntentService(ClingPushIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void keepsAnnouncesAndShowsANotificationMessage() {
        assertFalse(PushMessageStore.getInstance().hasActiveItem(5));
        // The custom field is a JSON string inside the JSON and so is escaped twice; its data id 5
        // is the key hasActiveItem is asked about.
        push("{\"msg_id\":\"m1\",\"display_type\":\"notification\",\"body\":{\"title\":\"Cling\","
                + "\"text\":\"Walk 30 minutes today\",\"custom\":\"{\\\"type\\\":1,\\\"data\\\":{\\\"id\\\":5}}\",\"builder_id\":0}}");

        assertTrue(PushMessageStore.getInstance().hasActiveItem(5));
        boolean announced = false;
        // Every broadcast sent is scanned, because the one looked for need not be the last.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            announced |= "com.tortavia.cling.push.ClingPushUtil.ACTION_PUSH_SERVICE_MSG_GOT".equals(sent.getAction());
        }
        assertTrue(announced);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // The notification's text is read from its extras, where the builder puts the content
        // text.
        assertEquals("Walk 30 minutes today", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void dropsAMessageThatIsNoJson() {
        push("not json");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
