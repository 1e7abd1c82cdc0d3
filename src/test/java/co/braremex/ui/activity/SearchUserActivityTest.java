/*
 * Registers two accounts on the test server, types a keyword into the search field, and waits
 * until the list holds exactly one row. It then checks that row's account text and the intent its
 * click starts, so the user id and account name reach the profile screen.
 */
package co.braremex.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchUserActivityTest extends ServerTestBase {

    @Test
    public void typingAKeywordListsTheMatchingUserWhoseRowOpensTheProfile() throws Exception {
        String vera = register("vera.visible@example.com");
        // This account doesn't match the keyword, so the wait for a count of exactly one fails if
        // it is listed as well.
        register("sid.searcher@example.com");
        SearchUserActivity screen = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.search_et)).setText("vera");
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        // Results arrive from the server asynchronously, so the test polls the adapter count
        // instead of reading it at once.
        waitFor(() -> list.getAdapter().getCount() == 1);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("vera.visible", ((TextView) row.findViewById(R.id.account)).getText().toString());
        row.findViewById(R.id.list_item).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(vera, profile.getStringExtra("user_id"));
        assertEquals("vera.visible", profile.getStringExtra("account"));
    }
}
