/*
 * Checks the notifications NotificationHelper posts and the badge count the app broadcasts.
 * shownOpens sets the helper's target, posts a sale notification with id 1, and returns the intent
 * its content PendingIntent would send. The badge helper reads badge_count from the app's last
 * broadcast. NotificationHelper is a singleton, so a target or notification id set in one call
 * carries into the next.
 */
package co.braremex.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import co.braremex.ServerTestBase;
import co.braremex.ui.activity.MainActivity;
import co.braremex.ui.activity.StorageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class NotificationHelperTest extends ServerTestBase {

    private Intent shownOpens(int target) {
        NotificationHelper.getInstance().setTarget(target);
        NotificationHelper.getInstance().showPostNotification(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "sold", "5", null, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    @Test
    public void postNotificationOpensItsTargetScreenAndRaisesTheBadge() {
        assertEquals(StorageActivity.class.getName(), shownOpens(NotificationHelper.TARGET_STORAGE).getComponent().getClassName());
        Intent main = shownOpens(NotificationHelper.TARGET_MAIN);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Two post notifications were shown in this test, so noti_count reaches 2.
        assertEquals(2, main.getIntExtra("go_tab_extra", 0));
        assertEquals(2, PrefsHelper.getInt("noti_count"));
    }

    private int badge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
    }

    @Test
    public void badgeCountsNewPostsWithNotifications() {
        PrefsHelper.putInt("new_post_count", 3);
        shownOpens(NotificationHelper.TARGET_HISTORY);
        // A new_post_count of 3 plus one notification gives 4; clearing notifications leaves the 3
        // new posts.
        assertEquals(4, badge());
        AppUtils.clearNotificationCount();
        assertEquals(3, badge());
    }

    @Test
    public void anOlderNotificationStillOpensAfterANewerOne() {
        NotificationHelper helper = NotificationHelper.getInstance();
        helper.setTarget(NotificationHelper.TARGET_HISTORY);
        helper.setNotificationId(2);
        helper.showFollowerNotification(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "followed");
        helper.setNotificationId(4);
        helper.showFollowerNotification(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "followed again");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Showing notification 4 must leave the PendingIntent of notification 2 uncancelled.
        assertFalse(shadowOf(shadowOf(manager).getNotification(2).contentIntent).isCanceled());
    }
}
