/*
 * Application subclass used as a process-wide holder: onCreate stores the instance behind
 * getInstance, starts Crashlytics only in non-debuggable builds and initializes the Adobe Creative
 * SDK foundation. It also keeps a main-thread Handler, an untyped key/value map read back through
 * typed getters, and one Volley request queue, bitmap cache and ImageLoader, each built on first
 * use and then reused. It supplies Aviary client credentials through IAviaryClientCredentials.
 */
package co.braremex.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.braremex.ui.tools.BitmapLruCache;

import com.adobe.creativesdk.aviary.IAviaryClientCredentials;
import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

public class BridgeApplication extends Application implements IAviaryClientCredentials {
    private static final String TAG = BridgeApplication.class.getSimpleName();
    /**
     * Set only as the last step of onCreate, so getInstance returns null before then and
     * getMainHandler would throw a NullPointerException.
     */
    private static BridgeApplication instance;

    public static synchronized BridgeApplication getInstance() {
        return instance;
    }

    private Handler mainHandler;
    private Map<String, Object> extras;

    private ImageLoader imageLoader;
    private BitmapLruCache imageCache;
    private RequestQueue volleyQueue;

    /**
     * Runs before onCreate; the Handler is bound to the main Looper, so whatever is posted to it
     * runs on the UI thread, whichever thread posts it.
     */
    public BridgeApplication() {
        mainHandler = new Handler(Looper.getMainLooper());
        extras = new HashMap<>();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Fabric and Crashlytics are started only when the installed package is not marked
        // debuggable.
        if (!isDebuggable()) {
            Fabric.with(this, new Crashlytics());
        }

        AdobeCSDKFoundation.initializeCSDKFoundation(getApplicationContext());

        Log.d(TAG, "App onCreate");

        instance = this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d(TAG, "App onConfigurationChanged");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.d(TAG, "App onLowMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        Log.d(TAG, "App onTerminate");
    }

    public boolean isDebuggable() {
        // Masks the application flags; any nonzero result means FLAG_DEBUGGABLE is set.
        return (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * A missing key or a stored null falls back to an empty string; a non-String value under the
     * key throws ClassCastException.
     */
    public String getStringExtra(String key) {
        String value = (String) extras.get(key);
        return value == null ? "" : value;
    }

    /**
     * Any Number subtype is accepted and narrowed with intValue, so a stored 3.9 reads as 3; a
     * missing key or stored null reads as -1, which cannot be told apart from a stored -1.
     */
    public int getIntExtra(String key) {
        Number value = (Number) extras.get(key);
        return value == null ? -1 : value.intValue();
    }

    /**
     * Overwrites any earlier value for the key; no type is enforced here, so the matching getter
     * decides how it is read.
     */
    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public static Handler getMainHandler() {
        return getInstance().mainHandler;
    }

    /**
     * Falls back to "0.0.0" only when the package manager cannot find this app's own package,
     * which the empty catch swallows.
     */
    public String getVersionName() {
        String version = "0.0.0";

        try {
            PackageInfo packageInfo = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request gets the same class-name tag, so all of them can be cancelled together
        // with RequestQueue.cancelAll(TAG).
        req.setTag(TAG);
        getVolleyQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        // Built once from the shared queue and bitmap cache, so image loads go through the same
        // network queue as other requests.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getVolleyQueue(), getImageCache());
        }
        return imageLoader;
    }

    public BitmapLruCache getImageCache() {
        if (imageCache == null) {
            // getMemoryClass reports the per-app heap limit in megabytes; converted to bytes and
            // divided by eight, a 64 MB class gives 67108864 / 8 = 8388608, which is passed to
            // BitmapLruCache.
            int maxAvailableMemory = ((ActivityManager)getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;
            int imageCacheSize = maxAvailableMemory / 8;
            imageCache = new BitmapLruCache(imageCacheSize);
        }
        return imageCache;
    }

    public RequestQueue getVolleyQueue() {
        if (volleyQueue == null) {
            // Built with the application context, so the queue is not tied to any Activity.
            volleyQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return volleyQueue;
    }

    @Override
    public String getClientID() {
        return "YOUR_CLIENT_ID";
    }

    @Override
    public String getClientSecret() {
        return "YOUR_CLIENT_SECRET";
    }

    @Override
    public String getBillingKey() {
        return "";
    }
}
