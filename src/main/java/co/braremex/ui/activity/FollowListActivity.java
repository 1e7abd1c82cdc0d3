/*
 * Loads a paged list of users for the signed-in account: either its followers or the accounts it
 * follows. The is_follower extra picks which, and the choice is fixed for the activity's life.
 * onCreate builds the adapter over a shared users list and loads offset 0. When the adapter asks
 * for another page, its page number becomes an offset, and loadUsers appends the reply to the same
 * list before notifying the adapter. The empty layout is toggled after every successful reply.
 */
package co.braremex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import co.braremex.R;
import co.braremex.api.BaseApi;
import co.braremex.api.UserApi;
import co.braremex.data.model.FollowListModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.Logger;
import co.braremex.ui.adapter.FollowUserAdapter;
import co.braremex.ui.items.UserItem;

import java.util.ArrayList;

/**
 * The signed-in user's followers (is_follower true) or the users they follow. Rows open the
 * user's profile and follow or unfollow through the adapter.
 */
public class FollowListActivity extends CommonActivity {

    /**
     * Read once from the intent in onCreate; it decides the title, the adapter's row mode and
     * which UserApi call loadUsers makes.
     */
    private boolean isFollower;

    private ListView listView;
    private View emptyLayout;
    private ArrayList<UserItem> users;
    private FollowUserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(FollowListActivity.class.toString());

        isFollower = getIntent().getBooleanExtra("is_follower", false);

        setContentView(R.layout.activity_follow_list);
        setActionBarTitle(getString(isFollower ? R.string.follow_list_followers : R.string.follow_list_following));

        listView = (ListView) findViewById(R.id.list_view);
        emptyLayout = findViewById(R.id.empty_layout);

        users = new ArrayList<>();
        // Everyone in the following list is followed, so only the follower list shows each row's
        // own follow state.
        adapter = new FollowUserAdapter(this, R.layout.row_search, users, isFollower);
        listView.setAdapter(adapter);
        adapter.setOnPageListener(new FollowUserAdapter.PageListener() {
            @Override
            public void onPageChanged(int page) {
                // Pages count from 1, so page 1 maps to offset 0 and page 3 to twice the page
                // size.
                loadUsers(AppUtils.DEFAULT_PAGE_SIZE * (page - 1));
            }
        });

        loadUsers(0);
    }

    private void loadUsers(final int offset) {
        BaseApi.ResponseListener<FollowListModel> listener = new BaseApi.ResponseListener<FollowListModel>() {
            @Override
            public void onSuccess(FollowListModel result) {
                // Only a reply with code 20000 touches the list; any other code leaves the rows
                // and the empty view as they were.
                if (result.code == 20000) {
                    if (offset == 0) {
                        users.clear();
                    }
                    // Appends only while the list holds no more than offset rows, so a second
                    // reply for a page already appended is dropped. With page size P, after two
                    // pages the list has 2P rows, and a repeated offset-P reply fails 2P-1 < P.
                    if (users.size() - 1 < offset) {
                        for (FollowListModel.Rows row : result.rows) {
                            // No posts are given, so the adapter hides the post row.
                            users.add(new UserItem(row.image, "", row.account, row.following, row.user_id));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        };
        // A null user id means the signed-in user.
        if (isFollower) {
            UserApi.getInstance().getFollowers(null, AppUtils.DEFAULT_PAGE_SIZE, offset, listener);
        } else {
            UserApi.getInstance().getFollowings(null, AppUtils.DEFAULT_PAGE_SIZE, offset, listener);
        }
    }
}
