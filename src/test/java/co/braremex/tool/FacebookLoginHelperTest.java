/*
 * Checks that a Facebook sign-in from the intro screen is refused when the profile's age range
 * minimum is 16. The test clicks the Facebook button and answers the started login with a user id,
 * a token and a profile JSON, then waits for the failure alert. It checks the alert text, that
 * is_registered stayed false, that the server has no such user, and that the intro screen neither
 * starts another screen nor finishes.
 */
package co.braremex.tool;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.ServerTestBase;
import co.braremex.api.UserApi;
import co.braremex.data.model.SearchUserModel;
import co.braremex.ui.activity.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FacebookLoginHelperTest extends ServerTestBase {

    @Test
    public void userUnder17IsNotRegistered() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.fb_btn).performClick();
        Intent login = shadowOf(intro).getNextStartedActivity();
        String me = "{\"id\":\"fb-16\",\"first_name\":\"Kid\",\"last_name\":\"Young\",\"email\":\"kid@example.com\",\"gender\":\"male\","
                + "\"age_range\":{\"min\":16},\"picture\":{\"data\":{\"url\":\"http://img.example/kid.jpg\"}}}";
        shadowOf(intro).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "fb-16").putExtra("token", "token-16").putExtra("me", me));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content);
        assertEquals(intro.getString(R.string.intro_fail), message.getText().toString());
        assertFalse(PrefsHelper.getBoolean("is_registered"));
        // Searching needs a signed-in account, so a separate one is registered before looking up
        // the refused user by first name.
        register("searcher@example.com");
        assertTrue(ServerCalls.<SearchUserModel>call(l -> UserApi.getInstance().searchUsers("Kid", 6, 0, l)).row.users.isEmpty());
        // The login intent was already taken above, so any later start would show up here.
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(intro.isFinishing());
    }
}
