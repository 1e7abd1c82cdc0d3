/*
 * Resolves cache subdirectories under one root directory that is chosen once and remembered. On
 * first use the root is read from a private preferences file; if none is stored, or the stored
 * directory no longer exists, a new root is picked and its path written back. The root and the
 * preferences handle sit in static fields shared by all callers, so later calls reuse them without
 * reading the preferences again.
 */
package com.adobe.creativesdk.aviary.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public final class DiskCacheUtils {

	private static File cacheRootFile;
	private static SharedPreferences mSharedPreferences;
	private static final String TAG = DiskCacheUtils.class.getSimpleName();

	private static final int VERSION = 1;

	/**
	 * Returns null when the subdirectory can't be created, so callers must check. The .nomedia
	 * file is written only when the directory is newly created, not for one that already exists.
	 */
	public static File getCacheDir( final Context context, final String path, boolean nomediaFile ) {
		Log.i( TAG, "getCacheDir: " + path );

		File cacheRoot = getCacheDir( context );
		File result = new File( cacheRoot, path );

		if ( !result.exists() ) {
			result.mkdirs();

			if(nomediaFile) {
				IOUtils.createNoMediaFile(result);
			}
		}

		// Checks again because mkdirs can fail, for example on unwritable storage.
		if ( result.exists() ) {
			Log.v( TAG, "result: " + result.getAbsolutePath() );
		} else {
			Log.w( TAG, "result: null" );
			result = null;
		}

		return result;
	}

	private static File getCacheDir( final Context context ) {

		// The preference is read only while the cached field is null, so at most once per process
		// unless a lookup leaves the field null.
		if ( null == cacheRootFile ) {
			final String preference = getSharedPreferences( context ).getString( "cache.file.root", null );
			if( !TextUtils.isEmpty( preference ) ) {
				Log.v( TAG, "cache dir from preference: " + preference );
				cacheRootFile = new File( preference );
			}
		}

		// A stored root that has vanished, such as one on removed storage, triggers a fresh
		// selection here.
		if ( null == cacheRootFile || !cacheRootFile.exists() ) {
			cacheRootFile = getExternalCacheDir( context );
			// Only a directory that exists is saved, so a missing one is never remembered.
			if ( null != cacheRootFile && cacheRootFile.exists() ) {
				getSharedPreferences( context ).edit().putString( "cache.file.root", cacheRootFile.getAbsolutePath() ).apply();
			}
		}

		return cacheRootFile;
	}

	private static SharedPreferences getSharedPreferences( final Context context ) {
		if ( null == mSharedPreferences ) {
			// The file name includes VERSION, so changing it starts from empty preferences and
			// drops the saved root.
			mSharedPreferences = context.getSharedPreferences( DiskCacheUtils.class.getName() + "." + VERSION,
					Context.MODE_PRIVATE );
		}
		return mSharedPreferences;
	}

	/**
	 * Picks the external cache dir with the most available space, falling back
	 * to the default external cache dir and then to the internal cache dir.
	 */
	public static File getExternalCacheDir( final Context context ) {
		boolean externalStorageAvailable = isExternalStorageAvailable();

		File cacheDir = null;

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT  && externalStorageAvailable ) {
			final File[] dirs = context.getExternalCacheDirs();
			// Starting at zero means a directory with no free space is never chosen. With 0 and
			// 5000 bytes free, the second wins; if every one reports 0, cacheDir stays null and
			// the fallbacks below apply. On equal space, the first one found is kept.
			long maxSpace = 0;

			for ( final File f : dirs ) {
				if ( null != f && f.exists() ) {
					final long space = IOUtils.getAvailableSpace( f );
					if ( space > maxSpace ) {
						maxSpace = space;
						cacheDir = f;
					}
				}
			}
		}

		if ( null == cacheDir && externalStorageAvailable ) {
			cacheDir = context.getExternalCacheDir();
		}

		if ( null == cacheDir ) {
			cacheDir = context.getCacheDir();
		}
		return cacheDir;
	}

	/**
	 * Check if external storage can be used.
	 *
	 * @return True if external storage is mounted or being checked, or if it is not removable; false otherwise.
	 */
	static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// Storage that is not removable counts as available in any state.
		return Environment.MEDIA_MOUNTED.equals( state ) || Environment.MEDIA_CHECKING.equals( state )
				|| !Environment.isExternalStorageRemovable();
	}
}
