/*
 * Holds fixed paths under the shared Pictures directory: a Temp folder and an app folder, with
 * APP_DIR the same string as BRAREMEX_DIR. The values are computed once when the class loads, and
 * nothing here creates the folders.
 */
package co.braremex.tool;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static final String TEMP_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Temp";
    public static final String BRAREMEX_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Braremex";
    public static final String APP_DIR = BRAREMEX_DIR;
}
