/*
 * Calls UserActions.followUser and unfollowUser with the application as context and checks their
 * effects. A successful call shows a toast, sets the is_home_refresh_pending pref to true and
 * changes the server's follow flag. A refused call posts a FollowStateEvent carrying the state to
 * restore and leaves the pref false.
 */
package co.braremex.api;

import android.content.Context;

import co.braremex.ServerCalls;
import co.braremex.ServerTestBase;
import co.braremex.bus.EventBus;
import co.braremex.data.model.UserInfoModel;
import co.braremex.event.FollowStateEvent;
import co.braremex.tool.PrefsHelper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserActionsTest extends ServerTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void followThenUnfollow() throws Exception {
        String star = register("stella.star@example.com");
        register("frank.fan@example.com");
        UserActions.followUser(star, context);
        // The pref turning true marks the answer as handled, so the toast and the server's state
        // can be checked after it.
        waitFor(() -> PrefsHelper.getBoolean("is_home_refresh_pending"));
        assertEquals("You are now following", ShadowToast.getTextOfLatestToast());
        assertTrue(ServerCalls.<UserInfoModel>call(l -> UserApi.getInstance().getUserInfo(star, l)).row.follow);

        // Resetting the pref lets the next wait see the unfollow's own answer rather than the
        // follow's.
        PrefsHelper.putBoolean("is_home_refresh_pending", false);
        UserActions.unfollowUser(star, context);
        waitFor(() -> PrefsHelper.getBoolean("is_home_refresh_pending"));
        assertFalse(ServerCalls.<UserInfoModel>call(l -> UserApi.getInstance().getUserInfo(star, l)).row.follow);
    }

    @Test
    public void aRefusedFollowOrUnfollowPostsTheStateBack() throws Exception {
        String me = register("solo.self@example.com");
        List<Boolean> states = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onFollowState(FollowStateEvent event) {
                states.add(event.getFlag());
            }
        };
        EventBus.register(subscriber);
        try {
            // Following oneself and unfollowing an unknown user are both refused. The state posted
            // back is false after the refused follow and true after the refused unfollow.
            UserActions.followUser(me, context);
            waitFor(() -> states.size() == 1);
            UserActions.unfollowUser("no-such-user", context);
            waitFor(() -> states.size() == 2);
            assertEquals(false, states.get(0));
            assertEquals(true, states.get(1));
            // Neither refusal sets the home refresh pref.
            assertFalse(PrefsHelper.getBoolean("is_home_refresh_pending"));
        } finally {
            EventBus.unregister(subscriber);
        }
    }
}
