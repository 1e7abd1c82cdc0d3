/*
 * Checks the discover tab against a test server: it lists other accounts with their post prices
 * and follow buttons, and it sorts and reloads over time. FollowUserAdapter's paging is also
 * checked on its own. The server tests register accounts, start MainActivity and take the first
 * row with firstRow. They then click views and read the started intents, the follow state on the
 * server, and the is_home_refresh_pending flag that follow actions set. Refreshes are limited to
 * one per second, so the timing tests sleep past that window and then run the main looper forward.
 */
package co.braremex.follow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.api.UserApi;
import co.braremex.data.model.UserInfoModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.PrefsHelper;
import co.braremex.ui.UiTestBase;
import co.braremex.ui.activity.ImgPreviewActivity;
import co.braremex.ui.activity.MainActivity;
import co.braremex.ui.activity.ProfileDetailActivity;
import co.braremex.ui.adapter.FollowUserAdapter;
import co.braremex.ui.items.UserItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover tab, which a first start of the main screen opens. */
public class SearchFragmentTest extends UiTestBase {

    @Test
    public void listsOtherUsersWithTheirPostPricesAndTheBundledPictureWhenTheyHaveNone() throws Exception {
        register("bob@example.com");
        ServerCalls.post(1200, "picture");
        register("ann@example.com");
        MainActivity main = start(MainActivity.class);
        View row = firstRow(main);

        assertEquals("bob", ((TextView) row.findViewById(R.id.name_txt)).getText().toString());
        // The row shows the price with a thousands separator, while the viewer intent below
        // carries it as "1200.0".
        assertEquals("1,200", ((TextView) row.findViewById(R.id.coin_txt1)).getText().toString());
        ImageView avatar = row.findViewById(R.id.item_profile_image);
        // The account has no picture, so the shown bitmap must match the bundled ic_profile; only
        // the width is compared.
        int bundledWidth = BitmapFactory.decodeResource(row.getResources(), R.drawable.ic_profile).getWidth();
        assertEquals(bundledWidth, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        row.findViewById(R.id.post_detail1).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImgPreviewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("1200.0", viewer.getStringExtra("coin"));
    }

    @Test
    public void tappingAUserOpensItsProfileAndFollowFollowsItOnTheServer() throws Exception {
        String bob = register("bob@example.com");
        register("ann@example.com");
        MainActivity main = start(MainActivity.class);
        View row = firstRow(main);
        ListView list = main.findViewById(R.id.local_list);

        // Clicking the row view and clicking the list item must both open the same profile.
        row.performClick();
        assertOpensProfileOf(bob, shadowOf(main).getNextStartedActivity());
        list.performItemClick(row, 0, 0);
        assertOpensProfileOf(bob, shadowOf(main).getNextStartedActivity());

        row.findViewById(R.id.btn_follow).performClick();
        // The flag is the only sign that the follow call finished, so it is reset before each
        // later step and then waited on again.
        waitFor(() -> PrefsHelper.getBoolean("is_home_refresh_pending"));
        assertTrue(ServerCalls.<UserInfoModel>call(l -> UserApi.getInstance().getUserInfo(bob, l)).row.follow);

        // Unfollowing asks first; the rebound row shows Bob as followed.
        PrefsHelper.putBoolean("is_home_refresh_pending", false);
        // Binding again with the old row shows the following button that the follow left in place.
        list.getAdapter().getView(0, row, list).findViewById(R.id.btn_following).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.postive).performClick();
        waitFor(() -> PrefsHelper.getBoolean("is_home_refresh_pending"));
        assertFalse(ServerCalls.<UserInfoModel>call(l -> UserApi.getInstance().getUserInfo(bob, l)).row.follow);

        // Discover lists users to follow: once Bob is followed again, a reload leaves him out.
        PrefsHelper.putBoolean("is_home_refresh_pending", false);
        list.getAdapter().getView(0, row, list).findViewById(R.id.btn_follow).performClick();
        waitFor(() -> PrefsHelper.getBoolean("is_home_refresh_pending"));
        // Waits out the one-second window so the tab tap's refresh is not dropped.
        Thread.sleep(1100);
        main.findViewById(R.id.search_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Followed accounts are left out, and the only other account is now followed, so the
        // reloaded list is empty.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aRefreshMovesToTheNextSortOrderOncePerSecond() throws Exception {
        register("ann@example.com");
        MainActivity main = start(MainActivity.class);
        // The first load moves on from the default -sale_date.
        assertEquals("-credit", PrefsHelper.getString("search_sort_type"));

        // Waits past the window so that the tap's first refresh counts.
        Thread.sleep(1100);
        // A tap on the open tab asks for two refreshes; the second comes within a second and is dropped.
        main.findViewById(R.id.search_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The sort moved exactly one step, from -credit to -post_date, so only one of the two
        // refreshes ran.
        assertEquals("-post_date", PrefsHelper.getString("search_sort_type"));
    }

    @Test
    public void aFailedFirstPageHidesTheSpinner() throws Exception {
        register("ann@example.com");
        PrefsHelper.putString("host_port", "http://localhost:1/");
        // Here the spinner is found through the list's grandparent and becomes INVISIBLE, whereas
        // on the home tab it becomes GONE.
        View loading = ((View) start(MainActivity.class).findViewById(R.id.local_list).getParent().getParent()).findViewById(R.id.loading_layout);
        waitFor(() -> loading.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aFullPageAsksForTheNextPageOnceWhileItsLastRowIsBoundAgain() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        List<UserItem> users = new ArrayList<>();
        // Exactly one full page, so the last row's index is DEFAULT_PAGE_SIZE - 1.
        for (int i = 0; i < AppUtils.DEFAULT_PAGE_SIZE; i++) {
            users.add(new UserItem("", "", "user" + i, false, "id" + i));
        }
        FollowUserAdapter adapter = new FollowUserAdapter(screen, R.layout.row_search, users, true);
        List<Integer> pages = new ArrayList<>();
        adapter.setOnPageListener(pages::add);
        ListView list = new ListView(screen);
        // Binding the last row asks for page 2; binding it again with the same view must not ask
        // again, so the listener sees [2] only.
        View last = adapter.getView(users.size() - 1, null, list);
        adapter.getView(users.size() - 1, last, list);
        assertEquals(Arrays.asList(2), pages);
    }

    private static View firstRow(MainActivity main) throws Exception {
        ListView list = main.findViewById(R.id.local_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Only one other account exists, so there must be exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        return list.getAdapter().getView(0, null, list);
    }

    private static void assertOpensProfileOf(String userId, Intent intent) {
        assertEquals(ProfileDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(userId, intent.getStringExtra("user_id"));
        assertEquals("bob", intent.getStringExtra("account"));
    }
}
