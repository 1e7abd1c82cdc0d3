/*
 * Listens for the system broadcast that closes system dialogs and passes home-key presses on to
 * registered listeners. One static instance is created by register and torn down by unregister,
 * which also drops all listeners. addListener and removeListener throw unless register has run
 * first. The listener list is created on the first add. onReceive reads the intent's reason extra
 * and calls every listener only when that reason is "homekey"; the other reasons are just logged.
 */
package co.braremex.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HomeWatcherReceiver extends BroadcastReceiver {

    public interface HomeWatcherListener {
        void onHomePressed();
    }

    /**
     * Shared by all static methods; non-null exactly between register and unregister.
     */
    private static HomeWatcherReceiver instance = null;

    public static void register(Context context) {
        Log.i(TAG, "registerHomeKeyReceiver");
        // Repeated calls while an instance exists do nothing, so only the first context registers
        // the receiver.
        if (instance == null) {
            instance = new HomeWatcherReceiver();
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(instance, homeFilter);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException if the receiver is not registered with
     * the given context, so pass the one used in register.
     */
    public static void unregister(Context context) {
        Log.i(TAG, "unregisterHomeKeyReceiver");
        if (instance != null) {
            context.unregisterReceiver(instance);
            if (instance.listeners != null) {
                instance.listeners.clear();
                instance.listeners = null;
            }
            instance = null;
        }
    }

    /**
     * Duplicates are not checked; adding the same listener twice makes it fire twice per home
     * press.
     */
    public static void addListener(HomeWatcherListener listener) throws Exception {
        if (instance == null) {
            throw new Exception("not registered receiver");
        }

        if (instance.listeners == null) {
            instance.listeners = new ArrayList<>();
        }
        instance.listeners.add(listener);
    }

    public static void removeListener(HomeWatcherListener listener) throws Exception {
        if (instance == null) {
            throw new Exception("not registered receiver");
        }

        if (instance.listeners != null) {
            // List.remove drops one occurrence, and a listener that was never added is ignored.
            instance.listeners.remove(listener);
        }
    }

    private static final String TAG = HomeWatcherReceiver.class.getSimpleName();
    /**
     * Listener list owned by the single instance; it stays null until the first addListener and
     * returns to null on unregister.
     */
    private List<HomeWatcherListener> listeners;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive: action: " + action);
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            String reason = intent.getStringExtra("reason");
            Log.i(TAG, "reason: " + reason);

            // The reason extra tells why dialogs were closed; only "homekey" leads to callbacks.
            if ("homekey".equals(reason)) {
                // press home key
                Log.i(TAG, "homekey");
                if (listeners == null || listeners.size() == 0) {
                    return;
                }
                // Listeners must not add or remove listeners from onHomePressed, since the list is
                // being iterated here.
                for (HomeWatcherListener listener : listeners) {
                    listener.onHomePressed();
                }
            } else if ("recentapps".equals(reason)) {
                // recent apps button (long press home key or activity switch)
                Log.i(TAG, "long press home key or activity switch");
            } else if ("lock".equals(reason)) {
                // lock
                Log.i(TAG, "lock");
            } else if ("assist".equals(reason)) {
                // assist
                Log.i(TAG, "assist");
            }
        }
    }
}
