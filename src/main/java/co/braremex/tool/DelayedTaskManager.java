/*
 * Keeps one lazily created instance that schedules delayed tasks on the application's main
 * handler. It redirects from a launching activity after 200 ms, posts a no-internet event after 15
 * s, and posts a swipe-animation cancel event after 15 s. Each Runnable is created on first
 * schedule and dropped on cancel, so cancelling and then scheduling again builds a fresh one. It
 * also holds a flag that DialogUtils uses to allow only one confirm dialog on screen.
 */
package co.braremex.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import co.braremex.bus.EventBus;
import co.braremex.event.CancelSwipeAnimEvent;
import co.braremex.event.NoInternetCheckEvent;
import co.braremex.app.BridgeApplication;
import co.braremex.ui.activity.MainActivity;

public class DelayedTaskManager {

    private static DelayedTaskManager instance = null;

    private Runnable noInternetTask;

    private Runnable refreshTimeoutTask;

    private Runnable redirectTask;

    private boolean dialogShowing;

    private Handler handler;

    private final long redirectDelayMs;
    private final long noInternetDelayMs;
    private final long refreshTimeoutMs;

    private DelayedTaskManager() {

        redirectDelayMs = 200;

        noInternetDelayMs = 15000;

        refreshTimeoutMs = 15000;

        handler = BridgeApplication.getMainHandler();
    }

    /**
     * Synchronized so two threads cannot each build an instance. The handler comes from
     * BridgeApplication.getMainHandler when the instance is created.
     */
    public static synchronized DelayedTaskManager getInstance() {

        if (instance == null) {
            instance = new DelayedTaskManager();
        }

        return instance;
    }

    /**
     * When the main screen is already active and the user is registered, it goes there at once and
     * finishes the caller. Otherwise it posts openStartScreen to run after 200 ms unless
     * cancelRedirect removes it first.
     */
    public void scheduleRedirect(final Activity activity) {

        if(MainActivity.isActive() && PrefsHelper.getBoolean("is_registered")) {

            activity.startActivity(new Intent(activity, MainActivity.class));

            activity.finish();

        } else {

            if (redirectTask == null) {

                redirectTask = new Runnable() {
                    @Override
                    public void run() {

                        AppUtils.openStartScreen(activity);

                    }
                };
            }

            handler.postDelayed(redirectTask, redirectDelayMs);
        }
    }

    public void cancelRedirect() {

        if (redirectTask != null) {
            handler.removeCallbacks(redirectTask);
            redirectTask = null;
        }
    }

    public void scheduleNoInternetCheck() {

        if (noInternetTask == null) {

            noInternetTask = new Runnable() {
                @Override
                public void run() {

                    EventBus.post(new NoInternetCheckEvent());
                }
            };
        }

        // Scheduling twice posts the same Runnable twice and both will run. One removeCallbacks in
        // cancelNoInternetCheck removes every pending copy.
        handler.postDelayed(noInternetTask, noInternetDelayMs);
    }

    public void cancelNoInternetCheck() {

        if (noInternetTask != null) {
            handler.removeCallbacks(noInternetTask);
            noInternetTask = null;
        }
    }

    /**
     * Posts a CancelSwipeAnimEvent after 15 s unless cancelRefreshTimeout removes it first. Like
     * the no-internet task, scheduling twice queues the same Runnable twice.
     */
    public void scheduleRefreshTimeout() {

        if (refreshTimeoutTask == null) {

            refreshTimeoutTask = new Runnable() {
                @Override
                public void run() {

                    EventBus.post(new CancelSwipeAnimEvent());
                }
            };
        }

        handler.postDelayed(refreshTimeoutTask, refreshTimeoutMs);
    }

    public void cancelRefreshTimeout() {

        if (refreshTimeoutTask != null) {
            handler.removeCallbacks(refreshTimeoutTask);
            refreshTimeoutTask = null;
        }
    }

    /**
     * Set and read by DialogUtils.showConfirmDialog and cleared by its close handlers; it is a
     * plain field with no synchronisation.
     */
    public void setDialogShowing(boolean dialogShowing) {
        this.dialogShowing = dialogShowing;
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

}
