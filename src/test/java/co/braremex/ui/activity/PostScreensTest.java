/*
 * Drives the post screens under Robolectric with the test server. Taking a picture hands the file
 * to the upload preview, and the content upload screen posts a picture with a description and a
 * price. The image preview lets another user buy a paid post, and the owner deletes a post from
 * the more screen. Server state is checked afterwards through ServerCalls.call on UserApi.
 */
package co.braremex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.ServerTestBase;
import co.braremex.api.UserApi;
import co.braremex.data.model.PostDetailModel;
import co.braremex.data.model.UserPostsModel;
import co.braremex.tool.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static co.braremex.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostScreensTest extends ServerTestBase {

    /**
     * Writes a 4 × 4 RGB JPEG with the JVM's ImageIO into a new temp file and returns its path, so
     * the upload has a real image file to send.
     */
    private static String jpeg() throws Exception {
        File file = File.createTempFile("shot", ".jpg");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    @Test
    public void pictureHandsTheShotToUploadPreview() throws Exception {
        PictureActivity screen = Robolectric.buildActivity(PictureActivity.class, new Intent().putExtra("is_profile", true)).setup().get();
        // With is_profile set, the video control starts out gone.
        assertEquals(View.GONE, screen.findViewById(R.id.video).getVisibility());
        screen.findViewById(R.id.btn_take_picture).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UploadPreviewActivity.class.getName(), next.getComponent().getClassName());
        // The shot is saved to a real file whose path goes out as the picture extra, together with
        // orientation 0 and the is_profile flag carried over.
        assertTrue(new File(next.getStringExtra("picture")).exists());
        assertEquals(0, next.getIntExtra("orientation", -1));
        assertTrue(next.getBooleanExtra("is_profile", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void contentUploadPostsWithDescriptionAndPrice() throws Exception {
        String me = register("ivy@example.com");
        ContentUploadActivity screen = Robolectric.buildActivity(ContentUploadActivity.class, new Intent()
                .putExtra("img_url", jpeg()).putExtra("thumb_url", jpeg()).putExtra("type", "picture"))
                .setup().get();
        ((EditText) screen.findViewById(R.id.desc_edit)).setText("at the lake");
        ((EditText) screen.findViewById(R.id.coin_edit)).setText("7");
        screen.findViewById(R.id.upload_btn).performClick();
        // The screen finishes only after the asynchronous upload, so its finishing is the point at
        // which the server is checked.
        waitFor(screen::isFinishing);

        UserPostsModel posts = call(l -> UserApi.getInstance().getUserPosts(me, 6, 0, l));
        // The post just uploaded is the user's only one, and its coin comes back as the string
        // typed into the price field.
        assertEquals("7", posts.rows.get(0).coin);
        PostDetailModel post = call(l -> UserApi.getInstance().getPost(posts.rows.get(0).id, l));
        assertEquals("at the lake", post.row.description);
    }

    @Test
    public void imgPreviewBuysAPaidPostWithCoins() throws Exception {
        register("jon@example.com");
        String id = ServerCalls.post(5, "picture").id;
        String buyer = register("kim@example.com");
        server.setCoins(buyer, 12);
        ImgPreviewActivity screen = Robolectric.buildActivity(ImgPreviewActivity.class,
                new Intent().putExtra("id", id).putExtra("coin", "5").putExtra("is_me", false)).setup().get();
        // Waits for the loading layout to disappear before it checks the pay button's visibility.
        waitFor(() -> screen.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        View pay = screen.findViewById(R.id.btn_layout);
        assertEquals(View.VISIBLE, pay.getVisibility());

        pay.performClick();
        waitFor(() -> pay.getVisibility() == View.GONE);
        // The buyer started with 12 coins and paid the price of 5, so 7 remain. The preference
        // holds the float's string form, 7.0.
        assertEquals(7f, ServerCalls.coins(), 0f);
        assertEquals("7.0", PrefsHelper.getString("user_coin"));
    }

    @Test
    public void ownPostIsDeletedThroughMoreAndItsViewerCloses() throws Exception {
        String me = register("lea@example.com");
        String id = ServerCalls.post(5, "picture").id;
        ImgPreviewActivity viewer = Robolectric.buildActivity(ImgPreviewActivity.class,
                new Intent().putExtra("id", id).putExtra("coin", "5").putExtra("is_me", true)).setup().get();
        waitFor(() -> viewer.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        // The owner, who opened the screen with is_me true, gets no pay button.
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_layout).getVisibility());

        viewer.findViewById(R.id.more_layout).performClick();
        Activity more = follow(viewer);
        assertEquals(id, more.getIntent().getStringExtra("id"));
        more.findViewById(R.id.delete_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.postive).performClick();
        // Deleting from the more screen also finishes the viewer that opened it, straight after
        // the dialog's positive button.
        assertTrue(viewer.isFinishing());
        // The server side of the delete completes asynchronously, so the posts list is polled
        // until it is empty.
        waitFor(() -> ServerCalls.<UserPostsModel>call(l -> UserApi.getInstance().getUserPosts(me, 6, 0, l)).rows.isEmpty());
    }
}
