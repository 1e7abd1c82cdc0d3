/*
 * Static file and stream helpers that log a failure as a warning under one tag instead of
 * throwing, so callers get false or nothing back.
 */
package com.adobe.creativesdk.aviary.internal.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File and stream helpers for the cache and http utilities beside this class.
 */
public final class IOUtils {

	private static final String TAG = "IOUtils";

	/**
	 * Creates an empty .nomedia file in dir, so the media scanner skips the folder. Returns false
	 * when the file can't be created or already exists.
	 */
	public static boolean createNoMediaFile( final File dir ) {
		try {
			// createNewFile returns false, not an exception, when the file already exists, so only
			// real I/O errors reach the catch below.
			return new File( dir, ".nomedia" ).createNewFile();
		} catch ( IOException e ) {
			Log.w( TAG, "createNoMediaFile: " + e.getMessage() );
			return false;
		}
	}

	/**
	 * Bytes free for this app on the volume holding the file.
	 */
	public static long getAvailableSpace( final File file ) {
		return file.getUsableSpace();
	}

	/**
	 * Closes without throwing; null is ignored.
	 */
	public static void closeSilently( final Closeable closeable ) {
		// The null check lets a caller pass a stream that was never opened, for example from a
		// finally block.
		if ( null != closeable ) {
			try {
				closeable.close();
			} catch ( IOException e ) {
				Log.w( TAG, "closeSilently: " + e.getMessage() );
			}
		}
	}

	private IOUtils() {
	}
}
