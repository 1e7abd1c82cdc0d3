/*
 * Prepares camera and gallery bitmaps and keeps the media store in step with files the app writes.
 * A decoded picture is uprighted from its EXIF tag, scaled, then cut to a screen-shaped centre.
 * updateMediaStore clears old store rows through deleteFromMediaStore before asking the scanner to
 * index the file again. All methods are static and keep no state.
 */
package co.braremex.tool;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import co.braremex.app.BridgeApplication;

import java.io.File;
import java.io.IOException;

/**
 * Bitmap steps for pictures before they go to the editor, and the media store entries of the
 * files the app writes.
 */
public class MediaUtil {

    /**
     * Turns the bitmap by the EXIF orientation stored in the file at path. A file without that
     * tag, or one that can't be read, leaves the bitmap as it is; a null bitmap stays null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path) {
        // Stays 0 when the tag is missing or normal, and also for mirrored or transposed values,
        // since only the three plain rotations are matched.
        int degrees = 0;

        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            // An unreadable file only prints the stack trace; degrees is still 0, so the bitmap
            // comes back unturned.
            e.printStackTrace();
        }

        // Checked after the EXIF read, so a null bitmap with a valid path also returns null
        // without touching the matrix.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Builds a new, turned bitmap with filtering on; the passed bitmap is not recycled here,
        // so the caller still owns it. A 90 or 270 turn swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Options for decoding a full picture. As for the album preview, devices at API 18 or below
     * decode as RGB_565, which halves the pixel memory.
     */
    public static BitmapFactory.Options getDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (!AppUtils.isSdkAbove(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        return options;
    }

    /**
     * Cuts the centre of the bitmap to the screen's proportions: upright for a portrait picture,
     * on its side for a landscape one. For example, on a 720 x 1280 screen a 960 x 1280 portrait
     * picture becomes 720 x 1280, and a 1280 x 960 landscape picture becomes 1280 x 720.
     */
    public static Bitmap cropBitmap(Context context, Bitmap bitmap, boolean isPortrait) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        float longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        // width / height of the result
        float ratio = isPortrait ? shortSide / longSide : longSide / shortSide;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = width;
        int newHeight = height;

        // Wider than the target: keep the full height and trim the width. With ratio 0.5625, a 960
        // x 1280 picture gives newWidth round(1280 x 0.5625) = 720 and an x offset of (960 - 720)
        // / 2 = 120.
        if ((float) width / height > ratio) {
            newWidth = Math.round(height * ratio);
        } else {
            // Taller than or equal to the target: keep the full width and trim the height. A 1280
            // x 960 picture against 1280 / 720 gives round(1280 / 1.7778) = 720 and a y offset of
            // 120.
            newHeight = Math.round(width / ratio);
        }

        return Bitmap.createBitmap(bitmap, (width - newWidth) / 2, (height - newHeight) / 2, newWidth, newHeight);
    }

    /**
     * The album steps for a camera picture: the longer side becomes 1280 px, then the centre is
     * cut as in cropBitmap.
     */
    public static Bitmap processBitmap(Context context, Bitmap bitmap, boolean isPortrait) {
        // The rate also enlarges small pictures: 640 x 480 gives rate 2 and becomes 1280 x 960,
        // while 4000 x 3000 gives 0.32 and also becomes 1280 x 960.
        float rate = 1280f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * rate), Math.round(bitmap.getHeight() * rate), true);
        return cropBitmap(context, scaledBitmap, isPortrait);
    }

    /**
     * Has the media scanner enter a file the app has just written, as a picture or as a video.
     */
    public static void processMedia(Context context, String path, boolean isImage) {
        // The scan runs asynchronously, and the null callback means no one is told when the entry
        // exists.
        MediaScannerConnection.scanFile(context, new String[]{path},
                new String[]{isImage ? "image/jpeg" : "video/mp4"}, null);
    }

    /**
     * Refreshes the entry of a picture file the app has rewritten: the old entry for the path is
     * removed and the file scanned again.
     */
    public static void updateMediaStore(ContentResolver resolver, File file) {
        // Removing first means the rescan starts from no row for this path.
        deleteFromMediaStore(resolver, file);
        processMedia(BridgeApplication.getInstance(), file.getAbsolutePath(), true);
    }

    /**
     * Removes the media store entry for the file's path. The file itself stays on disk.
     */
    public static void deleteFromMediaStore(ContentResolver resolver, File file) {
        Uri files = MediaStore.Files.getContentUri("external");
        // Matches the DATA column against the absolute path as an exact string, so the same file
        // under another path spelling is not found. Every matching row is then deleted, duplicates
        // included.
        Cursor cursor = resolver.query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                resolver.delete(ContentUris.withAppendedId(files, cursor.getLong(0)), null, null);
            }
            cursor.close();
        }
    }
}
