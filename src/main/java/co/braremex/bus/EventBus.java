/*
 * Process-wide wrapper around one Otto Bus created with ThreadEnforcer.MAIN, which rejects
 * register, unregister and post calls made off the main thread. The static register and unregister
 * go straight to that bus. post checks the calling thread and, when it is off the main thread,
 * hands the event to a main-Looper Handler so the bus still sees a main-thread call.
 */
package co.braremex.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.ThreadEnforcer;

public class EventBus {
    private static volatile EventBus instance;

    public static EventBus getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads, and the second check inside the lock keeps two racing callers from creating two
        // buses.
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }

        return instance;
    }

    private com.squareup.otto.Bus bus;
    private Handler mainHandler;

    private EventBus() {
        bus = new com.squareup.otto.Bus(ThreadEnforcer.MAIN);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must be called on the main thread, since the MAIN enforcer throws otherwise; the same holds
     * for unregister.
     */
    public static void register(Object subscriber) {
        getInstance().bus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        getInstance().bus.unregister(subscriber);
    }

    /**
     * Delivers the event on the main thread
     */
    public static void post(final Object event) {
        // On the main thread subscribers run synchronously before post returns; from any other
        // thread the call returns at once and delivery happens later, in the main queue's order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getInstance().bus.post(event);
        } else {
            getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getInstance().bus.post(event);
                }
            });
        }
    }
}
