/*
 * Displays one image post opened with extras for its id, coin price, image and icon URLs, and
 * ownership. onCreate shows the icon, then loadPostDetail fetches the post. It swaps in the full
 * image when the viewer owns the post, the post is free or it was bought; otherwise it shows the
 * pay button. Likes are toggled locally by setLikeState and sent once in onPause when they differ
 * from the server value. Buying goes through UserActions.loadCoinsForPost, and bus events
 * registered for the activity's lifetime then reload the post, hide the spinner or close the
 * screen.
 */
package co.braremex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.api.BaseApi;
import co.braremex.api.UserActions;
import co.braremex.api.UserApi;
import co.braremex.bus.EventBus;
import co.braremex.data.model.PostDetailModel;
import co.braremex.event.CloseViewerEvent;
import co.braremex.event.SearchEvent;
import co.braremex.event.TextEvent;
import co.braremex.tool.AppUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.StringUtils;
import co.braremex.ui.tools.ImageLoaderInitializer;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

/**
 * Shows an image post, the image counterpart of VideoPlayerActivity. Until a paid post is bought
 * only its icon is shown with a pay button. The like state is sent to the server in onPause.
 */
public class ImgPreviewActivity extends CommonActivity {

    /**
     * True while the screen is in front, so UserActions.openMedia does not stack a second one.
     */
    public static boolean isVisible = false;

    /**
     * coin is the price text shown on the pay button; imageUrl starts from the intent and may be
     * replaced by the URL in the post detail.
     */
    private String postId, coin, imageUrl, iconUrl;
    private boolean isMe, isFree, blockScreenShot;

    private ImageView image, likeImage;
    private TextView descText, likeNum, commentNum;
    private View payButton, loadingLayout;

    private int likeCount;
    /**
     * liked is what the screen shows and serverLiked what the server last had; onPause compares
     * the two to decide whether a request is needed.
     */
    private boolean liked, serverLiked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(ImgPreviewActivity.class.toString());

        setContentView(R.layout.activity_img_preview);
        setActionBarVisible(false);
        AppUtils.applyStatusBarColor(this, getWindow(), android.R.color.black);
        ImageLoaderInitializer.initImageLoader(this);

        Intent intent = getIntent();
        coin = StringUtils.normalize(intent.getStringExtra("coin"));
        postId = intent.getStringExtra("id");
        imageUrl = AppUtils.getFullImageUrl(intent.getStringExtra("url"));
        iconUrl = AppUtils.getFullImageUrl(intent.getStringExtra("img_icon"));
        isMe = intent.getBooleanExtra("is_me", false);
        blockScreenShot = intent.getBooleanExtra("block_screen_shot", false);
        // A coin of "0" makes the post free, as in the video player.
        isFree = "0".equals(coin);

        // As in the video player, every post that is not free gets a secure window.
        if (blockScreenShot || !isFree) {
            AppUtils.setSecureWindow(getWindow());
        }

