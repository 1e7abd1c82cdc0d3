/*
 * Checks the home grid of the main screen, which shows posts from the accounts the signed-in user
 * follows, against a test server. Each test registers the accounts it needs and sets preferences
 * before starting MainActivity, because the account registered last is the one the screen runs as.
 * It then waits on the grid adapter, a preference, or a layout's visibility. The home helper finds
 * the grid by id.
 */
package co.braremex.follow;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.api.AccountApi;
import co.braremex.data.model.CommonBase;
import co.braremex.tool.PrefsHelper;
import co.braremex.ui.UiTestBase;
import co.braremex.ui.activity.ImgPreviewActivity;
import co.braremex.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home tab. */
public class FollowFragmentTest extends UiTestBase {

    @Test
    public void showsThePostsOfFollowedUsersAndATapOpensTheViewer() throws Exception {
        // Two accounts post but only one is followed, so the grid must end with exactly one cell.
        String bob = register("bob@example.com");
        String boat = ServerCalls.post(5, "picture").id;
        register("cy@example.com");
        ServerCalls.post(0, "picture");
        register("ann@example.com");
        ServerCalls.<CommonBase>call(l -> AccountApi.getInstance().followUser(bob, l));
        PrefsHelper.putBoolean("main_home", true);
        GridView grid = home(start(MainActivity.class));
        waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("bob", ((TextView) cell.findViewById(R.id.name_txt)).getText().toString());

        grid.performItemClick(cell, 0, 0);
        Intent viewer = shadowOf((MainActivity) grid.getContext()).getNextStartedActivity();
        assertEquals(ImgPreviewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the post id and its 5-coin price as string extras.
        assertEquals(boat, viewer.getStringExtra("id"));
        assertEquals("5", viewer.getStringExtra("coin"));
    }

    @Test
    public void anEmptyFirstPageReplacesTheCachedPostsWithTheEmptyState() throws Exception {
        register("ann@example.com");
        // A cached page with one post; the new account follows nobody, so the server's empty first
        // page must replace it.
        PrefsHelper.putString("last_home_data", "{\"code\":20000,\"rows\":[{\"id\":\"9\",\"coin\":\"0\",\"post_type\":\"image\"}]}");
        GridView grid = home(start(MainActivity.class));
        // The cache is emptied once the first page is handled, which makes it a reliable point to
        // wait for.
        waitFor(() -> PrefsHelper.getString("last_home_data").isEmpty());
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, ((View) grid.getParent()).findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void aFailedFirstPageHidesTheSpinner() throws Exception {
        register("ann@example.com");
        // An unreachable host makes the first page fail.
        PrefsHelper.putString("host_port", "http://localhost:1/");
        View loading = ((View) home(start(MainActivity.class)).getParent()).findViewById(R.id.loading_layout);
        waitFor(() -> loading.getVisibility() == View.GONE);
    }

    private static GridView home(MainActivity main) {
        return main.findViewById(R.id.follow_listview);
    }
}
