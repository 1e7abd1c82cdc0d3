/*
 * Builds the Universal Image Loader configuration and starts the process-wide instance on the
 * first call only. ProfilePostGridAdapter calls it from its constructor.
 */
package co.braremex.ui.tools;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Sets up the shared Universal Image Loader once, with the configuration the search and profile
 * pages use. Later calls leave it as it is.
 */
public class ImageLoaderInitializer {

    public static void initImageLoader(Context context) {
        // The early return makes repeated calls cheap and keeps the first configuration.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY);
        // Keeps one decoded size per image URI in memory.
        config.denyCacheImageMultipleSizesInMemory();
        // Weak references let the garbage collector reclaim bitmaps under memory pressure.
        config.memoryCache(new WeakMemoryCache());
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, with files named by an MD5 of the
        // image key.
        config.diskCacheSize(50 * 1024 * 1024);
        // LIFO makes the most recently requested images load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }
}
