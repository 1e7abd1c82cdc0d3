/*
 * Covers the intro screen's sign-in paths and its startup request. A faked Facebook login result
 * that carries a user id, a token and profile JSON must register the user, store the Facebook id
 * and join type, open MainActivity and finish. A cancelled Google sign-in must leave nothing
 * registered and no dialog showing. A Volley queue listener confirms that the visitor request
 * reached the test server, and the terms link opens the web view screen.
 */
package co.braremex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.api.UserApi;
import co.braremex.app.BridgeApplication;
import co.braremex.data.model.UserInfoModel;
import co.braremex.tool.PrefsHelper;
import co.braremex.ui.UiTestBase;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroActivityTest extends UiTestBase {

    @Test
    public void facebookSignUpRegistersAnAdultAndOpensMain() throws Exception {
        IntroActivity intro = start(IntroActivity.class);
        intro.findViewById(R.id.fb_btn).performClick();
        Intent login = shadowOf(intro).getNextStartedActivity();
        // The JSON's first name and its picture data URL are what the server later reports as
        // first_name and image; its age_range minimum of 21 is the adult case the test name refers
        // to.
        String me = "{\"id\":\"fb-77\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"email\":\"ann@example.com\",\"gender\":\"female\","
                + "\"age_range\":{\"min\":21},\"picture\":{\"data\":{\"url\":\"http://img.example/ann.jpg\"}}}";
        shadowOf(intro).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "fb-77").putExtra("token", "token-77").putExtra("me", me));
        // Registration completes asynchronously, so the test polls the is_registered flag before
        // it checks which screen was started.
        waitFor(() -> PrefsHelper.getBoolean("is_registered"));

        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertEquals("fb-77", PrefsHelper.getString("user_facebook_id"));
        assertEquals("facebook", PrefsHelper.getString("join_type"));
        UserInfoModel.Row user = ServerCalls.<UserInfoModel>call(
                l -> UserApi.getInstance().getUserInfo(PrefsHelper.getString("user_id"), l)).row;
        assertEquals("Ann", user.first_name);
        assertEquals("http://img.example/ann.jpg", user.image);
    }

    @Test
    public void cancelledGoogleSignInStaysOnIntro() {
        IntroActivity intro = start(IntroActivity.class);
        intro.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = shadowOf(intro).getNextStartedActivity();
        shadowOf(intro).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The test calls getLatestDialog and uses the result directly, so a dialog must have been
        // shown during the attempt, and it has to be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(intro.isFinishing());
        assertFalse(PrefsHelper.getBoolean("is_registered"));
        assertEquals("", PrefsHelper.getString("hashkey"));
    }

    @Test
    public void visitorPingReachesServerAndTermsLinkOpensWebview() throws Exception {
        // A copy-on-write list, because the listener may add URLs from Volley's threads while
        // waitFor reads the list.
        List<String> answered = new CopyOnWriteArrayList<>();
        // Registered before the screen starts, so the visitor request sent during startup is seen.
        // Only requests whose response was delivered count, which leaves out failed and cancelled
        // ones.
        BridgeApplication.getInstance().getVolleyQueue().addRequestEventListener((Request<?> request, int event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.hasHadResponseDelivered()) {
                answered.add(request.getUrl());
            }
        });
        IntroActivity intro = start(IntroActivity.class);
        waitFor(() -> answered.stream().anyMatch(url -> url.startsWith(server.url() + "users/visitor?")));

        intro.findViewById(R.id.tos).performClick();
        Intent web = shadowOf(intro).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(intro.getString(R.string.intro_terms_of_service), web.getStringExtra("title"));
        // The web view receives the screen's own terms string as its title and a URL ending in the
        // English terms page.
        assertTrue(web.getStringExtra("url").endsWith("/en/terms.html"));
    }
}
