/*
 * Drives the album screen under Robolectric. With one image inserted into the MediaStore, the edit
 * button launches an editor, and the editor's result is passed on to the content upload screen
 * before the album finishes; with no images the button starts nothing.
 */
package co.braremex.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import co.braremex.R;
import co.braremex.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static co.braremex.ui.activity.UploadPreviewActivityTest.assertContentUpload;
import static co.braremex.ui.activity.UploadPreviewActivityTest.picture;
import static co.braremex.ui.activity.UploadPreviewActivityTest.writePicture;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode handles the picture written below as a real image instead of going through
 * Robolectric's legacy graphics shadows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActivityTest extends ServerTestBase {

    @Test
    public void checkedAlbumPictureIsEditedAndGoesToContentUpload() throws Exception {
        File edited = picture();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "album.jpg");
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        // insert returns the new row's content Uri and writePicture fills it with image data, so
        // the album holds exactly one entry.
        writePicture(media.openOutputStream(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row)));
        AlbumActivity screen = Robolectric.buildActivity(AlbumActivity.class).setup().get();

        screen.findViewById(R.id.btn_area).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        // The editor's reply carries the edited file as a file Uri. The album uses that path for
        // both of the paths checked below, with album as the source tag.
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(edited)));

        assertContentUpload(shadowOf(screen).getNextStartedActivity(), edited.getPath(), edited.getPath(), "album");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theEditButtonOfAnEmptyAlbumDoesNothing() {
        AlbumActivity screen = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        screen.findViewById(R.id.btn_area).performClick();
        // Without any MediaStore rows the click launches nothing, not even the editor.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
