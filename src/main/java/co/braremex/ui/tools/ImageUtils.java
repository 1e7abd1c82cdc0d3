/*
 * Groups small static helpers: URL checks, the screen width, width scaling and the centre-crop
 * rounding that BridgeImgView uses. Nothing is cached, and no helper modifies the bitmap it is
 * given.
 */
package co.braremex.ui.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import co.braremex.app.BridgeApplication;
import co.braremex.tool.StringUtils;

/**
 * Static helpers for image URLs and bitmaps.
 */
public class ImageUtils {

    /**
     * True when there is no image URL (null or ""), so the bundled picture is shown instead.
     */
    public static boolean isEmptyUrl(String url) {
        return StringUtils.isEmpty(url);
    }

    public static boolean isEmpty(String url) {
        // Same result as isEmptyUrl.
        return isEmptyUrl(url);
    }

    /**
     * True for an http:// or https:// URL. A server path such as "/img/1.jpg" still needs the
     * image base in front of it.
     */
    public static boolean isAbsoluteUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Crops the centre square and cuts it to a circle.
     */
    public static Bitmap makeCircle(Bitmap bitmap) {
        return roundCorners(bitmap, 2);
    }

    /**
     * Scales to the given width and keeps the aspect ratio.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // The float cast keeps the fraction before rounding. For example, a 400 x 300 bitmap
        // scaled to 200 gives round(300 * 200 / 400) = 150.
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth() {
        // Uses the application's resources, so no activity is needed.
        return BridgeApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Crops the centre square of the bitmap and rounds its corners with a radius of the side
     * divided by radiusDivisor: 2 gives a circle, 4 a square with rounded corners. For example a
     * 200 x 300 bitmap and 4 give a 200 x 200 square with corners of radius 50.
     */
    static Bitmap roundCorners(Bitmap bitmap, int radiusDivisor) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // ARGB_8888 keeps an alpha channel, so the cut-away corners are transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so the middle of the longer side lands in the square. For 200 x 300
        // the shift is (0, -50).
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        // Float division keeps fractional radii. For example, size 201 with divisor 2 gives 100.5.
        float radius = (float) size / radiusDivisor;
        new Canvas(output).drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
        return output;
    }
}
