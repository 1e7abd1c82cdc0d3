/*
 * Tests the profile screens against the test server with several registered users, switching the
 * current one by restoring a saved hashkey preference. It covers a user's profile detail with
 * posts and following, saving and validating profile edits, and the follower and following lists.
 * It also covers the notification history, which must clear the stored count, post a hidden-icon
 * event on the static EventBus and rebind recycled rows correctly.
 */
package co.braremex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.ServerTestBase;
import co.braremex.api.AccountApi;
import co.braremex.api.UserApi;
import co.braremex.bus.EventBus;
import co.braremex.data.model.CommonBase;
import co.braremex.data.model.SearchUserModel;
import co.braremex.data.model.UserInfoModel;
import co.braremex.event.NotiIconEvent;
import co.braremex.tool.PrefsHelper;
import co.braremex.ui.comp.CustomGridView;
import co.braremex.ui.items.NotificationItem;
import co.braremex.ui.items.UserItem;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static co.braremex.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProfileScreensTest extends ServerTestBase {

    private static void followUser(String userId) throws Exception {
        // Makes the current user follow userId through AccountApi; ServerCalls.call returns only
        // once the server has answered.
        ServerCalls.<CommonBase>call(l -> AccountApi.getInstance().followUser(userId, l));
    }

    @Test
    public void profileDetailShowsTheUsersPostsAndFollowsThem() throws Exception {
        String author = register("amy@example.com");
        ServerCalls.post(0, "picture");
        ServerCalls.post(3, "picture");
        register("ben@example.com");
        ProfileDetailActivity screen = Robolectric.buildActivity(ProfileDetailActivity.class,
                new Intent().putExtra("account", "amy").putExtra("user_id", author)).setup().get();
        CustomGridView grid = screen.findViewById(R.id.profile_list_view);
        // Both posts, the free one and the one priced at 3, appear in the grid once it has loaded.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("amy", ((TextView) screen.findViewById(R.id.name_txt)).getText().toString());

        screen.findViewById(R.id.btn_follow).performClick();
        // After a successful follow, the home feed is flagged for refresh, and the test uses that
        // flag as the sign that the request finished.
        waitFor(() -> PrefsHelper.getBoolean("is_home_refresh_pending"));
        UserInfoModel info = call(l -> UserApi.getInstance().getUserInfo(author, l));
        assertTrue(info.row.follow);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_following).getVisibility());
    }

    @Test
    public void profileEditSavesNameAccountAndGenderOnTheServer() throws Exception {
        String me = register("cat@example.com");
        // Set before the screen starts, so the gender radio button is preselected from
        // preferences.
        PrefsHelper.putString("user_gender", "male");
        ProfileEditActivity screen = Robolectric.setupActivity(ProfileEditActivity.class);
        assertEquals("cat", ((EditText) screen.findViewById(R.id.account_edit)).getText().toString());
        assertTrue(((RadioButton) screen.findViewById(R.id.gender_male)).isChecked());
        ((EditText) screen.findViewById(R.id.first_name_edit)).setText("Cathy");
        ((EditText) screen.findViewById(R.id.account_edit)).setText("cathy_k");
        screen.findViewById(R.id.gender_female).performClick();
        screen.findViewById(R.id.btn_area).performClick();
        waitFor(screen::isFinishing);

        UserInfoModel info = call(l -> UserApi.getInstance().getUserInfo(me, l));
        assertEquals("Cathy", info.row.first_name);
        assertEquals("female", info.row.gender);
        SearchUserModel found = call(l -> UserApi.getInstance().searchUsers("cathy_k", 6, 0, l));
        // A search for the new account finds this user, so the account change was saved along with
        // the name and gender.
        assertEquals(me, found.row.users.get(0).user_id);
    }

    @Test
    public void profileEditRefusesANonAlphanumericAccount() throws Exception {
        register("dan@example.com");
        ProfileEditActivity screen = Robolectric.setupActivity(ProfileEditActivity.class);
        ((EditText) screen.findViewById(R.id.account_edit)).setText("dan kim!");
        screen.findViewById(R.id.btn_area).performClick();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(screen.isFinishing());
        SearchUserModel found = call(l -> UserApi.getInstance().searchUsers("dan", 6, 0, l));
        // The refused edit never reaches the server, which still holds the original account.
        assertEquals("dan", found.row.users.get(0).account);
    }

    @Test
    public void followListShowsFollowersAndFollowings() throws Exception {
        String eve = register("eve@example.com");
        String eveKey = PrefsHelper.getString("hashkey");
        register("fay@example.com");
        // The second user follows the first, so the second user's followings and the first user's
        // followers each hold one entry.
        followUser(eve);

        ListView followings = Robolectric.buildActivity(FollowListActivity.class, new Intent().putExtra("is_follower", false))
                .setup().get().findViewById(R.id.list_view);
        waitFor(() -> followings.getAdapter().getCount() == 1);
        assertEquals("eve", ((UserItem) followings.getAdapter().getItem(0)).account);

        PrefsHelper.putString("hashkey", eveKey);
        ListView followers = Robolectric.buildActivity(FollowListActivity.class, new Intent().putExtra("is_follower", true))
                .setup().get().findViewById(R.id.list_view);
        waitFor(() -> followers.getAdapter().getCount() == 1);
        UserItem fay = (UserItem) followers.getAdapter().getItem(0);
        assertEquals("fay", fay.account);
        // The followed user has not followed back, so the follower row is not marked as following.
        assertFalse(fay.following);
    }

    @Test
    public void notiHistoryListsTheServersNotificationsAndClearsTheCount() throws Exception {
        String gus = register("gus@example.com");
        String gusKey = PrefsHelper.getString("hashkey");
        register("hal@example.com");
        followUser(gus);
        PrefsHelper.putString("hashkey", gusKey);
        // A nonzero count is stored so that the screen's reset to 0 can be seen.
        PrefsHelper.putInt("noti_count", 3);
        final List<NotiIconEvent> events = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void on(NotiIconEvent event) {
                events.add(event);
            }
        };
        EventBus.register(subscriber);
        try {
            ListView list = Robolectric.setupActivity(NotiHistoryActivity.class).findViewById(R.id.list_view);
            // Read straight after setup with no wait, so the screen posts this event synchronously
            // while it starts, with visible set to false.
            assertFalse(events.get(0).visible);
            assertEquals(0, PrefsHelper.getInt("noti_count"));
            waitFor(() -> list.getAdapter().getCount() == 1);
            NotificationItem item = (NotificationItem) list.getAdapter().getItem(0);
            assertEquals("follower", item.type);
            // The follow made above is the single notification, and its message names the user who
            // followed.
            assertTrue(item.message.contains("hal"));
            // A row that showed a photo, bound again to a user without one.
            View row = list.getAdapter().getView(0, null, list);
            ((ImageView) row.findViewById(R.id.profile_img)).setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            // Passing the same row back as convertView rebinds it. For a user without a photo, the
            // image set above must be cleared to no drawable.
            assertNull(((ImageView) list.getAdapter().getView(0, row, list).findViewById(R.id.profile_img)).getDrawable());
        } finally {
            // Unregistered in finally, so the static bus keeps no reference to this subscriber
            // after the test, even when an assertion fails.
            EventBus.unregister(subscriber);
        }
    }
}
