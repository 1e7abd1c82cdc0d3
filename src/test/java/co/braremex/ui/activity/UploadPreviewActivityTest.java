/*
 * Exercises the upload preview screen with real JPEG files in temp storage. The edit helper opens
 * the screen with a picture path and answers the editor it starts, so each test begins after the
 * editor step. Pictures must reach the content upload screen with image and thumbnail paths.
 * Saving writes a copy named by date and time, play hands a video to a viewer, and a profile edit
 * uploads a new profile image instead.
 */
package co.braremex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.ServerTestBase;
import co.braremex.api.UserApi;
import co.braremex.data.model.UserInfoModel;
import co.braremex.tool.StoragePaths;
import co.braremex.tool.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Decoding real picture files needs native graphics (and java.io opened to Robolectric).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadPreviewActivityTest extends ServerTestBase {

    /** A JPEG file as the camera or the editor leaves it. */
    static File picture() throws Exception {
        // Each call makes a new temp file, so a test that needs an edited copy gets a path
        // distinct from the original.
        File file = File.createTempFile("picture", ".jpg");
        writePicture(new FileOutputStream(file));
        return file;
    }

    static void writePicture(OutputStream out) throws Exception {
        // A blank 40 by 30 bitmap is compressed to JPEG at quality 90, so the file decodes as a
        // real picture; the stream is closed here, not by the caller.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Opens the preview of a camera picture and answers the editor it starts. */
    private UploadPreviewActivity edit(boolean isProfile, File picture, int result, File edited) {
        // Setup runs the screen's creation, which starts the editor at once. receiveResult then
        // delivers the chosen result code, carrying the edited file as data only when one is
        // given, as a cancelled editor returns none.
        UploadPreviewActivity screen = Robolectric.buildActivity(UploadPreviewActivity.class, new Intent()
                .putExtra("picture", picture.getPath()).putExtra("is_profile", isProfile)).setup().get();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(editor, result, edited != null ? new Intent().setData(Uri.fromFile(edited)) : null);
        return screen;
    }

    static void assertContentUpload(Intent next, String img, String thumb, String type) {
        assertEquals(ContentUploadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(img, next.getStringExtra("img_url"));
        assertEquals(thumb, next.getStringExtra("thumb_url"));
        assertEquals(type, next.getStringExtra("type"));
    }

    @Test
    public void editedPictureGoesToContentUpload() throws Exception {
        File picture = picture(), edited = picture();
        UploadPreviewActivity screen = edit(false, picture, Activity.RESULT_OK, edited);
        // The edited file is the image to upload, the original camera file is the thumbnail, and
        // the screen finishes itself after the hand-off.
        assertContentUpload(shadowOf(screen).getNextStartedActivity(), edited.getPath(), picture.getPath(), "picture");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void okButtonSendsTheUneditedPictureToContentUpload() throws Exception {
        File picture = picture();
        UploadPreviewActivity screen = edit(false, picture, Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.ok_btn).performClick();
        // With the editor cancelled, the OK button sends the original file as both image and
        // thumbnail.
        assertContentUpload(shadowOf(screen).getNextStartedActivity(), picture.getPath(), picture.getPath(), "picture");
    }

    @Test
    public void savedPictureIsNamedByDateAndTime() throws Exception {
        UploadPreviewActivity screen = edit(false, picture(), Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.btn_save).performClick();
        String[] saved = new File(StoragePaths.BRAREMEX_DIR).list((dir, name) -> name.startsWith("BrareMex"));
        assertEquals(1, saved.length);
        // The name must be the prefix, eight digits, an underscore, six digits and .jpg; the count
        // of one assumes no earlier saved file with that prefix is in the directory.
        assertTrue(saved[0], saved[0].matches("BrareMex\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    public void playHandsTheVideoFileToAPlayer() throws Exception {
        File video = File.createTempFile("video", ".mp4");
        // The shadow retriever gets a frame for this path, so the screen can build a thumbnail
        // from a file with no real video data.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getAbsolutePath()), 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        UploadPreviewActivity screen = Robolectric.buildActivity(UploadPreviewActivity.class, new Intent()
                .putExtra("video", video.getPath()).putExtra("thumbnail", video.getPath() + ".jpg")).setup().get();
        screen.findViewById(R.id.btn_play).performClick();
        assertEquals(Uri.fromFile(video), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void editedProfilePhotoBecomesTheProfileImage() throws Exception {
        String me = register("face@example.com");
        UploadPreviewActivity screen = edit(true, picture(), Activity.RESULT_OK, picture());
        // A profile photo starts no further screen; the image reaches the server asynchronously,
        // so the test polls the user info until its image field is non-empty.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
        waitFor(() -> !StringUtils.isEmpty(ServerCalls.<UserInfoModel>call(l -> UserApi.getInstance().getUserInfo(me, l)).row.image));
    }
}
