/*
 * Tests the launch screen's timed redirect. A registered user lands in MainActivity, and pausing
 * before the redirect fires cancels it until a resume schedules it again.
 */
package co.braremex.ui.activity;

import android.os.Looper;

import co.braremex.ui.UiTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchActivityTest extends UiTestBase {

    @Test
    public void registeredUserIsSentStraightToMain() throws Exception {
        register("ann@example.com");
        assertTrue(launch(null) instanceof MainActivity);
    }

    @Test
    public void pauseWithinTheDelayCancelsTheRedirectAndResumeSchedulesItAgain() {
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        // Only 100 ms pass before the pause, which is still inside the delay. The further 300 ms
        // while paused show that nothing fires in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        launch.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(launch.get()).getNextStartedActivity());
        assertFalse(launch.get().isFinishing());

        launch.resume();
        // Five seconds of looper time after the resume are enough for the rescheduled redirect to
        // start an activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(shadowOf(launch.get()).getNextStartedActivity());
        // The redirect finishes the screen; leaving it clears the redirect.
        launch.pause();
    }
}
