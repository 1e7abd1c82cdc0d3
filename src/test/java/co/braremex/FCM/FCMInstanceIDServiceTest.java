/*
 * Checks that a token refresh the server refuses for lack of a session stores no fcm pref, and
 * that the next refresh after registering sends the token again and stores it.
 */
package co.braremex.FCM;

import co.braremex.ServerTestBase;
import co.braremex.tool.PrefsHelper;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;

public class FCMInstanceIDServiceTest extends ServerTestBase {

    @Test
    public void refusedTokenIsKeptUnstoredAndSentAgainOnTheNextRefresh() throws Exception {
        FCMInstanceIDService service = Robolectric.buildService(FCMInstanceIDService.class).create().get();
        service.onTokenRefresh(); // no session yet: the server refuses it
        register("token@example.com");
        assertFalse(PrefsHelper.contains("fcm"));

        service.onTokenRefresh();
        // The main looper runs until the stored fcm value equals the current instance token.
        waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(PrefsHelper.getString("fcm")));
    }
}
