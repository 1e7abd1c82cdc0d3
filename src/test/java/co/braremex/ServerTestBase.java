/*
 * A base for tests that run the app under Robolectric against a BackendServer started once for
 * each test class. Before each test it clears the prefs, gives the package a signature, and stores
 * host_type 2 and the server's url in host_port, so later API calls go to that server. The static
 * helpers waitFor, follow, launch and register run the main looper, step through the activities
 * the app starts, and set up a signed-in session. They depend on that per-test setup having run.
 */
package co.braremex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import co.braremex.api.AccountApi;
import co.braremex.api.BaseApi;
import co.braremex.data.model.RegisterUser;
import co.braremex.server.BackendServer;
import co.braremex.tool.PrefsHelper;
import co.braremex.ui.activity.IntroActivity;
import co.braremex.ui.activity.LaunchActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server and points the app at it through its own host setting
 * (host_type 2 and host_port), as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * Subclasses reach the server through this field, for example through server.url and
     * server.setCoins.
     */
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before the first test of the class and stopped after the last, so all tests in a
        // class talk to the same instance.
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        // The app keeps its application and prefs in statics, which outlive one test.
        PrefsHelper.clearAll();
        // The host's part: an installed app is signed.
        Context context = RuntimeEnvironment.getApplication();
        // Sets the package's signatures on the shadow package manager, replacing whatever it held,
        // before any app code reads them.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature("30820001")};
        // The host pref is written after clearAll, because clearAll would otherwise erase it.
        PrefsHelper.putInt("host_type", 2);
        PrefsHelper.putString("host_port", server.url());
    }

    /** Runs the main looper, where Volley hands its answers, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition gets 15 seconds of wall-clock time. If it is still false after 15000 ms,
        // the wait fails with timed out.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before each idle, so one that already holds costs only the
        // final idle.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs the tasks posted to the main looper, where Volley delivers its answers.
            // The sleep gives Volley's network threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs tasks posted in the same turn that made the condition true, such as
        // further callbacks on the same answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts each activity that the current one starts, until one starts none. */
    public static Activity follow(Activity current) throws Exception {
        Intent next;
        // Each getNextStartedActivity call takes one recorded start, so the loop ends once the
        // newest screen has started nothing.
        while ((next = shadowOf(current).getNextStartedActivity()) != null) {
            // An intent without a component can't be built here, so it is skipped and the same
            // screen's next start is read.
            if (next.getComponent() == null) {
                continue; // a screen of another app, such as a sign-in screen that the caller plays
            }
            // The named class must be an Activity subclass; otherwise asSubclass throws a
            // ClassCastException.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The host pauses the screen that it leaves.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(current);
            // setup takes the new screen through create, start, post-create, resume and visible
            // with the intent attached, so it is live before its own starts are read.
            current = Robolectric.buildActivity(type, next).setup().get();
            // Idling lets work the new screen posted during setup run, and that work may start the
            // next screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return current;
    }

    /**
     * Starts LaunchActivity as the launcher does and follows the app to the screen it lands on.
     * With an account, it plays the Google sign-in screen on IntroActivity and hands that account
     * in as the screen's result.
     */
    public static Activity launch(String account) throws Exception {
        // LaunchActivity starts with no intent, as it would from the launcher. The 300 ms idle
        // runs work it posts with a delay of up to 300 ms before the started activities are
        // followed.
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        screen = follow(screen);
        // Sign-in is played only for a non-empty account and only when the app stopped on
        // IntroActivity; otherwise the screen it landed on is returned as is.
        if (account != null && !account.isEmpty() && screen instanceof IntroActivity) {
            screen.findViewById(R.id.sign_in_button).performClick();
            // The click starts the sign-in screen for a result; its request is kept so the result
            // below can be matched to it.
            Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
            Intent result = new Intent().putExtra("id", "google-" + account).putExtra("email", account)
                    .putExtra("displayName", account.split("@")[0]);
            shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, result);
            // is_registered turns true only once the app's own registration has been answered;
            // only after that are the screens it then starts followed.
            waitFor(() -> PrefsHelper.getBoolean("is_registered"));
            screen = follow(screen);
        }
        return screen;
    }

    /**
     * Registers a Google user with the server through AccountApi and keeps its session as the
     * sign-in helpers do. Returns the user's id.
     */
    public static String register(String email) throws Exception {
        final RegisterUser[] answer = new RegisterUser[1];
        AccountApi.getInstance().registerUser("google-" + email, null, email, "1.0", null, email.split("@")[0], "Tester",
                null, null, new BaseApi.ResponseListener<RegisterUser>() {
                    @Override
                    public void onSuccess(RegisterUser response) {
                        answer[0] = response;
                    }
                });
        // Only onSuccess fills the answer, so a failed registration ends the wait with timed out.
        waitFor(() -> answer[0] != null);
        // Stores the session under the pref keys the app reads. Later calls in the same test act
        // as this user, so calling register a second time switches the acting user.
        PrefsHelper.putString("hashkey", answer[0].row.hashkey);
        PrefsHelper.putString("account", answer[0].row.account);
        PrefsHelper.putString("user_id", answer[0].row.user_id);
        PrefsHelper.putBoolean("is_registered", true);
        return answer[0].row.user_id;
    }
}
