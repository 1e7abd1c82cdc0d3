/*
 * Base for Robolectric screen tests on top of ServerTestBase: start builds an activity through its
 * full setup lifecycle and records its controller, and destroyScreens destroys every recorded one
 * after the test. waitWithClock wraps a condition so each check first advances the main looper by
 * 100 ms.
 */
package co.braremex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import co.braremex.ServerTestBase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Screens started here are destroyed after each test, so the static bus, home watcher and token
 * trackers let go of them before the next test.
 */
public abstract class UiTestBase extends ServerTestBase {

    /**
     * Controllers of screens opened through start. JUnit makes a new test instance for each test,
     * so the list is never cleared.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so the returned screen is
        // already showing; start(type) passes a null intent and leaves Robolectric to supply a
        // default one.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> screen : screens) {
            // Only screens opened through start are destroyed here; tests that call
            // Robolectric.buildActivity themselves must destroy their own.
            screen.destroy();
        }
    }

    /** Like waitFor, but moves the looper clock too, for delayed work such as Volley's image batches. */
    public static void waitWithClock(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }
}
