/*
 * Runs MainActivity against the test server. It checks the header's coin and credit values and
 * their formats, and which screen each header and tab button opens. It also covers the title
 * long-press in release and debuggable builds, the home-key broadcast, the tab the intent asks
 * for, and reloading the profile tab after recreation. Screens opened with start are destroyed by
 * UiTestBase; those built directly here are destroyed at the end of their own test.
 */
package co.braremex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.api.ProfileApi;
import co.braremex.app.BridgeApplication;
import co.braremex.bus.EventBus;
import co.braremex.data.model.CoinModel;
import co.braremex.event.UploadCompleteEvent;
import co.braremex.follow.ProfileFragment;
import co.braremex.tool.PrefsHelper;
import co.braremex.ui.UiTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends UiTestBase {

    @Test
    public void headerShowsCoinAndCreditFromServerInTheirFormats() throws Exception {
        register("sam@example.com");
        // The seller posts a picture priced at 20000 coins, and a second user given exactly 20000
        // coins buys it through getPurchase.
        String postId = ServerCalls.post(20000, "picture").id;
        server.setCoins(register("bea@example.com"), 20000);
        ServerCalls.<CoinModel>call(l -> ProfileApi.getInstance().getPurchase(postId, l));
        // The seller earned 20000 coins at 0.07 credit each.
        server.setCoins(register("sam@example.com"), 1234.46f);

        MainActivity main = start(MainActivity.class);
        // Waits for the user_coin preference to appear before the header text is read.
        waitFor(() -> PrefsHelper.contains("user_coin"));
        // 1234.46 is shown rounded to one decimal with a thousands separator, and the preference
        // keeps the same rounding without the separator. The credit, 20000 × 0.07 = 1400, is shown
        // with two decimals.
        assertEquals("1,234.5", text(main, R.id.coin_text));
        assertEquals("1234.5", PrefsHelper.getString("user_coin"));
        assertEquals("1,400.00", text(main, R.id.credit_txt));
        assertEquals(View.VISIBLE, main.findViewById(R.id.credit_layout).getVisibility());
    }

    @Test
    public void headerAndTabButtonsOpenTheirScreens() throws Exception {
        register("ann@example.com");
        PrefsHelper.putBoolean("main_home", true);
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());

        assertEquals(CoinPurchaseActivity.class.getName(), opened(main, R.id.coin_layout));
        assertEquals(WithdrawalRequestActivity.class.getName(), opened(main, R.id.credit_layout));
        assertEquals(PictureActivity.class.getName(), opened(main, R.id.camera_layout));
        assertEquals(NotiHistoryActivity.class.getName(), opened(main, R.id.noti_layout));

        main.findViewById(R.id.search_layout).performClick();
        assertEquals(1, pager.getCurrentItem());
        // On the search tab, the same header button that opened the notification history now opens
        // user search.
        assertEquals(SearchUserActivity.class.getName(), opened(main, R.id.noti_layout));
        main.findViewById(R.id.profile_layout).performClick();
        assertEquals(2, pager.getCurrentItem());
        // On the profile tab the left title shows the account, which the test expects to be the
        // part of the email before the @.
        assertEquals("ann", text(main, R.id.left_title));
    }

    @Test
    public void longPressOnTitleOpensBridgeInReleaseAndSecretInDebuggableBuilds() {
        MainActivity main = start(MainActivity.class);
        // Robolectric reports the manifest's build as not debuggable.
        assertFalse(BridgeApplication.getInstance().isDebuggable());
        main.findViewById(R.id.left_layout).performLongClick();
        assertEquals(BridgeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The flag is set on the application's shared ApplicationInfo and cleared right after the
        // click, before the assertion, so later tests see the non-debuggable state again.
        BridgeApplication.getInstance().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        main.findViewById(R.id.left_layout).performLongClick();
        BridgeApplication.getInstance().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(SecretActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeKeyBroadcastReachesTheListener() {
        MainActivity main = start(MainActivity.class);
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        // Broadcasts are delivered through the main looper, so it is idled before the check. A
        // reason other than homekey must leave the flag false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrefsHelper.getBoolean("last_stop_home_check"));

        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsHelper.getBoolean("last_stop_home_check"));
        assertTrue(PrefsHelper.getLong("last_stop_home_time") > 0);
    }

    @Test
    public void theTabThatTheIntentAsksForOpensOnce() throws Exception {
        register("ann@example.com");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("go_tab_extra", 2)).setup();
        ViewPager pager = main.get().findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        main.get().findViewById(R.id.search_layout).performClick();
        // A pause and resume after moving to the search tab must not reapply the intent's tab 2.
        main.pause().resume();
        assertEquals(1, pager.getCurrentItem());
        main.destroy();
    }

    @Test
    public void aRecreatedMainScreenStillReloadsItsProfileTab() throws Exception {
        register("ann@example.com");
        // recreate() replaces the activity, so the ProfileFragment found below belongs to the new
        // instance, and the event must still reach it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        ServerCalls.post(0, "picture");
        // The picture is posted before the event, so the reload it triggers finds one post.
        EventBus.post(new UploadCompleteEvent());
        View profile = null;
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            profile = fragment instanceof ProfileFragment ? fragment.getView() : profile;
        }
        // A final copy of profile, because the lambda cannot capture a variable that the loop
        // reassigns.
        View shown = profile;
        waitFor(() -> "1".equals(text(shown, R.id.posts_count)));
        main.destroy();
    }

    private static String opened(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Returns the class name of the activity the click started. It throws a
        // NullPointerException if nothing was started.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
