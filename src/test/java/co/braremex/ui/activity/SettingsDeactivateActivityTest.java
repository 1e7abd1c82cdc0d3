/*
 * Registers a user, enters a reason and confirms deactivation in the dialog, then waits for the
 * screen to finish. It checks that the app moves to the launch screen with the registration flag
 * and stored hashkey cleared. It then replays the old hashkey against the server to show the
 * session is refused.
 */
package co.braremex.ui.activity;

import android.content.Intent;
import android.widget.EditText;

import co.braremex.R;
import co.braremex.ServerTestBase;
import co.braremex.api.ErrorCodes;
import co.braremex.api.UserApi;
import co.braremex.data.model.UserInfoModel;
import co.braremex.tool.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SettingsDeactivateActivityTest extends ServerTestBase {

    @Test
    public void deactivatingSignsOutAndTheServerRefusesTheSession() throws Exception {
        register("dora.leaving@example.com");
        // Saved before deactivating, because the flow blanks the stored hashkey and the final
        // server call needs the old one.
        String hashkey = PrefsHelper.getString("hashkey");
        SettingsDeactivateActivity screen = Robolectric.buildActivity(SettingsDeactivateActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_reason)).setText("bye now");
        screen.findViewById(R.id.btn_deactivate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.postive).performClick();
        waitFor(screen::isFinishing);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(PrefsHelper.getBoolean("is_registered"));
        assertEquals("", PrefsHelper.getString("hashkey"));

        // Host and old hashkey are written back so the API call reaches the test server as the
        // deactivated account, and it must come back with error code 40300 rather than user info.
        PrefsHelper.putString("host_port", server.url());
        PrefsHelper.putString("hashkey", hashkey);
        assertEquals(40300, ErrorCodes.<UserInfoModel>of(l -> UserApi.getInstance().getUserInfo("", l)));
    }
}
