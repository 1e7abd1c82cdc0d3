/*
 * Posts a video from a seller account, registers a buyer with a given coin balance, and opens the
 * player with the extras a media open passes. A free post plays at once, and a paid post waits for
 * the pay button. With enough coins, paying spends them and starts playback. With too few, the
 * loading view is hidden and the prompt comes back with a dialog.
 */
package co.braremex.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import co.braremex.R;
import co.braremex.ServerTestBase;
import co.braremex.data.model.UserPostsModel;
import co.braremex.tool.DelayedTaskManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static co.braremex.ServerCalls.coins;
import static co.braremex.ServerCalls.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayerActivityTest extends ServerTestBase {

    /**
     * The running test's method name goes into the registered addresses, so every test creates
     * accounts of its own.
     */
    @Rule
    public TestName name = new TestName();

    private VideoPlayerActivity screen;

    @Before
    public void setUp() {
        // Clears the dialog-showing flag on the shared singleton, so a value left by an earlier
        // test doesn't carry into this one.
        DelayedTaskManager.getInstance().setDialogShowing(false);
    }

    /** The seller posts a video at the price; a buyer with the coins opens it as UserActions.openMedia does. */
    private UserPostsModel.Rows open(int price, int buyerCoins) throws Exception {
        register("seller-" + name.getMethodName() + "@example.com");
        UserPostsModel.Rows video = post(price, "video");
        server.setCoins(register("buyer-" + name.getMethodName() + "@example.com"), buyerCoins);
        screen = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent().putExtra("url", video.post)
                .putExtra("coin", video.coin).putExtra("id", video.id).putExtra("is_me", false)
                .putExtra("img_icon", video.post_icon).putExtra("block_screen_shot", false)).setup().get();
        return video;
    }

    private String playing() {
        // Reads the path handed to the shadowed VideoView; null means playback was never started.
        return shadowOf((VideoView) screen.findViewById(R.id.video_layout)).getVideoPath();
    }

    @Test
    public void freePostPlays() throws Exception {
        UserPostsModel.Rows video = open(0, 0);
        assertEquals(video.post, playing());
    }

    @Test
    public void paidPostBoughtWithEnoughCoinsPlays() throws Exception {
        UserPostsModel.Rows video = open(5, 12);
        // A paid post opened without paying must not start the video.
        assertNull(playing());
        screen.findViewById(R.id.btn_layout).performClick();
        waitFor(() -> video.post.equals(playing()));
        // A price of 5 taken from a balance of 12 leaves 7 coins.
        assertEquals(7f, coins(), 0f);
    }

    @Test
    public void payWithTooFewCoinsBringsThePromptBack() throws Exception {
        open(5, 3);
        screen.findViewById(R.id.btn_layout).performClick();
        // Right after the click the loading view shows; the refusal comes back asynchronously,
        // hence the wait for the dialog.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_layout).getVisibility());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.camera_play_layout).getVisibility());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // With 3 coins against a price of 5, the balance stays untouched and no video path is set.
        assertEquals(3f, coins(), 0f);
        assertNull(playing());
    }
}
