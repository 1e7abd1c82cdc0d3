// Stand-in for the in-app billing helper, which can't be had here: there is no store, so it answers
// unpaid. Setup succeeds, the inventory holds no purchase and a purchase flow ends as not bought (a
// failure with the user-cancelled code -1005). It opens no purchase screen, so no activity result
// is ever its own. The licence key is neither kept nor used, and no purchase is verified.
// Only a test may hand it a purchase, through setTestPurchase; once bought, that purchase is owned
// (listed by the inventory) until consumed. Listeners are called on the main looper after the call
// returns.
package co.braremex.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    private static final String TAG = "IabHelper";

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_ITEM_NOT_OWNED = 8;
    static final int RESPONSE_USER_CANCELLED = -1005;

    // Handed in by setTestPurchase and bought by the next purchase flow.
    private static Purchase testPurchase;
    // Bought and not yet consumed, as a store keeps them.
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: the next purchase flow reports the purchase in this JSON (orderId, productId,
     * purchaseToken, developerPayload; without one, the payload the flow is given) as bought, and
     * it stays owned until consumed. Each call first drops whatever an earlier call handed in,
     * owned or not; null does only that.
     */
    public static synchronized void setTestPurchase(String purchaseJson) throws JSONException {
        ownedPurchases.clear();
        testPurchase = purchaseJson != null ? new Purchase(purchaseJson) : null;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Reports success even on a second call or after dispose; the helper this stub stands in for
     * throws IllegalStateException when it is already set up or disposed.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("startSetup");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup finished"));
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        logDebug("dispose");
    }

    /**
     * Works without startSetup and while other calls are pending; the helper this stub stands in
     * for throws IllegalStateException when it is not set up or another async operation is
     * running.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        final Purchase purchase;
        synchronized (IabHelper.class) {
            purchase = withPayload(testPurchase, extraData);
            testPurchase = null;
            if (purchase != null) {
                ownedPurchases.add(purchase);
            }
        }
        logDebug("launchPurchaseFlow " + sku + ": " + (purchase != null ? "bought" : "not bought"));

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Bought"), purchase);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(RESPONSE_USER_CANCELLED, "Not bought"), null);
                }
            }
        });
    }

    // A store puts the developer payload the flow was given into the purchase; a test purchase
    // that names none gets it here.
    private static Purchase withPayload(Purchase purchase, String payload) {
        if (purchase == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            return json.has("developerPayload") ? purchase : new Purchase(json.put("developerPayload", payload).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean owned;
        synchronized (IabHelper.class) {
            // Purchase does not override equals, so only the very object the purchase flow handed
            // back is found here; the store matches a consumed purchase by its purchase token.
            owned = ownedPurchases.remove(purchase);
        }
        logDebug("consumeAsync " + purchase.getSku() + ": " + (owned ? "consumed" : "not owned"));

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (owned) {
                    listener.onConsumeFinished(purchase, new IabResult(RESPONSE_OK, "Consumed " + purchase.getSku()));
                } else {
                    listener.onConsumeFinished(purchase, new IabResult(RESPONSE_ITEM_NOT_OWNED, "Not owned " + purchase.getSku()));
                }
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (IabHelper.class) {
            // The inventory is copied now, when the call is made; the helper this stub stands in
            // for reads it later, on a background thread.
            inventory = new Inventory(ownedPurchases);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory read"), inventory);
            }
        });
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
