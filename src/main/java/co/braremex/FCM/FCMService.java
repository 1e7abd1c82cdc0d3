/*
 * Turns incoming Firebase data messages into local notifications and app state changes.
 * onMessageReceived branches on the "type" data key and checks the global "noti_flag" preference,
 * plus a per-type flag where one applies; all of these default to true. It builds a localized
 * message from the "account" value and hands off to one of three show methods. Those configure the
 * shared NotificationHelper singleton and start an AsyncTask that downloads the images off the
 * main thread, makes the sender image round and shows the notification. Each type uses its own
 * fixed notification id, from 1 to 6.
 */
package co.braremex.FCM;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import co.braremex.R;
import co.braremex.app.BridgeApplication;
import co.braremex.bus.EventBus;
import co.braremex.event.LogoutEvent;
import co.braremex.event.NotiIconEvent;
import co.braremex.tool.AppUtils;
import co.braremex.tool.NotificationHelper;
import co.braremex.tool.PrefsHelper;
import co.braremex.ui.tools.ImageUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class FCMService extends FirebaseMessagingService {

	private static final String logTag = FCMService.class.getSimpleName();

	/**
	 * Used to resolve localized notification strings.
	 */
	private final BridgeApplication application = BridgeApplication.getInstance();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        AppUtils.logDebug(logTag, "From: " + from);
        AppUtils.logDebug(logTag, "Data: " + message.getData());

        if (message.getNotification() != null) {
        	AppUtils.logDebug(logTag, "Notification Message Body: " + message.getNotification().getBody());
        }

        Map<String, String> data = message.getData();

        // Skips all handling when the message carries no data map.
        if (data != null) {
        	String type = data.get("type");

        	if ("purchase_post".equals(type)) {
        		// Posted before the preference check, so it fires even when purchase notifications
        		// are turned off.
        		EventBus.post(new LogoutEvent());

				if (PrefsHelper.getBooleanOrDefault("noti_flag", true) && PrefsHelper.getBooleanOrDefault("noti_purchase_flag", true)) {
					String account = data.get("account");
					// If post_type is neither "image" nor "video", msg stays empty and the
					// notification is still shown with empty text.
					String msg = "";

					if ("image".equals(data.get("post_type"))) {
						msg = application.getString(R.string.notification_post_img_purchase, account);
					} else if ("video".equals(data.get("post_type"))) {
						msg = application.getString(R.string.notification_post_video_purchase, account);
					}

					// Only purchase notifications pass a coin value; the others pass an empty
					// string.
					showPostNotification(data.get("image"), msg, data.get("coin"), data.get("post_icon"), 1);
				}
			} else if ("follower".equals(type)) {
        		if (PrefsHelper.getBooleanOrDefault("noti_flag", true) && PrefsHelper.getBooleanOrDefault("noti_follower_flag", true)) {
					String account = data.get("account");
					String msg = application.getString(R.string.notification_follower, account);

					showNotification(data.get("image"), msg);
				}
			} else if ("cancel_purchased_post".equals(type)) {
        		if (PrefsHelper.getBooleanOrDefault("noti_flag", true)) {
					// Boolean.parseBoolean gives false for null or any text other than "true" in
					// any case, so a missing writer key selects the buyer message.
					showCancelNotification(Boolean.parseBoolean(data.get("writer")), data.get("image"));
				}
			} else if ("follower_new_post".equals(type)) {
				// UI 갱신
				AppUtils.incrementNewPostCount();
				// No notification is shown for this type, and no preference flag is checked.
				PrefsHelper.putBoolean("is_home_refresh_pending", true);
			} else if ("comment".equals(type)) {
        		if (PrefsHelper.getBooleanOrDefault("noti_flag", true) && PrefsHelper.getBooleanOrDefault("noti_comments_flag", true)) {
					String account = data.get("account");
					String msg = application.getString(R.string.notification_comment, account);

					showPostNotification(data.get("image"), msg, "", data.get("post_icon"), 4);
				}
			} else if ("like".equals(type)) {
        		if (PrefsHelper.getBooleanOrDefault("noti_flag", true) && PrefsHelper.getBooleanOrDefault("noti_like_flag", true)) {
					String account = data.get("account");
					String msg = application.getString(R.string.like_msg, account);

					showPostNotification(data.get("image"), msg, "", data.get("post_icon"), 5);
				}
			} else if ("favorite_new_post".equals(type)) {
        		// Reuses the like preference flag rather than a flag of its own.
        		if (PrefsHelper.getBooleanOrDefault("noti_flag", true) && PrefsHelper.getBooleanOrDefault("noti_like_flag", true)) {
					String account = data.get("account");
					String msg = application.getString(R.string.favorite_msg, account);

					showPostNotification(data.get("image"), msg, "", null, 6);
				}
			}
		}
    }

    private void showPostNotification(String imageUrl, String message, String coin, String postIcon, int notificationId) {
    	// The post icon is expanded to a full URL here, so the background task opens it as given.
    	postIcon = AppUtils.getFullImageUrl(postIcon);

		// The id travels as a string because the task takes only strings; for example, 4 becomes
		// "4" and is parsed back to 4 before display.
		new DetailAsyncTask().execute(new String[] {imageUrl, message, coin, postIcon, notificationId + ""});
		EventBus.post(new NotiIconEvent(true));
	}
    
	private void showNotification(String imageUrl, String message) {
		final NotificationHelper helper = NotificationHelper.getInstance();

		// Configures the shared singleton before the background task shows the notification.
		helper.setTarget(NotificationHelper.TARGET_HISTORY);
		helper.setNotificationId(2);
		helper.setBadgeEnabled(true);

		final String[] params = new String[] {imageUrl, message};

		new CommonAsyncTask().execute(params);
		EventBus.post(new NotiIconEvent(true));
    }

    /**
     * The writer flag chooses between the seller and buyer cancellation text.
     */
    private void showCancelNotification(boolean isWriter, String imageUrl) {
    	String message;

    	if (isWriter) {
    		message = application.getString(R.string.notification_cancel_purchase_sell);
		}  else {
    		message = application.getString(R.string.notification_cancel_purchase_buy);
		}

		final String[] params = new String[] {imageUrl, message};

    	final NotificationHelper helper = NotificationHelper.getInstance();

    	helper.setTarget(NotificationHelper.TARGET_MAIN);
    	helper.setNotificationId(3);
    	// Unlike the other types, no badge is set and no NotiIconEvent is posted.
    	helper.setBadgeEnabled(false);

		new CommonAsyncTask().execute(params);
	}

    /**
     * Expects a String[] of sender image path, message, coin, full post icon URL and notification
     * id, in that order.
     */
    private class DetailAsyncTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			// The cast works because execute received the String[] itself as its varargs array.
			return loadDetailImages((String[]) params);
		}

        @Override
        protected void onPostExecute(Object obj) {
            onDetailLoaded((String) obj);
        }

        protected String loadDetailImages(String[] params) {
            String status = "ready";

            try {
                Bitmap bigIcon;
                Bitmap postIcon;

				// An empty sender image path falls back to the bundled profile drawable.
				if (ImageUtils.isEmptyUrl(params[0])) {
					bigIcon = BitmapFactory.decodeResource(BridgeApplication.getInstance().getResources(), R.drawable.ic_profile);
				} else {
					// The sender path is expanded here, unlike the post icon, which arrives
					// already expanded.
					URL url = new URL(AppUtils.getFullImageUrl(params[0]));
					InputStream in = url.openConnection().getInputStream();
					bigIcon = BitmapFactory.decodeStream(in);
					in.close();
				}

				// With a null post icon URL, the notification is shown without a post image.
				if (params[3] != null) {
					URL url = new URL(params[3]);
					InputStream in = url.openConnection().getInputStream();
					postIcon = BitmapFactory.decodeStream(in);
					in.close();
				} else {
                	postIcon = null;
				}

				// Rounds the sender image, then scales it to its own width.
				bigIcon = ImageUtils.makeCircle(bigIcon);
				bigIcon = ImageUtils.scaleToWidth(bigIcon, bigIcon.getWidth());

				int notificationId = Integer.parseInt(params[4]);

				// Sets the target here because showPostNotification in this class never sets one
				// before starting the task.
				NotificationHelper.getInstance().setTarget(NotificationHelper.TARGET_HISTORY);
				NotificationHelper.getInstance().showPostNotification(bigIcon, params[1], params[2], postIcon, notificationId);
            } catch (Exception e) {
                AppUtils.logDebug(logTag, "Exception: " + e);
            }

            return status;
        }

        protected void onDetailLoaded(String result) {

        }
    }

	/**
	 * Expects a String[] of image path and message; used by both the follower and the cancellation
	 * paths.
	 */
	private class CommonAsyncTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			return loadNotificationIcon((String[]) params);
		}

		@Override
		protected void onPostExecute(Object obj) {
			onIconLoaded((String) obj);
		}

		protected String loadNotificationIcon(String[] params) {
			String status = "ready";

			try {
				final String iconUrl = params[0];
				final String message = params[1];

				Bitmap bigIcon;

				if (ImageUtils.isEmptyUrl(iconUrl)) {
					bigIcon = BitmapFactory.decodeResource(BridgeApplication.getInstance().getResources(), R.drawable.ic_profile);
				} else {
					final URL url = new URL(AppUtils.getFullImageUrl(iconUrl));
					InputStream in = url.openConnection().getInputStream();
					bigIcon = BitmapFactory.decodeStream(in);
					in.close();
				}

				bigIcon = ImageUtils.makeCircle(bigIcon);
				bigIcon = ImageUtils.scaleToWidth(bigIcon, bigIcon.getWidth());

				// The cancellation path also uses this method and relies on the target, id and
				// badge setting chosen by the caller.
				NotificationHelper.getInstance().showFollowerNotification(bigIcon, message);
			} catch (Exception e) {
				// A failed download or decode is only logged, so no notification appears.
				AppUtils.logDebug(logTag, "Exception: " + e);
			}

			return status;
		}

		protected void onIconLoaded(String result) {

		}
	}
}
