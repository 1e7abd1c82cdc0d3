/*
 * Shows another user's profile, identified by the user_id and account extras. onCreate wires the
 * follow buttons and the post grid, then starts loadUserInfo and loadPosts at offset 0 without
 * waiting on either. The grid adapter asks for more pages through its page listener. Follow and
 * unfollow change the buttons at once and then call UserActions; if the request fails,
 * FollowStateEvent sets the buttons back. The bus registration lasts from onCreate to onDestroy.
 */
package co.braremex.ui.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.api.BaseApi;
import co.braremex.api.UserActions;
import co.braremex.api.UserApi;
import co.braremex.app.BridgeApplication;
import co.braremex.bus.EventBus;
import co.braremex.data.model.UserInfoModel;
import co.braremex.data.model.UserPostsModel;
import co.braremex.event.FollowStateEvent;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.PrefsHelper;
import co.braremex.tool.StringUtils;
import co.braremex.ui.adapter.ProfilePostGridAdapter;
import co.braremex.ui.comp.CustomGridView;
import co.braremex.ui.items.ProfilePostItem;
import co.braremex.ui.listener.ProfilePostClickListener;
import co.braremex.ui.tools.BridgeImgView;
import co.braremex.ui.tools.ImageUtils;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Another user's profile: header, follow toggle and a grid of their posts. A failed follow or
 * unfollow comes back as FollowStateEvent and puts the button back.
 */
public class ProfileDetailActivity extends CommonActivity {

    /**
     * account is used as the title and in the unfollow prompt; userId keys every request.
     */
    private String account;
    private String userId;

    private BridgeImgView profileImage;
    private TextView nameText, descText, postsCountText, followersCountText, followingCountText;
    /**
     * Exactly one of the two is visible once setFollowState has run.
     */
    private View followButton, followingButton;

    private CustomGridView postGrid;
    private ArrayList<ProfilePostItem> postItems;
    private ProfilePostGridAdapter postAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(ProfileDetailActivity.class.toString());

        account = getIntent().getStringExtra("account");
        // user_id is needed throughout: every request uses it, and loadUserInfo compares it with
        // the stored id.
        userId = getIntent().getStringExtra("user_id");

        setContentView(R.layout.activity_profile_detail);
        setActionBarTitle(account);

        profileImage = (BridgeImgView) findViewById(R.id.item_profile_image);
        nameText = (TextView) findViewById(R.id.name_txt);
        descText = (TextView) findViewById(R.id.desc_txt);
        postsCountText = (TextView) findViewById(R.id.posts_count);
        followersCountText = (TextView) findViewById(R.id.followers_count);
        followingCountText = (TextView) findViewById(R.id.following_count);
        followButton = findViewById(R.id.btn_follow);
        followingButton = findViewById(R.id.btn_following);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before flipping the buttons, so an offline tap leaves them as they were
                // and only shows the dialog.
                if (AppUtils.isNetworkAvailable()) {
                    setFollowState(true);
                    UserActions.followUser(userId, ProfileDetailActivity.this);
                } else {
                    DialogUtils.showNoInternetDialog(ProfileDetailActivity.this);
                }
            }
        });
        followingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable()) {
                    // Unfollowing asks for confirmation first; the buttons change only when it is
                    // confirmed.
                    DialogUtils.showConfirmDialog(ProfileDetailActivity.this, getString(R.string.notice),
                            getString(R.string.profile_cancel_follow, account), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setFollowState(false);
                                    UserActions.unfollowUser(userId, ProfileDetailActivity.this);
                                }
                            }, true, true, null);
                } else {
                    DialogUtils.showNoInternetDialog(ProfileDetailActivity.this);
                }
            }
        });

        postGrid = (CustomGridView) findViewById(R.id.profile_list_view);
        // Not the signed-in user's posts, so isMe stays false.
        postGrid.setOnItemClickListener(new ProfilePostClickListener());
        postItems = new ArrayList<>();
        postAdapter = new ProfilePostGridAdapter(this, R.layout.row_profile, postItems, false);
        postGrid.setAdapter(postAdapter);
        postAdapter.setOnPageListener(new ProfilePostGridAdapter.PageListener() {
            @Override
            public void onPageChanged(int page) {
                // Page numbers start at 1: page 2 asks for one page size of posts starting right
                // after the first page.
                loadPosts(AppUtils.DEFAULT_PAGE_SIZE, AppUtils.DEFAULT_PAGE_SIZE * (page - 1));
            }
        });

        EventBus.register(this);

        loadUserInfo();
        // Both loads start without waiting for each other, so the header and the grid fill in
        // whichever order the replies arrive.
        loadPosts(AppUtils.DEFAULT_PAGE_SIZE, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered only on destroy, so follow failures also reach this screen while it is
        // paused.
        EventBus.unregister(this);
    }

    private void setFollowState(boolean following) {
        // true shows the following button and false the follow button.
        followButton.setVisibility(following ? View.GONE : View.VISIBLE);
        followingButton.setVisibility(following ? View.VISIBLE : View.GONE);
    }

    private void loadUserInfo() {
        UserApi.getInstance().getUserInfo(userId, new BaseApi.ResponseListener<UserInfoModel>() {
            @Override
            public void onSuccess(UserInfoModel response) {
                // A reply with any other code leaves the header as laid out.
                if (response.code == 20000) {
                    UserInfoModel.Row row = response.row;
                    nameText.setText(row.first_name);
                    if (StringUtils.isEmpty(row.aboutme)) {
                        descText.setVisibility(View.GONE);
                    } else {
                        descText.setVisibility(View.VISIBLE);
                        descText.setText(row.aboutme);
                    }
                    // The counts come from the user info reply and are not changed when the follow
                    // state changes locally.
                    postsCountText.setText(row.post_count + "");
                    followersCountText.setText(row.follower_count + "");
                    followingCountText.setText(row.following_count + "");
                    // No follow button on one's own profile.
                    if (!userId.equals(PrefsHelper.getString("user_id"))) {
                        setFollowState(row.follow);
                    }

                    // Without an image the default profile drawable is shown; both paths pass the
                    // same radius argument.
                    if (ImageUtils.isEmpty(row.image)) {
                        profileImage.setPendingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_profile), 2);
                    } else {
                        profileImage.loadWithRadius(row.image, BridgeApplication.getInstance().getImageLoader(), 2);
                    }
                }
            }
        });
    }

    /**
     * Offset 0 replaces the list; later pages are appended once.
     */
    private void loadPosts(int limit, final int offset) {
        UserApi.getInstance().getUserPosts(userId, limit, offset, new BaseApi.ResponseListener<UserPostsModel>() {
            @Override
            public void onSuccess(UserPostsModel response) {
                if (response.code == 20000) {
                    if (offset == 0) {
                        postItems.clear();
                    }
                    // With page size P, the second page (offset P) appends only when the list
                    // holds at most P rows, so a repeated reply is ignored.
                    if (postItems.size() - 1 < offset) {
                        for (UserPostsModel.Rows row : response.rows) {
                            postItems.add(new ProfilePostItem(row));
                        }
                    }
                    // Called even when nothing was appended; the grid simply redraws.
                    postAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A follow or unfollow request failed: the flag is the state to show again.
     */
    @Subscribe
    public void onFollowStateEvent(FollowStateEvent event) {
        setFollowState(event.getFlag());
    }
}
