/*
 * Drives four settings screens against the test server and preferences. The free-coin list loads
 * after registration, and each row's button both writes a preference and starts another activity.
 * The notification screen reflects flags that are already stored and writes new ones on click. The
 * version and bridge screens show the installed version string.
 */
package co.braremex.ui.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.ServerTestBase;
import co.braremex.tool.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreensTest extends ServerTestBase {

    @Test
    public void freeCoinRowsWriteTheirPrefsAndOpenInviteOrStore() throws Exception {
        register("max@example.com");
        FreeCoinActivity screen = Robolectric.setupActivity(FreeCoinActivity.class);
        ViewGroup rows = screen.findViewById(R.id.free_coin_list);
        // The rows are added asynchronously, so the test waits for both before clicking: index 0
        // is the invite row and index 1 the review row.
        waitFor(() -> rows.getChildCount() == 2);

        rows.getChildAt(0).findViewById(R.id.img_button).performClick();
        assertEquals(1f, PrefsHelper.getFloat("invite_sms_coin"), 0f);
        assertEquals(InviteActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        rows.getChildAt(1).findViewById(R.id.img_button).performClick();
        // The review row stamps a positive timestamp, then opens the store page for the app's
        // package through a market URI rather than a named activity.
        assertTrue(PrefsHelper.getLong("timestamp_review") > 0);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=co.braremex", store.getDataString());
    }

    @Test
    public void notificationSwitchesWriteTheFlagsPushReads() throws Exception {
        // Vibration is preset to true, so a checked vibration switch shows the screen reads stored
        // flags; noti_flag is not written before the screen opens, yet the master switch must
        // start checked.
        PrefsHelper.putBoolean("vibration_flag", true);
        NotificationActivity screen = Robolectric.setupActivity(NotificationActivity.class);
        CompoundButton master = screen.findViewById(R.id.noti_check);
        assertTrue(master.isChecked());
        assertTrue(((CompoundButton) screen.findViewById(R.id.vibration_check)).isChecked());

        master.performClick();
        // getBooleanOrDefault with a true default returns false only once something has written
        // false, so each assertion proves the click stored the flag.
        assertFalse(PrefsHelper.getBooleanOrDefault("noti_flag", true));
        ((CompoundButton) screen.findViewById(R.id.noti_like_check)).performClick();
        assertFalse(PrefsHelper.getBooleanOrDefault("noti_like_flag", true));
    }

    @Test
    public void versionShowsTheInstalledVersion() throws Exception {
        VersionActivity screen = Robolectric.setupActivity(VersionActivity.class);
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.current_version_txt)).getText().toString());
    }

    @Test
    public void bridgeOpensWithTheVersion() throws Exception {
        BridgeActivity screen = Robolectric.setupActivity(BridgeActivity.class);
        // The bridge screen shows the same version as the version screen, prefixed with v.
        assertEquals("v1.0", ((TextView) screen.findViewById(R.id.info_txt)).getText().toString());
    }
}
