/*
 * Checks two parts of BaseApi's error handling: an error answer reaches onError with the server's
 * code, and a no-internet watchdog fires only for a request that fails. Here the failure comes
 * from pointing host_port at a closed port, and exactly one NoInternetCheckEvent should be posted
 * once the looper's clock passes the watchdog's delay.
 */
package co.braremex.api;

import android.os.Looper;

import co.braremex.ServerCalls;
import co.braremex.ServerTestBase;
import co.braremex.bus.EventBus;
import co.braremex.data.model.SettingsModel;
import co.braremex.data.model.UserInfoModel;
import co.braremex.event.NoInternetCheckEvent;
import co.braremex.tool.PrefsHelper;

import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BaseApiTest extends ServerTestBase {

    @Test
    public void anErrorAnswerGoesToOnErrorWithTheServersCode() throws Exception {
        register("erin.error@example.com");
        // The server answers an unknown user id with code 40400, and onError must receive that
        // code unchanged.
        assertEquals(40400, ErrorCodes.<UserInfoModel>of(l -> UserApi.getInstance().getUserInfo("no-such-user", l)));
    }

    @Test
    public void onlyARequestLeftUnansweredRaisesNoInternetAfterTheWatchdogDelay() throws Exception {
        List<NoInternetCheckEvent> noInternetEvents = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onNoInternet(NoInternetCheckEvent event) {
                noInternetEvents.add(event);
            }
        };
        EventBus.register(subscriber);
        try {
            ServerCalls.<SettingsModel>call(l -> UserApi.getInstance().getSettings("min_withdraw", l));
            // After an answered request, moving the looper clock 16 seconds ahead must post
            // nothing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            assertEquals(0, noInternetEvents.size());

            int closedPort;
            // Binding port 0 picks a free port, and closing the socket at once leaves a port with
            // nothing listening on it.
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            PrefsHelper.putString("host_port", "http://localhost:" + closedPort + "/");
            // A connection that fails reaches onError with -1 rather than with a server code.
            assertEquals(-1, ErrorCodes.<SettingsModel>of(l -> UserApi.getInstance().getSettings("min_withdraw", l)));
            // There is no event after 14 seconds and exactly one after 16 in all, which places the
            // watchdog's delay between those two points.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
            assertEquals(0, noInternetEvents.size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(1, noInternetEvents.size());
        } finally {
            EventBus.unregister(subscriber);
        }
    }
}
