/*
 * Checks the signed-in user's profile tab against a test server: the counts and posts it loads,
 * taps that start other screens, deleting a post by long press, and the avatar's path through the
 * shared bitmap cache. Accounts are registered in an order that creates a follower. The owner is
 * then registered again so it is the signed-in account when MainActivity starts. The profile
 * helper finds the tab's view among the activity's fragments. The text helper reads a TextView,
 * and width reads the width of a shown bitmap.
 */
package co.braremex.follow;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.api.AccountApi;
import co.braremex.api.MultipartUploader;
import co.braremex.api.UserApi;
import co.braremex.app.BridgeApplication;
import co.braremex.data.model.CommonBase;
import co.braremex.data.model.UserInfoModel;
import co.braremex.data.model.UserPostsModel;
import co.braremex.ui.UiTestBase;
import co.braremex.ui.activity.FollowListActivity;
import co.braremex.ui.activity.ImgPreviewActivity;
import co.braremex.ui.activity.MainActivity;
import co.braremex.ui.activity.ProfileEditActivity;
import co.braremex.ui.tools.BitmapLruCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own profile tab. */
public class ProfileFragmentTest extends UiTestBase {

    @Test
    public void showsCountsAndPostsFromServerAndAPostTapOpensItsViewer() throws Exception {
        String ann = register("ann@example.com");
        ServerCalls.post(0, "picture");
        String priced = ServerCalls.post(7, "picture").id;
        register("bob@example.com");
        ServerCalls.<CommonBase>call(l -> AccountApi.getInstance().followUser(ann, l));
        // Registering the owner's address again signs in as that account; the test relies on it
        // keeping its two posts and the new follower.
        register("ann@example.com");
        MainActivity main = start(MainActivity.class);
        View profile = profile(main);
        waitFor(() -> "2".equals(text(profile, R.id.posts_count)));
        assertEquals("1", text(profile, R.id.followers_count));
        assertEquals("0", text(profile, R.id.following_count));

        // The first page of posts loads 2.5 s after the view is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        GridView grid = profile.findViewById(R.id.profile_list_view);
        // Both posts, the free one and the 7-coin one.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Position 0 holds the 7-coin post, which was made second, so the grid lists newest first.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImgPreviewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(priced, viewer.getStringExtra("id"));
        assertEquals("7", viewer.getStringExtra("coin"));
        assertTrue(viewer.getBooleanExtra("is_me", false));

        // A long press on a post deletes it once confirmed.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        // Confirming sends the delete, and the check below goes to the server rather than the
        // grid.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.postive).performClick();
        // Polls the server's post list for the owner until one post is left.
        waitFor(() -> ServerCalls.<UserPostsModel>call(l -> UserApi.getInstance().getUserPosts(ann, 6, 0, l)).rows.size() == 1);
    }

    @Test
    public void editAndFollowCountsOpenTheirScreens() throws Exception {
        register("ann@example.com");
        MainActivity main = start(MainActivity.class);
        View profile = profile(main);

        // Each click is checked through the next started intent, in the same order as the clicks.
        profile.findViewById(R.id.profile_edit).performClick();
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.follower_layout).performClick();
        Intent followers = shadowOf(main).getNextStartedActivity();
        assertEquals(FollowListActivity.class.getName(), followers.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the check;
        // the following-count check below does the same with true.
        assertTrue(followers.getBooleanExtra("is_follower", false));
        profile.findViewById(R.id.following_layout).performClick();
        assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("is_follower", true));
    }

    @Test
    public void avatarComesThroughTheByteSizedCacheAndDeleteInTheImageDialogRemovesIt() throws Exception {
        String ann = register("ann@example.com");
        File picture = File.createTempFile("avatar", ".png");
        // A plain 40 by 20 PNG is written to a temp file and uploaded as the avatar before the
        // screen starts.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        MultipartUploader.uploadUserImage(picture.getPath());
        MainActivity main = start(MainActivity.class);
        ImageView avatar = profile(main).findViewById(R.id.item_profile_image);
        waitWithClock(() -> avatar.getDrawable() != null);
        // The centre square of the 40 x 20 picture.
        assertEquals(20, width(avatar));
        BitmapLruCache cache = BridgeApplication.getInstance().getImageCache();
        int memoryClass = ((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // One eighth of the memory class in bytes; a memory class of 16 gives 16 * 1024 * 1024 / 8
        // = 2097152.
        assertEquals(memoryClass * 1024 * 1024 / 8, cache.maxSize());
        // Volley decodes at 2 bytes a pixel.
        assertEquals(40 * 20 * 2, cache.size());

        // Tapping the avatar opens an image dialog, and its delete row removes the picture.
        avatar.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_img_layout).performClick();
        // The bundled ic_profile picture is 96 px wide.
        waitWithClock(() -> width(avatar) == 96);
        // After deletion the server reports an empty image for the account.
        assertEquals("", ServerCalls.<UserInfoModel>call(l -> UserApi.getInstance().getUserInfo(ann, l)).row.image);
    }

    private static View profile(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                return fragment.getView();
            }
        }
        // Fails the test when no ProfileFragment is attached to the activity.
        throw new AssertionError("no profile tab");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int width(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }
}
