/*
 * Feeds a follower push to FCMService and checks what the app does with it. It should show
 * notification 2, which opens the history screen, set noti_count to 1 and post one NotiIconEvent,
 * or do nothing at all when the noti_flag pref is false. The test object registers on the EventBus
 * before each test and unregisters after it, so dots only holds events from the current test.
 */
package co.braremex.FCM;

import android.app.NotificationManager;
import android.content.Context;

import co.braremex.ServerTestBase;
import co.braremex.bus.EventBus;
import co.braremex.event.NotiIconEvent;
import co.braremex.tool.PrefsHelper;
import co.braremex.ui.activity.NotiHistoryActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FCMServiceTest extends ServerTestBase {

    /**
     * Collects each NotiIconEvent the bus delivers to this test object while it is registered.
     */
    private final List<NotiIconEvent> dots = new ArrayList<>();
    private ShadowNotificationManager notifications;

    @Subscribe
    public void onNotiIcon(NotiIconEvent event) {
        dots.add(event);
    }

    @Before
    public void setUp() {
        EventBus.register(this);
        // The shadow of the app's notification manager lets the tests read posted notifications by
        // id.
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        // EventBus is reached through static calls, so without unregistering, this instance would
        // keep collecting events posted in later tests.
        EventBus.unregister(this);
    }

    private void push() {
        // Each push creates a fresh service and hands it a message whose only data entry is type
        // follower.
        Robolectric.buildService(FCMService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("type", "follower")));
    }

    @Test
    public void followerPushShowsNotificationTwoOpeningTheHistory() throws Exception {
        push();
        // The notification can be posted only after the looper runs, so the test waits for id 2
        // before it reads the content intent.
        waitFor(() -> notifications.getNotification(2) != null);
        assertEquals(NotiHistoryActivity.class.getName(),
                shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, PrefsHelper.getInt("noti_count"));
        assertEquals(1, dots.size());
    }

    @Test
    public void followerPushShowsNothingWithNotificationsOff() {
        // With the flag off, the checks run straight after the push without running the looper.
        PrefsHelper.putBoolean("noti_flag", false);
        push();
        assertTrue(dots.isEmpty());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
