package co.braremex.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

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

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActivityTest extends ServerTestBase {

    @Test
    public void checkedAlbumPictureIsEditedAndGoesToContentUpload() throws Exception {
        File edited = picture();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "album.jpg");
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        writePicture(media.openOutputStream(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row)));
        AlbumActivity screen = Robolectric.buildActivity(AlbumActivity.class).setup().get();

        screen.findViewById(R.id.btn_area).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(edited)));

        assertContentUpload(shadowOf(screen).getNextStartedActivity(), edited.getPath(), edited.getPath(), "album");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCellThatReusesTheCheckedCellsViewIsCheckedWhenTapped() throws Exception {
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : new String[] {"one.jpg", "two.jpg"}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            writePicture(media.openOutputStream(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row)));
        }
        GridView grid = Robolectric.buildActivity(AlbumActivity.class).setup().get().findViewById(R.id.gridview);
        View checked = grid.getChildCount() > 0 ? grid.getChildAt(0) : grid.getAdapter().getView(0, null, grid);
        View second = grid.getAdapter().getView(1, checked, grid);
        second.findViewById(R.id.thumbImage).performClick();
        assertTrue(second.findViewById(R.id.thumbBackground).isPressed());
    }

    @Test
    public void theEditButtonOfAnEmptyAlbumDoesNothing() {
        AlbumActivity screen = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        screen.findViewById(R.id.btn_area).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
