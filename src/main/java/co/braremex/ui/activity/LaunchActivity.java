package co.braremex.ui.activity;

import android.os.Bundle;

import co.braremex.app.BridgeApplication;
import co.braremex.tool.DelayedTaskManager;
import co.braremex.tool.Logger;
import co.braremex.ui.DefaultActivity;

public class LaunchActivity extends DefaultActivity {

    public static final String TAG = LaunchActivity.class.getSimpleName();

    public static final BridgeApplication application = BridgeApplication.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(LaunchActivity.class.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Schedules the redirect each time the screen shows; onPause cancels it.
        DelayedTaskManager.getInstance().scheduleRedirect(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the redirect scheduled in onResume so it does not fire after the activity leaves
        // the foreground.
        DelayedTaskManager.getInstance().cancelRedirect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
