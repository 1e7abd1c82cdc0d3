/*
 * Receives Firebase instance ID token refreshes, fetches the current token from FirebaseInstanceId
 * and passes it to AppUtils.saveFcmToken for storage.
 */
package co.braremex.FCM;

import android.util.Log;

import co.braremex.tool.AppUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInstanceIDService extends FirebaseInstanceIdService {

	private static final String logTag = FCMInstanceIDService.class.getSimpleName();
	
	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

		Log.d(logTag, "Refreshed token");
		AppUtils.saveFcmToken(refreshedToken);
	}
}
