/*
 * Checks two things in the application: how its image cache is sized and what it evicts, and that
 * its request queue delivers a GsonRequest answer from the server parsed into a SettingsModel.
 */
package co.braremex.app;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import co.braremex.ServerTestBase;
import co.braremex.api.GsonRequest;
import co.braremex.data.model.SettingsModel;
import co.braremex.ui.tools.BitmapLruCache;

import com.android.volley.Request;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class BridgeApplicationTest extends ServerTestBase {

    @Test
    public void theImageCacheHoldsAnEighthOfTheHeapClassInBytes() {
        BridgeApplication app = BridgeApplication.getInstance();
        int memoryClass = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        BitmapLruCache cache = app.getImageCache();
        // The maximum size in bytes is an eighth of the memory class in megabytes. For example, a
        // memory class of 64 gives 64 * 1024 * 1024 / 8 = 8388608.
        assertEquals(memoryClass * 1024 * 1024 / 8, cache.maxSize());

        // ARGB_8888 uses 4 bytes per pixel, so one 1024-wide row costs 4096 bytes. For a cache of
        // 8388608 bytes, 8388608 / 4096 / 2 gives 1024 rows, which is half the cache.
        int halfCacheRows = cache.maxSize() / (1024 * 4) / 2;
        cache.putBitmap("first", Bitmap.createBitmap(1024, halfCacheRows, Bitmap.Config.ARGB_8888));
        cache.putBitmap("second", Bitmap.createBitmap(1024, halfCacheRows, Bitmap.Config.ARGB_8888));
        // The first two bitmaps fill the cache, so this one-row bitmap forces out the least
        // recently used entry, first, while second stays.
        cache.putBitmap("third", Bitmap.createBitmap(1024, 1, Bitmap.Config.ARGB_8888));
        assertNull(cache.getBitmap("first"));
        assertNotNull(cache.getBitmap("second"));
    }

    @Test
    public void theRequestQueueDeliversTheParsedModel() throws Exception {
        SettingsModel[] answer = new SettingsModel[1];
        // The server's url is joined directly to the settings path. Headers and the error listener
        // are null, so only a success fills the answer.
        BridgeApplication.getInstance().addToRequestQueue(new GsonRequest<>(Request.Method.GET, server.url() + "settings?keys=min_withdraw",
                SettingsModel.class, null, response -> answer[0] = response, null));
        waitFor(() -> answer[0] != null);
        // The parsed model carries the success code 20000 and a min_withdraw of 50 from the
        // server's settings.
        assertEquals(20000, answer[0].code);
        assertEquals(50, answer[0].row.min_withdraw);
    }
}
