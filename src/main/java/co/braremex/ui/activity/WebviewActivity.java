/*
 * Shows one web page in a WebView, with its title and URL supplied through the intent that
 * createIntent builds. onCreate reads those extras and then sets up the view. Caching is cleared
 * and disabled, and JavaScript is enabled. If the device is offline or the URL is empty, an empty
 * view is shown instead of loading. An inner WebViewClient shows a progress dialog while a page
 * loads, hands market, YouTube, phone and mail links to other apps, and reveals the empty view on
 * load errors.
 */
package co.braremex.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import co.braremex.R;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.NetworkUtils;
import co.braremex.tool.StringUtils;

public class WebviewActivity extends CommonActivity {

    private WebView webView;
    private ProgressDialog loadingDialog;

    private static final String TAG = WebviewActivity.class.getSimpleName();


    private LinearLayout emptyView;

    private String title = "";
    private String url;

    /**
     * Only the title and URL are set here. The "has_action_bar" extra read in initView must be
     * added by the caller, and it defaults to true.
     */
    public static Intent createIntent(Context context, String title, String url ) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();

        initView();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Without an intent, title stays "" and url stays null, so loadUrl shows the empty view.
        if (intent != null) {
            title = intent.getStringExtra("title");
            Logger.log(WebviewActivity.class.toString() + "-" + title);
            url = intent.getStringExtra("url");
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initView() {
        setContentView(R.layout.activity_webview);

        setActionBarTitle(title);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        webView = (WebView) findViewById(R.id.webview);

        webView.setBackgroundColor(Color.WHITE);
        // Attached before the first load so that the client sees the first page start.
        webView.setWebViewClient(new AppWebViewClient());
        // Clearing the cache and using LOAD_NO_CACHE means every page is fetched from the network.
        webView.clearCache(true);

        WebSettings webSettings = webView.getSettings();
        // Wide viewport plus overview mode lays the page out at its full width and fits it to the
        // screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        loadUrl();

        boolean hasActionbar = getIntent().getBooleanExtra("has_action_bar", true);
        if (!hasActionbar) {
            showActionBar(false);
        }
    }

    private void loadUrl() {
        // Checked once at creation. When offline or given an empty URL, nothing loads and the
        // empty view stays visible.
        if (NetworkUtils.isOnline() && !StringUtils.isEmpty(url)) {
            Log.d(TAG, "loadUrl : " + url);
            webView.loadUrl(url);
            emptyView.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Uses the activity's loadingDialog and emptyView fields, so it is only used within this
     * activity.
     */
    private class AppWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted url: " + url);
            // Only the first page start creates the dialog, because the field stays set after
            // dismissal.
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.showProgressDialog(WebviewActivity.this, getString(R.string.loading));
            }
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished url: " + url);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            super.onPageFinished(view, url);
        }

        // market, YouTube, phone and mail links are handed to external apps
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d(TAG, "shouldOverrideUrlLoading url: " + url);

            // These URLs go to another app through ACTION_VIEW; with no app for the scheme, the tap
            // does nothing.
            if (url.startsWith("market://") || url.startsWith("vnd:youtube") || url.startsWith("tel:") || url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            } else {
                // For all other URLs the default returns false, and the WebView loads the page
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "onReceivedError errorCode: " + errorCode);
            Log.d(TAG, "onReceivedError description: " + description);
            Log.d(TAG, "onReceivedError failingUrl: " + failingUrl);

            // The empty view is shown for any load error, but nothing here hides it again on a
            // later successful page.
            emptyView.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d(TAG, "onReceivedSslError error: " + error.toString());
            // the default implementation cancels the load
            super.onReceivedSslError(view, handler, error);
        }
    }

}
