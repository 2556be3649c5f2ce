/*
 * Checks how the push service turns a received message into a notification, and what tapping that
 * notification opens. Each test builds and creates the service once, feeds it RemoteMessages made
 * from a Bundle, and reads every notification posted so far from the NotificationManager shadow.
 */
package kr.co.calnevik.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import kr.co.calnevik.mobile.Activity.MainActivity;
import kr.co.calnevik.mobile.Service.FirebaseMessagingServiceV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final FirebaseMessagingServiceV2 service = Robolectric.buildService(FirebaseMessagingServiceV2.class).create().get();

    /**
     * Arguments alternate key and value, so an odd count runs past the array; "from" is always
     * set.
     */
    private List<Notification> receive(String... pairs) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/all");
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
        return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void aMessageBecomesANotificationWhoseTapOpensThePushedLink() {
        String pushed = "https://www.storefront.example/event/7";
        Notification notification = receive("title", "이벤트", "msg", "쿠폰이 도착했습니다", "passUrl", pushed).get(0);
        assertEquals(service.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("이벤트", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("쿠폰이 도착했습니다", notification.extras.getString(Notification.EXTRA_TEXT));

        // The saved intent must name MainActivity, and launching the activity with it must load
        // the pushed link in its WebView.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(pushed, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void anEmptyLinkIsNoneAndBodyOrIncompleteMessagesPostNothing() {
        Notification plain = receive("title", "t", "msg", "m", "passUrl", "").get(0);
        assertNull(shadowOf(plain.contentIntent).getSavedIntent().getStringExtra("passUrl"));
        // The list is cumulative, so a size still at 1 after each call means none of these three
        // messages posted anything beyond the first.
        assertEquals(1, receive("body", "b", "title", "t", "msg", "m").size());
        assertEquals(1, receive("title", "t").size());
        assertEquals(1, receive().size());
    }
}
