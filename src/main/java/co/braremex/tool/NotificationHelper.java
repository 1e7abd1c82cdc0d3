/*
 * Builds and posts custom-layout notifications through one shared instance. Callers set routing
 * state first: setTarget picks the activity a tap opens. For follower notifications,
 * setNotificationId and setBadgeEnabled pick the id and whether the unread count grows. Each show
 * method rebuilds the shared PendingIntent from the current target, fills a RemoteViews layout,
 * posts it, may vibrate, and updates the notification count.
 */
package co.braremex.tool;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import co.braremex.R;
import co.braremex.app.BridgeApplication;
import co.braremex.ui.activity.MainActivity;
import co.braremex.ui.activity.NotiHistoryActivity;
import co.braremex.ui.activity.StorageActivity;

public class NotificationHelper {

    /**
     * Read once when the class loads, so the application instance must already exist when this
     * class is first used.
     */
    private static final BridgeApplication app = BridgeApplication.getInstance();

    private NotificationManager notificationManager;

    private static NotificationHelper instance = null;

    public static int TARGET_HISTORY = 0;
    public static int TARGET_MAIN = 1;
    public static int TARGET_STORAGE = 2;

    private PendingIntent pendingIntent;

    /**
     * Starts at 0, which equals TARGET_HISTORY, until setTarget is called.
     */
    private int target;

    private int notificationId;

    private boolean badgeEnabled;

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    private NotificationHelper() {
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showPostNotification(Bitmap profileBitmap, String content, String coin, Bitmap postBitmap, int notiId) {
        RemoteViews expandedNotiView = new RemoteViews(app.getPackageName(), R.layout.noti_purchase);

        buildPendingIntent();

        // The builder keeps this RemoteViews object, so the text and image changes made below
        // still appear in the built notification.
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(app)
                .setSmallIcon(R.drawable.ic_brdgfn_noti)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContent(expandedNotiView);

        expandedNotiView.setTextViewText(R.id.content_txt, content);
        // An empty coin value hides the whole coin row instead of showing blank text.
        if (StringUtils.isEmpty(coin)) {
            expandedNotiView.setViewVisibility(R.id.coin_layout, View.GONE);
        } else {
            expandedNotiView.setTextViewText(R.id.coin_txt, coin);
        }
        expandedNotiView.setImageViewBitmap(R.id.profile_img, profileBitmap);
        if (postBitmap != null) {
            expandedNotiView.setImageViewBitmap(R.id.post_img, postBitmap);
        } else {
            expandedNotiView.setViewVisibility(R.id.post_img, View.GONE);
        }
        notificationManager.notify(notiId, notiBuilder.build());

        // Vibration needs the vibration_flag preference, which defaults to off. It is skipped for
        // id 6 even when the preference is on.
        if (PrefsHelper.getBooleanOrDefault("vibration_flag", false)) {
            if (notiId != 6) {
                AppUtils.vibrate();
            }
        }

        // Post notifications always raise the count; follower notifications raise it only when
        // badgeEnabled is set.
        AppUtils.incrementNotificationCount();
    }

    public void showFollowerNotification(Bitmap profileBitmap, String content) {
        RemoteViews expandedNotiView = new RemoteViews(app.getPackageName(), R.layout.noti_follower);

        buildPendingIntent();

        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(app)
                .setSmallIcon(R.drawable.ic_brdgfn_noti)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContent(expandedNotiView);

        expandedNotiView.setTextViewText(R.id.content_txt, content);
        expandedNotiView.setImageViewBitmap(R.id.profile_img, profileBitmap);
        expandedNotiView.setTextViewText(R.id.time_txt, AppUtils.getCurrentTime());
        // Uses the notificationId field, not a parameter, so setNotificationId must be called
        // first; without it the id is 0.
        notificationManager.notify(notificationId, notiBuilder.build());

        if (PrefsHelper.getBooleanOrDefault("vibration_flag", false)) {
            if (notificationId != 6) {
                AppUtils.vibrate();
            }
        }

        if (badgeEnabled) {
            AppUtils.incrementNotificationCount();
        }
    }

    public void cancelAll() {
        // Only ids 1 to 6 are cancelled; notifications posted under any other id stay visible.
        notificationManager.cancel(1);
        notificationManager.cancel(2);
        notificationManager.cancel(3);
        notificationManager.cancel(4);
        notificationManager.cancel(5);
        notificationManager.cancel(6);
    }

    public void setTarget(int target) {
        this.target = target;
    }

    private void buildPendingIntent() {
        Intent notiIntent;

        if (target == TARGET_HISTORY) {
            notiIntent = new Intent(app, NotiHistoryActivity.class);
        } else if (target == TARGET_MAIN) {
            notiIntent = new Intent(app, MainActivity.class);
            // Opens MainActivity in a fresh task with go_tab_extra set to 2. Any target value
            // other than the three constants falls back to a plain MainActivity intent with no
            // extra.
            notiIntent.putExtra("go_tab_extra", 2);
            notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (target == TARGET_STORAGE) {
            notiIntent = new Intent(app, StorageActivity.class);
        } else {
            notiIntent = new Intent(app, MainActivity.class);
        }
        // The request code is always 0, so notifications with the same target share one
        // PendingIntent. FLAG_UPDATE_CURRENT keeps it valid for the notifications already shown.
        pendingIntent = PendingIntent.getActivity(app, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setBadgeEnabled(boolean badgeEnabled) {
        this.badgeEnabled = badgeEnabled;
    }
}
