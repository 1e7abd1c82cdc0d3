/*
 * Gives static access to the app's SharedPreferences. Methods without a namespace use the private
 * file named DEFAULT, and the In-suffixed methods take the file name. Every write commits
 * synchronously, so it blocks the calling thread until the value is saved. A missing key reads as
 * an empty string, 0 or false unless a default is given.
 */
package co.braremex.tool;

import android.content.Context;
import android.content.SharedPreferences;

import co.braremex.app.BridgeApplication;

import java.util.Map;

public class PrefsHelper {

    /**
     * Captured when the class loads; the application instance must already exist when PrefsHelper
     * is first used.
     */
    private static BridgeApplication app = BridgeApplication.getInstance();

    private static SharedPreferences defaultPrefs() {
        return app.getApplicationContext().getSharedPreferences("DEFAULT", Context.MODE_PRIVATE);
    }

    private static SharedPreferences getNamedPrefs(String namedSpace) {
        return app.getApplicationContext().getSharedPreferences(namedSpace, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // Unlike getStringOrDefault, a missing key gives an empty string, so a missing key and a
        // stored empty value look the same.
        return defaultPrefs().getString(key, "");
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        return defaultPrefs().getString(key, defaultValue);
    }

    public static int getIntOrDefault(String key, int defaultValue) {
        return defaultPrefs().getInt(key, defaultValue);
    }

    public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return defaultPrefs().getBoolean(key, defaultValue);
    }

    public static void putString(String key, String value) {
        defaultPrefs().edit().putString(key, value).commit();
    }

    public static int getInt(String key) {
        return defaultPrefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        defaultPrefs().edit().putInt(key, value).commit();
    }

    public static long getLong(String key) {
        return defaultPrefs().getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        defaultPrefs().edit().putLong(key, value).commit();
    }

    public static float getFloat(String key) {
        return defaultPrefs().getFloat(key, 0);
    }

    public static void putFloat(String key, float value) {
        defaultPrefs().edit().putFloat(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        return defaultPrefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        defaultPrefs().edit().putBoolean(key, value).commit();
    }

    public static boolean contains(String key) {
        return defaultPrefs().contains(key);
    }

    public static void remove(String key) {
        defaultPrefs().edit().remove(key).commit();
    }

    public static Map<String, ?> getAll(String namedSpace) {
        return getNamedPrefs(namedSpace).getAll();
    }

    public static String getStringIn(String namedSpace, String key) {
        return getNamedPrefs(namedSpace).getString(key, "");
    }

    public static void putStringIn(String namedSpace, String key, String value) {
        getNamedPrefs(namedSpace).edit().putString(key, value).commit();
    }

    public static boolean containsIn(String namedSpace, String key) {
        return getNamedPrefs(namedSpace).contains(key);
    }

    public static void removeIn(String namedSpace, String key) {
        getNamedPrefs(namedSpace).edit().remove(key).commit();
    }

    public static void clearPrefs(String namedSpace) {
        // Removes each key with its own commit, so a file with many keys costs one write per key.
        Map<String, ?> all = getAll(namedSpace);
        // 키값만 가져온다.
        for (String key : all.keySet()) {
            removeIn(namedSpace, key);
        }
    }

    public static void clearAll() {
        // Only these three files are cleared; any other named file keeps its data.
        clearPrefs("DEFAULT");
        clearPrefs("GLOBAL");
        clearPrefs("USER");
    }
}
