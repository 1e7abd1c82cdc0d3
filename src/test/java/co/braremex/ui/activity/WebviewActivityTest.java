/*
 * Starts the web view screen for a FAQ page, online and offline. Online, the page loads and the
 * empty view stays gone. The view's client passes mail and store links to an external ACTION_VIEW
 * activity and leaves ordinary http links to the view. Offline, detected through the mobile
 * network info, nothing loads and the empty view is shown.
 */
package co.braremex.ui.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.braremex.R;
import co.braremex.tool.NetworkUtils;
import co.braremex.ui.UiTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebviewActivityTest extends UiTestBase {
    private static final String PAGE = "http://docs.example/en/faq.html";

    @Test
    public void onlineLoadsThePageAndHandsAppLinksToActionView() {
        WebviewActivity web = start(WebviewActivity.class, WebviewActivity.createIntent(RuntimeEnvironment.getApplication(), "FAQ", PAGE));
        WebView view = web.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.empty_view).getVisibility());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // Each link must be claimed by the client (true) and turned into a view intent that
        // carries the link unchanged.
        for (String link : new String[] {"mailto:help@mail.example", "market://details?id=co.braremex"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, link));
            Intent external = shadowOf(web).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, external.getAction());
            assertEquals(link, external.getDataString());
        }
        // false lets the WebView load the page itself, so no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://docs.example/en/manual.html"));
        assertNull(shadowOf(web).getNextStartedActivity());

        // A device with no mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on and nothing to resolve mailto, starting the intent would
        // throw, so the client must still return true without letting that escape.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@mail.example"));
    }

    @Test
    public void offlineShowsTheEmptyView() {
        ShadowConnectivityManager network = shadowOf(NetworkUtils.connectivityManager);
        NetworkInfo mobile = NetworkUtils.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Removing the mobile network info makes the app see no connection; finally restores it
        // because the connectivity manager is a static shared by every test.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        try {
            WebviewActivity web = start(WebviewActivity.class, WebviewActivity.createIntent(RuntimeEnvironment.getApplication(), "FAQ", PAGE));
            assertNull(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
            assertEquals(View.VISIBLE, web.findViewById(R.id.empty_view).getVisibility());
        } finally {
            network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        }
    }
}
