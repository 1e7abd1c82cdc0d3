/*
 * Lets the user close their account with an optional reason. The button opens a confirm dialog. On
 * confirm, the reason is URL-encoded as UTF-8 and sent through PostApi.deactivateUser. On success
 * the screen shows a toast, starts LaunchActivity, clears stored preferences, posts a
 * DeactivateEvent for subscribers and finishes itself.
 */
package co.braremex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.braremex.R;
import co.braremex.api.BaseApi;
import co.braremex.api.PostApi;
import co.braremex.bus.EventBus;
import co.braremex.event.DeactivateEvent;
import co.braremex.data.model.CommonBase;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.PrefsHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Deactivate user activity
 */

public class SettingsDeactivateActivity extends CommonActivity {

    private EditText reasonInput;
    private TextView agreementText;
    private Button deactivateButton;

    /**
     * Holds the reason after URL encoding, e.g. "too slow" becomes "too+slow".
     */
    private String encodedReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(SettingsDeactivateActivity.class.toString());
        setContentView(R.layout.activity_settings_deactivate);
        setActionBarTitle(getString(R.string.deactivate));

        reasonInput = (EditText) findViewById(R.id.et_reason);
        agreementText = (TextView) findViewById(R.id.agreement);
        // The agreement string's marked part is drawn in the app colour.
        agreementText.setText(AppUtils.colorizeMarkedText(getString(R.string.deactivate_agreement), getResources().getColor(R.color.braremex)));
        deactivateButton = (Button) findViewById(R.id.btn_deactivate);
        deactivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeactivateDialog();
            }
        });
    }

    private void showDeactivateDialog() {
        DialogUtils.showConfirmDialog(this, getString(R.string.notice), getString(R.string.deactivate_dialog), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The text is read at confirm time, so edits made while the dialog is open are
                    // included.
                    encodedReason = reasonInput.getText().toString();
                    // UTF-8 is a charset every Java platform must support, so this catch does not
                    // run in practice. If it did, the unencoded text would be sent.
                    encodedReason = URLEncoder.encode(encodedReason, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PostApi.getInstance().deactivateUser(encodedReason, new BaseApi.ResponseListener<CommonBase>() {
                    @Override
                    public void onSuccess(CommonBase result) {
                        Toast.makeText(SettingsDeactivateActivity.this, getString(R.string.deactivate_toast), Toast.LENGTH_SHORT).show();
                        // move to LaunchActivity
                        startActivity(new Intent(SettingsDeactivateActivity.this, LaunchActivity.class));
                        // Preferences are wiped only after the server reports success.
                        PrefsHelper.clearAll();
                        // Other screens subscribed to the bus receive this event and can react to
                        // the closed account.
                        EventBus.post(new DeactivateEvent());
                        finish();
                    }
                });
            }
        }, true, true, null);
    }
}
