/*
 * Shows a fixed screen with the app name as its title and the version name in info_txt; it reads
 * no extras and holds no state.
 */
package co.braremex.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.app.BridgeApplication;
import co.braremex.tool.Logger;

/**
 * What a release build opens on the long press of the main title, where a debug build opens
 * SecretActivity. It only shows the app's version; the server switch stays debug-only.
 */
public class BridgeActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(BridgeActivity.class.toString());

        // The layout must be set before the title and the text view can be found.
        setContentView(R.layout.activity_bridge);
        setActionBarTitle(getString(R.string.app_name));
        ((TextView) findViewById(R.id.info_txt)).setText("v" + BridgeApplication.getInstance().getVersionName());
    }
}
