/*
 * Binds six checkboxes to boolean prefs. Each shows the stored value, or its default when the key
 * was never written, and writes the new value whenever it is toggled. All default to on except
 * vibration.
 */
package co.braremex.ui.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import co.braremex.R;
import co.braremex.tool.Logger;
import co.braremex.tool.PrefsHelper;

/**
 * Push notification settings. FCMService and NotificationHelper read these flags; the defaults
 * here are the ones they assume when a flag was never written.
 */
public class NotificationActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(NotificationActivity.class.toString());

        setContentView(R.layout.activity_notification);
        setActionBarTitle(getString(R.string.settings_noti));

        bindFlag(R.id.noti_check, "noti_flag", true);
        bindFlag(R.id.noti_purchase_check, "noti_purchase_flag", true);
        bindFlag(R.id.noti_follower_check, "noti_follower_flag", true);
        bindFlag(R.id.noti_comments_check, "noti_comments_flag", true);
        bindFlag(R.id.noti_like_check, "noti_like_flag", true);
        bindFlag(R.id.vibration_check, "vibration_flag", false);
    }

    private void bindFlag(int viewId, final String key, boolean defaultValue) {
        CompoundButton check = (CompoundButton) findViewById(viewId);
        check.setChecked(PrefsHelper.getBooleanOrDefault(key, defaultValue));
        // Attached after setChecked, so showing the stored value does not itself write the pref;
        // until the first toggle the key stays unwritten and the default applies.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on every change, so there is no save step; leaving the screen keeps the
                // last state.
                PrefsHelper.putBoolean(key, isChecked);
            }
        });
    }
}
