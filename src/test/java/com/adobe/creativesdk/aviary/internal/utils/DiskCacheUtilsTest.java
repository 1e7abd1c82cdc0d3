/*
 * Checks that DiskCacheUtils puts named cache directories under its external cache root. A
 * directory it creates gets a .nomedia marker, and one that already exists is returned untouched.
 * The root path is recorded under cache.file.root in shared preferences named after the class with
 * a .1 suffix.
 */
package com.adobe.creativesdk.aviary.internal.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheUtilsTest {

    @Test
    public void aCacheDirGetsNoMediaOnlyWhenCreatedHere() {
        Context context = RuntimeEnvironment.getApplication();
        File root = DiskCacheUtils.getExternalCacheDir(context);
        File old = new File(root, "old");
        // Created beforehand, so the later call for "old" finds it already present and must not
        // add the marker.
        assertTrue(old.mkdirs());

        File created = DiskCacheUtils.getCacheDir(context, "thumbs", true);
        assertEquals(new File(root, "thumbs"), created);
        assertTrue(new File(created, ".nomedia").exists());
        assertEquals(old, DiskCacheUtils.getCacheDir(context, "old", true));
        assertFalse(new File(old, ".nomedia").exists());
        assertEquals(root.getAbsolutePath(), context.getSharedPreferences(DiskCacheUtils.class.getName() + ".1", Context.MODE_PRIVATE)
                .getString("cache.file.root", null));
    }
}