        image = (ImageView) findViewById(R.id.bridge_img);
        likeImage = (ImageView) findViewById(R.id.like_img);
        descText = (TextView) findViewById(R.id.desc_txt);
        likeNum = (TextView) findViewById(R.id.like_num);
        commentNum = (TextView) findViewById(R.id.comment_num);
        payButton = findViewById(R.id.btn_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        // The spinner runs from the start; loadingLayout is hidden when the post detail returns,
        // whether the load succeeded or not.
        AppUtils.startSpinning((ImageView) findViewById(R.id.loading_img));

        ((TextView) findViewById(R.id.coin_txt)).setText(coin);
        TextView payText = (TextView) findViewById(R.id.btn_common_txt);
        payText.setText(getString(R.string.get));
        payText.setAllCaps(true);

        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.like_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps pass update true so the shown count moves with the toggle: 5 likes becomes
                // 6, and a second tap brings it back to 5.
                setLikeState(!liked, true);
            }
        });
        findViewById(R.id.comment_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ImgPreviewActivity.this, CommentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("post_id", postId).putExtra("is_me", isMe));
                // Zero transition resources suppress the open animation.
                overridePendingTransition(0, 0);
            }
        });
        // Only the owner gets the more menu, which can delete the post.
        if (isMe) {
            View moreLayout = findViewById(R.id.more_layout);
            moreLayout.setVisibility(View.VISIBLE);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ImgPreviewActivity.this, MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("id", postId));
                    overridePendingTransition(0, 0);
                }
            });
        }
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner stays up until onPurchaseEndEvent or a reload hides it.
                loadingLayout.setVisibility(View.VISIBLE);
                UserActions.loadCoinsForPost(postId, ImgPreviewActivity.this);
            }
        });

        // The icon is shown until the post detail says the full image may be seen.
        ImageLoader.getInstance().displayImage(iconUrl, image);
        // Registered until onDestroy, so purchase and close events also arrive while this screen
        // is paused behind CommentsActivity or MoreActivity.
        EventBus.register(this);
        loadPostDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        // send the like state to the server only when it differs from the loaded one
        if (liked != serverLiked) {
            if (liked) {
                UserActions.likePost(postId);
            } else {
                UserActions.unlikePost(postId);
            }
            // Recording the sent state keeps a later pause from sending the same like again, and
            // two taps that cancel out send nothing.
            serverLiked = liked;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    private void loadPostDetail() {
        UserApi.getInstance().getPost(postId, new BaseApi.ResponseListener<PostDetailModel>() {
            @Override
            public void onSuccess(PostDetailModel item) {
                if (item.code == 20000) {
                    // Callers without the media URL (notifications, purchases) pass null.
                    String url = AppUtils.getFullImageUrl(item.row.post);
                    if (!StringUtils.isEmpty(url)) {
                        imageUrl = url;
                    }
                    // The full image is loaded only here; otherwise the icon from onCreate stays
                    // under the pay button.
                    if (isMe || isFree || item.row.purchased) {
                        payButton.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(imageUrl, image);
                    } else {
                        payButton.setVisibility(View.VISIBLE);
                    }
                    if (StringUtils.isEmpty(item.row.description)) {
                        descText.setVisibility(View.GONE);
                    } else {
                        descText.setVisibility(View.VISIBLE);
                        descText.setText(item.row.description);
                    }
                    likeCount = item.row.like_cnt;
                    // update false keeps the count at the server's like_cnt. serverLiked is reset
                    // too, so a reload after a purchase replaces any local toggle not yet sent.
                    setLikeState(item.row.liked, false);
                    serverLiked = item.row.liked;
                    commentNum.setText("" + item.row.comment_cnt);
                }
                // Runs for every reply whatever its code, so the spinner is hidden even when the
                // code is not 20000.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(int code, String message) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    private void setLikeState(boolean like, boolean update) {
        liked = like;
        // Only user taps adjust the count; server loads set likeCount first and pass false.
        if (update) likeCount += like ? 1 : -1;
        AppUtils.setBackgroundCompat(this, like ? R.drawable.btn_like_p : R.drawable.btn_like, likeImage, getResources());
        likeNum.setText("" + likeCount);
    }

    /**
     * The post was bought: reload it, which now shows the full image.
     */
    @Subscribe
    public void onPostPurchasedEvent(TextEvent event) {
        // Only a purchase event for this post id triggers a reload.
        if (event.isEnabled() && event.getText().equals(postId)) {
            loadPostDetail();
        }
    }

    /**
     * Posted when the purchase ends, paid or short of coins.
     */
    @Subscribe
    public void onPurchaseEndEvent(SearchEvent event) {
        // Hides the spinner whatever the outcome; after a failed purchase the pay button stays
        // visible for another try.
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Posted by MoreActivity after the post is deleted.
     */
    @Subscribe
    public void onCloseEvent(CloseViewerEvent event) {
        // Any CloseViewerEvent closes this viewer, whichever screen posted it.
        finish();
    }
}
