/*
 * Lets Volley's ImageLoader store and fetch decoded bitmaps in an LruCache, keyed by URL.
 */
package co.braremex.ui.tools;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for the Volley ImageLoader. The size is counted in bytes, so the oldest bitmaps
 * are dropped once the stored pixels exceed maxSizeBytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSizeBytes) {
        super(maxSizeBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Bytes per row times rows. For example, a 100 x 100 ARGB_8888 bitmap counts as 400 x 100
        // = 40,000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
