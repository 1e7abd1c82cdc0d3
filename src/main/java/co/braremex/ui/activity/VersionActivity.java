/*
 * Shows the installed version right away, then fetches the store's version in the background and
 * updates the screen when it arrives. currentVersion is kept in a field because the comparison
 * runs later, in the callback.
 */
package co.braremex.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.app.BridgeApplication;
import co.braremex.tool.AppUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.VersionChecker;

/**
 * Shows the installed version and the store's, with an update button when the store's is newer.
 */
public class VersionActivity extends CommonActivity {

    private String currentVersion;
    private TextView latestVersionText;
    private View updateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(VersionActivity.class.toString());

        setContentView(R.layout.activity_version);
        setActionBarTitle(getString(R.string.settings_version));

        currentVersion = BridgeApplication.getInstance().getVersionName();
        ((TextView) findViewById(R.id.current_version_txt)).setText(currentVersion);
        latestVersionText = (TextView) findViewById(R.id.latest_version_txt);
        updateButton = findViewById(R.id.update_btn);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market: scheme opens this app's own store page, built from the running
                // package name.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            }
        });

        // Started once per screen creation. The result comes back through onPostExecute as an
        // Object, cast to String, and may be null.
        new VersionChecker() {
            @Override
            protected void onPostExecute(Object result) {
                showLatestVersion((String) result);
            }
        }.execute();
    }

    /**
     * A null version means the store page could not be read.
     */
    private void showLatestVersion(String latestVersion) {
        if (latestVersion == null) {
            return;
        }
        latestVersionText.setText(latestVersion);
        try {
            // A positive result is the only case that shows the button. Equal or older versions
            // leave it as the layout set it.
            if (AppUtils.compareVersions(latestVersion, currentVersion) > 0) {
                updateButton.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
            // When the comparison throws NumberFormatException, the store's version stays shown
            // and the button is left as it was.
            e.printStackTrace();
        }
    }
}
