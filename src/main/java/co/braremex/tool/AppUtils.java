/*
 * Static helpers shared across the app, most of them reading the application instance captured at
 * class load and key-value settings through PrefsHelper. They cover toasts, status-bar colour,
 * version comparison, choosing the server host, text colouring, network and root checks, time
 * formatting, the push-messaging token and launcher badge counts. The badge helpers keep two
 * stored counters, one for notifications and one for new posts, and each change updates the
 * launcher badge to their combined total. getHostUrl copies the chosen host type into the
 * application's extras on first read, so later calls use that cached value instead of the
 * preference.
 */
package co.braremex.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.braremex.R;
import co.braremex.api.UserActions;
import co.braremex.bus.EventBus;
import co.braremex.event.CountEvent;
import co.braremex.event.PublicIpEvent;
import co.braremex.app.BridgeApplication;
import co.braremex.ui.activity.IntroActivity;
import co.braremex.ui.activity.MainActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();
    /**
     * Captured once when the class loads, so BridgeApplication.getInstance must already return the
     * running application before any helper here is first touched.
     */
    private static final BridgeApplication app = BridgeApplication.getInstance();
    /**
     * Shared by isMobileConnected and isWifiConnected, and obtained from the same static
     * application instance at class load.
     */
    public static final ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    public static final int DEFAULT_PAGE_SIZE = 6;


    public static Toast showToast(Context context, String message, boolean longDuration) {
        return showToast(context, message, longDuration, null);
    }

    /**
     * Cancels the toast passed in, if any, so repeated calls replace the visible message instead
     * of queueing behind it; callers keep the returned toast and pass it back next time. The
     * message view is found by the platform's standard id and centred only when that lookup
     * succeeds.
     */
    public static Toast showToast(Context context, String message, boolean longDuration, Toast toast) {

        if (toast != null) {

            toast.cancel();

        }

        if (longDuration) {

            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);

        } else {

            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);

        }

        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);

        if (v != null) v.setGravity(Gravity.CENTER);

        toast.show();

        return toast;
    }

    public static void applyStatusBarColor(Context context, Window window) {
        applyStatusBarColor(context, window, R.color.status_bar);
    }

    /**
     * Acts only on API 21 and above, where Window.setStatusBarColor exists. The translucent flag
     * must be cleared and the bar-background flag set, or the colour is not drawn. color is a
     * colour resource id, not a colour value.
     */
    public static void applyStatusBarColor(Context context, Window window, int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, color));

        }
    }

    /**
     * Positive when v1 is newer, negative when older, zero when equal, using the packed numbers
     * from versionToNumber. For example "1.2" against "1.10" gives 10002 - 10010 = -8.
     */
    public static long compareVersions(String v1, String v2) {

        long v1Num = versionToNumber(v1);
        long v2Num = versionToNumber(v2);

        return v1Num - v2Num;
    }

    /**
     * Packs dot-separated parts in base 10000, so each part must stay below 10000 to keep the
     * order right. For example "2.3.15" gives (2*10000+3)*10000+15 = 200030015. An empty string
     * gives 0, and a non-numeric part throws NumberFormatException. Versions with different part
     * counts are not aligned: "1.0" gives 10000 while "1.0.0" gives 100000000.
     */
    public static long versionToNumber(String version) {
        long number = 0;

        if (!"".equals(version)) {
            String[] versionArray = version.split("\\.");
            for (int i = 0; i < versionArray.length; i++) {
                number = number * 10000 + Integer.parseInt(versionArray[i]);
            }
        }

        return number;
    }

    /**
     * Host type 1 picks the development URL resource. Type 2 picks a custom address from the
     * extras, or from preferences when that is empty. Any other value picks the default URL
     * resource.
     */
    public static String getHostUrl() {
        int hostType;

        // The code treats -1 from the extras as not yet loaded. The preference value is then
        // stored in the extras, so later calls skip the preference read.
        if (app.getIntExtra("host_type") == -1) {

            hostType = PrefsHelper.getInt("host_type");

            app.putExtra("host_type", hostType);

        } else {

            hostType = app.getIntExtra("host_type");
        }

        String hostUrl;

        switch (hostType) {
            case 1:

                hostUrl = app.getString(R.string.host_url_dev);

                break;
            case 2:

                hostUrl = app.getStringExtra("host_port");

                if (StringUtils.isEmpty(hostUrl)) {
                    hostUrl = PrefsHelper.getString("host_port");
                }

                break;
            default:

                hostUrl = app.getString(R.string.host_url);

                break;
        }

        return hostUrl;
    }

    /**
     * Uses the field's window token, so the field must be attached to a window for the keyboard to
     * be hidden.
     */
    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * Removes the first "[start]" and the first "[end]" marker and colours the text between them.
     * The end index is searched only after the start marker is cut out, so both indices refer to
     * the final string. Example: "ab[start]cd[end]e" becomes "abcde" with the colour over indices
     * 2 to 4, which covers "cd". Both markers must be present; a missing one makes indexOf return
     * -1 and substring throw.
     */
    public static SpannableString colorizeMarkedText(String source, int color) {

        String markStart = "[start]";
        String markEnd = "[end]";

        int openMarkIndex = source.indexOf(markStart);

        source = source.substring(0, openMarkIndex) + source.substring(openMarkIndex + markStart.length(), source.length());

        int closeMarkIndex = source.indexOf(markEnd);

        source = source.substring(0, closeMarkIndex) + source.substring(closeMarkIndex + markEnd.length(), source.length());

        SpannableString ss = new SpannableString(source);

        ss.setSpan(new ForegroundColorSpan(color), openMarkIndex, closeMarkIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * Runs on a new background thread and reads the whole response body of a fixed address as
     * text. It then posts a PublicIpEvent that is true only when that body contains a fixed
     * address string. The event is posted from the worker thread, and an IOException posts no
     * event at all.
     */
    public static void checkPublicIp() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    HttpClient client = new DefaultHttpClient();

                    HttpGet get = new HttpGet("http://ip4.cu.cc/");

                    HttpResponse response = client.execute(get);

                    InputStream is = response.getEntity().getContent();

                    // ISO-8859-1 maps each byte to exactly one char, so decoding cannot fail on
                    // malformed bytes; the 8 is only the reader's buffer size.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);

                    StringBuilder sb = new StringBuilder();

                    String line;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    String ip = sb.toString();

                    if (ip != null && ip.contains("203.0.113.7")) {

                        EventBus.post(new PublicIpEvent(true));

                    } else {

                        EventBus.post(new PublicIpEvent(false));
                    }

                    is.close();
                } catch (IOException e) {


                }
            }
        }).start();
    }

    /**
     * Dots and underscores are stripped before the check, so they are allowed anywhere, but a name
     * made only of them becomes empty and fails the + pattern. Example: "a.b_1" passes, while "._"
     * and "a-b" fail. Empty input returns false through StringUtils.isEmpty.
     */
    public static boolean isAlphanumericName(String name) {

        if (StringUtils.isEmpty(name)) return false;

        name = name.replace(".", "");
        name = name.replace("_", "");

        if (!name.matches("[a-zA-Z0-9]+")) {

            return false;

        } else {

            return true;

        }
    }

    /**
     * Elapsed seconds are bucketed: under 60 s shows 1 minute, under 60 minutes shows whole
     * minutes, under 24 hours shows whole hours, and anything else shows whole days. Example: a
     * 90,000 s difference is 25 hours, giving 25/24 = 1 day. A future timestamp gives a negative
     * diff and lands in the first branch. The number is joined to the resource text with no space.
     */
    public static String timeAgo(Context context, long timestamp) {
        long currentTime = System.currentTimeMillis();

        long diff = (currentTime - timestamp) / 1000;

        Resources res = context.getResources();

        String timeText = "";

        if ((diff / 60) < 1) {

            timeText = "1" + res.getString(R.string.minutes_ago);

        } else if (diff / 60 >= 1 && diff / 60 < 60) {

            timeText = (diff / 60) + res.getString(R.string.minutes_ago);

        } else if ((diff / 60 / 60) < 24) {

            timeText = ((int) (diff / 60 / 60)) + res.getString(R.string.hours_ago);

        } else {

            timeText = ((int) (diff / 60 / 60)) / 24 + res.getString(R.string.days_ago);

        }

        return timeText;
    }

    /**
     * Reads the locale of the application's resource configuration and returns its language code,
     * such as "en".
     */
    public static String getLanguage() {
        Configuration configuration = app.getResources().getConfiguration();
        return configuration.locale.getLanguage();
    }

    /**
     * A null activity is ignored. Any other activity must be a MainActivity, or the cast throws
     * ClassCastException.
     */
    public static void setSwipeEnabledForTab(boolean enabled, Activity activity, int tab) {

        if (activity != null) {

            ((MainActivity) activity).setSwipeEnabledForTab(enabled, tab);

        }
    }

    /**
     * FLAG_SECURE stops screenshots of this window and keeps its contents off non-secure displays.
     */
    public static void setSecureWindow(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }


    /**
     * Logs only when app.isDebuggable() is true, so nothing is written otherwise.
     */
    public static void logDebug(String tag, String message) {

        if (app.isDebuggable()) {

            Log.d(tag, message);
        }
    }

    /**
     * Short-circuits in order from cheapest to costliest: build tags, then known su file paths,
     * then running which su. The process is launched only when both earlier checks find nothing.
     */
    public static boolean isDeviceRooted() {
        return hasTestKeys() || hasSuBinary() || hasWhichSu();
    }

    private static boolean hasTestKeys() {
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
                "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any output line from which means su was found on its search path. Any failure, including a
     * missing which binary, counts as not found, and the process is destroyed in every case once
     * started.
     */
    private static boolean hasWhichSu() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = in.readLine();
            return (line != null);
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }


    /**
     * Looks only at the mobile and Wi-Fi types through per-type NetworkInfo; other transports are
     * not considered.
     */
    public static boolean isNetworkAvailable() {

        if (isMobileConnected()) {
            return true;
        }

        if (isWifiConnected()) {
            return true;
        }

        return false;
    }

    public static boolean isMobileConnected() {
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null) {

            return networkInfo.isConnected();

        }

        return false;
    }

    public static boolean isWifiConnected() {
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null) {

            return wifiNetworkInfo.isConnected();

        }

        return false;
    }

    /**
     * Relative paths get the stored "img_url" base prepended, so "/a.jpg" with a stored base "B"
     * becomes "B/a.jpg". A path containing "http" anywhere is returned unchanged, and so is an
     * empty one.
     */
    public static String getFullImageUrl(String imgPath) {

        if (!StringUtils.isEmpty(imgPath) && !imgPath.contains("http")) {
            imgPath = PrefsHelper.getString("img_url") + imgPath;
        }

        return imgPath;
    }

    /**
     * NameNotFoundException is the only signal used for absence; any package the package manager
     * can see counts as installed.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {

        PackageManager pm = context.getPackageManager();

        boolean installed;

        try {

            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            installed = true;

        } catch (PackageManager.NameNotFoundException e) {

            installed = false;
        }

        return installed;
    }

    /**
     * Opens the main screen when the is_registered flag is set and the intro screen otherwise. In
     * both cases it finishes the calling activity, so back does not return to it.
     */
    public static void openStartScreen(Activity activity) {

        if (PrefsHelper.getBoolean("is_registered")) {

            activity.startActivity(new Intent(activity, MainActivity.class));

        } else {

            activity.startActivity(new Intent(activity, IntroActivity.class));
        }

        activity.finish();
    }

    public static void saveFcmToken(String token) {

        if (StringUtils.isEmpty(token)) return;

        // The token is sent to the server only when it is new or differs from the stored one, so
        // repeated calls with the same token do nothing. UserActions.sendFcmToken stores it once
        // the server accepts it, so a failed upload is tried again.
        if (!PrefsHelper.contains("fcm")) {

            UserActions.sendFcmToken(token);

        } else {

            if (!token.equals(PrefsHelper.getString("fcm"))) {

                UserActions.sendFcmToken(token);
            }
        }

    }

    /**
     * The pattern alternates off and on times in ms: wait 0, buzz 70, pause 100, buzz 100, pause
     * 70. A repeat index of -1 plays it once.
     */
    public static void vibrate() {

        Vibrator vb = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        long [] pattern = {0, 70, 100, 100, 70};
        vb.vibrate(pattern, -1);
    }

    /**
     * The ID reaches the log only through logDebug, so it is logged only in debuggable runs.
     */
    public static String getAndroidId() {

        String deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);

        logDebug(TAG, "deviceId: " + deviceId);

        return deviceId;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp: a value in dp (density independent pixels) unit. Which we need to convert into pixels
     *
     * @return The equivalent pixel value of dp
     */
    public static int dpToPixels(int dp) {

        DisplayMetrics metrics = app.getResources().getDisplayMetrics();

        float dpi = metrics.densityDpi;

        // Scales by the density bucket against the 160 dpi baseline. For example, 320 dpi with
        // 10 dp gives 20 px.
        return Math.round((dpi / DisplayMetrics.DENSITY_DEFAULT) * dp);
    }

    /**
     * Compares the resolved host with the development URL string, so a type-2 custom host equal to
     * that string also counts as development.
     */
    public static boolean isDevHost() {
        return getHostUrl().equals(app.getString(R.string.host_url_dev));
    }

    /**
     * Checks if the device SIM is ready
     *
     * @return true if SIM is ready, false otherwise
     */
    public static boolean isSimReady() {

        TelephonyManager telMgr = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        int simState = telMgr.getSimState();

        // Only SIM_STATE_READY returns true; every listed state and any unlisted one fall through
        // to false.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                break;
            case TelephonyManager.SIM_STATE_READY:

                return true;

            case TelephonyManager.SIM_STATE_UNKNOWN:
                break;

        }

        return false;
    }

    public static String getCurrentTime() {

        // hh with a gives a 12-hour clock in the default locale, such as "03:07 PM". A new
        // formatter is built per call rather than sharing one instance.
        return new SimpleDateFormat("hh:mm a").format(new Date());
    }

    public static String formatDate(long timeMillis) {

        // Same 12-hour clock after the date, with two spaces between date and time, in the default
        // time zone.
        return new SimpleDateFormat("yyyy/MM/dd  hh:mm a").format(new Date(timeMillis));
    }

    /**
     * API 15 and below use setBackgroundDrawable, because setBackground only arrived in API 16.
     * context supplies the drawable in the first branch and res in the second.
     */
    public static void setBackgroundCompat(Context context, int drawableId, ImageView img, Resources res) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

            img.setBackgroundDrawable(ContextCompat.getDrawable(context, drawableId));

        } else {

            img.setBackground(ResourcesCompat.getDrawable(res, drawableId, null));
        }
    }

    /**
     * Prefers the stored token and asks FirebaseInstanceId only when it is missing or empty. A
     * non-empty answer is saved under "fcm", which also means a later saveFcmToken with that same
     * token sends nothing. Returns null when neither source has a token.
     */
    public static String getFcmToken() {
        String fcmToken = null;

        if (PrefsHelper.contains("fcm")) {

            fcmToken = PrefsHelper.getString("fcm");
        }

        if (StringUtils.isEmpty(fcmToken)) {

            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            if (!StringUtils.isEmpty(refreshedToken)) {

                PrefsHelper.putString("fcm", refreshedToken);

                fcmToken = refreshedToken;

            }
        }

        return fcmToken;
    }

    /**
     * The badge shows notifications plus new posts. For example, 2 stored notifications and 3 new
     * posts become 3 stored notifications and a badge of 3 + 3 = 6.
     */
    public static void incrementNotificationCount() {

        int notificationCount = PrefsHelper.getInt("noti_count");

        notificationCount++;

        PrefsHelper.putInt("noti_count", notificationCount);

        updateBadge(notificationCount + PrefsHelper.getInt("new_post_count"));
    }

    /**
     * Besides the badge, posts a CountEvent carrying the new post total for any subscriber.
     */
    public static void incrementNewPostCount() {

        int newPostCount = PrefsHelper.getInt("new_post_count");

        int notificationCount = PrefsHelper.getInt("noti_count");

        newPostCount++;

        PrefsHelper.putInt("new_post_count", newPostCount);

        updateBadge(notificationCount + newPostCount);

        EventBus.post(new CountEvent(newPostCount));

    }

    /**
     * Drops the badge to the new-post count alone, then zeroes the stored notification counter.
     */
    public static void clearNotificationCount() {

        updateBadge(PrefsHelper.getInt("new_post_count"));

        PrefsHelper.putInt("noti_count", 0);
    }

    /**
     * Does nothing when there are no new posts, so no badge broadcast or CountEvent is sent in
     * that case.
     */
    public static void clearNewPostCount() {

        if (PrefsHelper.getInt("new_post_count") > 0) {

            PrefsHelper.putInt("new_post_count", 0);

            updateBadge(PrefsHelper.getInt("noti_count"));

            EventBus.post(new CountEvent(0));
        }

    }

    /**
     * Picks the broadcast format by manufacturer name, compared in lower case. One manufacturer
     * gets its launcher's own action and extras, and every other device gets the generic
     * BADGE_COUNT_UPDATE broadcast.
     */
    private static void updateBadge(int badgeCount) {

        if ("sony".equals(Build.MANUFACTURER.toLowerCase())) {

            setSonyBadge(app, badgeCount);

        } else {

            setDefaultBadge(app, badgeCount);

        }
    }

    /**
     * Sends nothing without a launcher activity name. The count travels as a string message with a
     * flag asking the launcher to show it.
     */
    private static void setSonyBadge(Context appContext, int count) {

        String launcherClassName = getLauncherActivityName(appContext);

        if (StringUtils.isEmpty(launcherClassName)) return;

        Intent intent = new Intent();
        intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", appContext.getPackageName());
        appContext.sendBroadcast(intent);

    }

    /**
     * Has the same launcher-name precondition, but sends the count as an int extra alongside the
     * package and class name.
     */
    private static void setDefaultBadge(Context appContext, int count) {

        String launcherClassName = getLauncherActivityName(appContext);

        if (StringUtils.isEmpty(launcherClassName)) return;

        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

        badgeIntent.putExtra("badge_count_package_name", appContext.getPackageName());

        badgeIntent.putExtra("badge_count_class_name", launcherClassName);

        badgeIntent.putExtra("badge_count", count);

        appContext.sendBroadcast(badgeIntent);
    }

    /**
     * Queries every launcher-category activity and returns the first one whose package matches
     * this app, ignoring case, or null when none matches.
     */
    private static String getLauncherActivityName(Context context) {
        PackageManager packageManager = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, 0);

        for (ResolveInfo res : resolves) {

            if (res.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {

                return res.activityInfo.name;
            }

        }

        return null;
    }

    /**
     * The comparison is strict, so passing the device's own SDK level returns false.
     */
    public static boolean isSdkAbove(int versionCode) {
        return Build.VERSION.SDK_INT > versionCode;
    }


    /**
     * Turns the image once around its own centre every 1.6 s at constant speed, repeating until
     * the view's animation is cleared.
     */
    public static void startSpinning(ImageView img) {

        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setRepeatCount(Animation.INFINITE);

        anim.setDuration(1600);

        anim.setInterpolator(new LinearInterpolator());

        img.startAnimation(anim);

    }

}
