package co.braremex.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.braremex.app.BridgeApplication;

/**
 * Both fields resolve at class load, so BridgeApplication must exist before first use. Only mobile
 * and Wi-Fi count as online; other transports report false.
 */
public class NetworkUtils {

    public static final BridgeApplication app = BridgeApplication.getInstance();

    public static final ConnectivityManager connectivityManager
            = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    // 네트워크 연결상태 확인
    public static boolean isOnline() {
        // 연결상태가 모바일 데이터 또는 WIFI 인 경우 true, 그렇지 않으면 false 리턴함
        return isMobileConnected() || isWifiConnected();
    }

    // 모바일 네트워크 연결상태 확인
    public static boolean isMobileConnected() {
        // Null when the device has no mobile network type, which counts as not connected.
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileInfo != null ? mobileInfo.isConnected() : false;
    }

    // WIFI 연결상태 확인
    public static boolean isWifiConnected() {
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null ? wifiInfo.isConnected() : false;
    }
}
