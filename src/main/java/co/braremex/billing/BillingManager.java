/*
 * Drives an in-app coin purchase from launch to server credit. Construction starts the billing
 * helper's setup. On success, the inventory query first resends any charges saved in the
 * "billing_charge" preference group, then verifies each purchase still owned. A new purchase runs
 * launchPurchase (server payload), purchaseListener, verifyPurchase (server validation),
 * consumeListener (local consume, then save the receipt), and chargeCredit (server credit, drop
 * the saved receipt, post the CoinModel on EventBus). All steps share one progress dialog and an
 * in-memory step log, which handleError writes to preferences on failure. destroy nulls the helper
 * so that pending callbacks stop.
 */
package co.braremex.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import co.braremex.R;
import co.braremex.api.AccountApi;
import co.braremex.api.BaseApi;
import co.braremex.api.ProfileApi;
import co.braremex.app.BridgeApplication;
import co.braremex.billing.util.IabHelper;
import co.braremex.billing.util.IabResult;
import co.braremex.billing.util.Inventory;
import co.braremex.billing.util.Purchase;
import co.braremex.bus.EventBus;
import co.braremex.data.model.BillingLog;
import co.braremex.data.model.CoinModel;
import co.braremex.data.model.CoinPayload;
import co.braremex.data.model.CoinValidate;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.PrefsHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Billing API 인증/처리/예외처리를 구현한 클래스
 */
public class BillingManager {
    private static final String TAG = "BillingManager";

    /**
     * Used for dialogs, toasts and string lookups, and cast to Activity to launch the purchase
     * flow and to finish the screen, so in practice it must be an Activity.
     */
    private Context context;
    /**
     * Becomes null after destroy; every helper callback checks for null first and returns, so
     * results that arrive late are ignored.
     */
    private IabHelper iabHelper;

    /**
     * Preference key under "billing_log" where the failure log is appended; it is set to the
     * server payload for new purchases or the SKU for owned ones.
     */
    private String logKey;
    /**
     * Null until beginLog runs; logEvent silently drops entries and saveFailureLog stores nothing
     * while it is null.
     */
    private ArrayList<BillingLog> logEntries;

    /**
     * Created lazily on first use and then reused, so all show and dismiss calls act on the same
     * dialog.
     */
    private ProgressDialog progressDialog;

    // server requests are only made when mode is 0
    private int mode;

    /**
     * Setup starts right away and runs asynchronously; the listener fields are already initialised
     * because Java runs field initialisers before the constructor body.
     */
    public BillingManager(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        this.setupIabHelper();
    }


    /**
     * The constructed key string is passed to the helper as its second argument; setup completion
     * is reported later through setupListener.
     */
    private void setupIabHelper() {
        Log.d(TAG, "IAB helper creating.");
        // the key is assembled from pieces with filler characters cut out
        iabHelper = new IabHelper(context,
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQa3fd1savD2EA6W4Hc9nKlbddMQhEU7adBlm+rTtbmEFfbIQmsrRLsYma9LVkdz/pJh"
                .substring(0, 42)
                + "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQa3fd1savD2EA6W4Hc9nKlbddMQhEU7adBlm+rTtbmEFfbIQmsrRLsYma9LVkdz/pJh"
                .substring(52, 108)
                + "K+NPQlt9KRr1QOB6/AgqSGavIo5akjfaADF12aU4IUH7JKFMEUPxGzyzPW9saN5uRB7QICnnxkRqqTaSBUKD7U4bRNGbTtmsYAwm2WJtmpQ4"
                .substring(0, 27)
                + "K+NPQlt9KRr1QOB6/AgqSGavIo5akjfaADF12aU4IUH7JKFMEUPxGzyzPW9saN5uRB7QICnnxkRqqTaSBUKD7U4bRNGbTtmsYAwm2WJtmpQ4"
                .substring(37, 108)
                + "Uq385lMTw0Qy8remPpAiAdaN0UmlDqukozR6P2FY7+cSLtTOcJX4sqO1ehJpHTDd8PsuUfyeqQEs3ds5wtTGrlSrPDb/vBAfHpheQHXJS7lj"
                .substring(0, 71)
                + "Uq385lMTw0Qy8remPpAiAdaN0UmlDqukozR6P2FY7+cSLtTOcJX4sqO1ehJpHTDd8PsuUfyeqQEs3ds5wtTGrlSrPDb/vBAfHpheQHXJS7lj"
                .substring(81, 108)
                + "Ymr1RvAdpkN8UHSmXf2OsPGH4TkV5Q8p4HC6dlsSw23uEiisFvFSaU+5VwbBwNCEgIWA3+/grvn9wzIw4qu9/vtLHPBM6NlDXJQAWwIDAQAB"
                .substring(0, 35)
                + "Ymr1RvAdpkN8UHSmXf2OsPGH4TkV5Q8p4HC6dlsSw23uEiisFvFSaU+5VwbBwNCEgIWA3+/grvn9wzIw4qu9/vtLHPBM6NlDXJQAWwIDAQAB"
                .substring(45, 108));

        // Helper debug logging follows the application's debuggable flag.
        iabHelper.enableDebugLogging(BridgeApplication.getInstance().isDebuggable());

        Log.d(TAG, "Setup starting.");
        iabHelper.startSetup(setupListener);
    }

    /**
     * The host Activity must forward onActivityResult here so the helper can finish the flow
     * started with request code 10001; false means the result belongs to the caller.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            return false;
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
            return true;
        }
    }

    /**
     * Call from the host's teardown; after this, callbacks see a null helper and stop, and further
     * calls such as launchPurchase would fail on the null field.
     */
    public void destroy() {
        Log.d(TAG, "Destroying helper.");
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    /**
     * Asks the server for a payload, then opens the store purchase flow carrying that payload; the
     * outcome arrives in purchaseListener.
     */
    public void launchPurchase(final String productId) {
        Log.d(TAG, "launchPurchase.");

        showProgress(true);

        // The server request is sent only when mode is 0.
        if (mode == 0) {
            // 코인 구매: 사용자에게 충전할 수 있도록 구매페이지를 보여준다
            AccountApi.getInstance().getCoinPayload(productId, new BaseApi.ResponseListener<CoinPayload>() {
                @Override
                public void onSuccess(CoinPayload coinPayload) {
                    // A payload is accepted only with code 20000 and a non-null row and payload;
                    // anything else, such as code 40000 or a null body, goes to handleError with
                    // errorCode -1.
                    if (coinPayload != null && coinPayload.code == 20000 && coinPayload.row != null && coinPayload.row.payload != null) {
                        showProgress(false);

                        // A fresh log keyed by the payload starts here, so later steps of this
                        // purchase append to it.
                        beginLog(coinPayload.row.payload);
                        logEvent("createPayload onResponse", "productId: " + productId, "payload: " + coinPayload.row.payload);

                        iabHelper.launchPurchaseFlow((Activity) context, productId, 10001, purchaseListener, coinPayload.row.payload);
                    } else {
                        // errorCode -1 selects the non-finishing dialog in handleError; the server
                        // code is passed only for logging, with 0 when the body is null.
                        handleError(-1, "createPayload Coin onResponse: ", coinPayload != null ? coinPayload.code : 0);
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    handleError(-1, "createPayload Coin onErrorResponse: " + errorCode, 0);
                }
            });
        }

    }

    // Verifies a purchase with the server.
    private void verifyPurchase(final Purchase purchase) {
        Log.d(TAG, "verifyPayload.");

        // A success result with a null purchase reaches here from purchaseListener and ends
        // without feedback.
        if (purchase == null) {
            return;
        }

        showProgress(true);

        if (mode == 0) {
            // 코인충전 - 구매 정보를 검증하기 위한 서버 API
            ProfileApi.getInstance().validatePurchase(purchase.getOriginalJson(), new BaseApi.ResponseListener<CoinValidate>() {
                @Override
                public void onSuccess(CoinValidate coinValidate) {
                    // Consumption is requested only after the server confirms the receipt, so a
                    // purchase that fails validation stays owned and is verified again on the next
                    // inventory query.
                    if (coinValidate != null && coinValidate.code == 20000 && coinValidate.row != null && coinValidate.row.validation) {
                        Log.d(TAG, "Purchase successful.");

                        logEvent("verifyPayload Coin onResponse", "purchase_info", "validation: " + coinValidate.row.validation, purchase.getOriginalJson());

                        // mark purchase as consumed
                        iabHelper.consumeAsync(purchase, consumeListener);
                    } else {
                        logEvent("verifyPayload Coin onResponse", "purchase_info", purchase.getOriginalJson());
                        // The receipt was logged just above, so the failure log saved by
                        // handleError includes it.
                        handleError(-1, "verifyPayload Coin onResponse: ", coinValidate != null ? coinValidate.code : 0);
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    logEvent("verifyPayload Coin onErrorResponse", "purchase_info", "error: " + errorCode, purchase.getOriginalJson());
                    // A network error also leaves the purchase unconsumed, to be retried at the
                    // next setup.
                    handleError(-1, "verifyPayload Coin onErrorResponse: " + errorCode, 0);
                }
            });
        }
    }


    // Called when the helper setup has finished.
    private IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            Log.d(TAG, "Setup finished.");

            // A failed setup reports the helper's own response code, so handleError's code switch
            // decides whether a dialog appears and whether the screen closes.
            if (result.isFailure()) {
                handleError(result.getResponse(), "onIabSetupFinished: " + result, result.getResponse());
                return;
            }

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;

            Log.d(TAG, "Setup successful. Querying inventory.");
            // The inventory query runs only after a successful setup, because the helper must be
            // ready first.
            iabHelper.queryInventoryAsync(inventoryListener);
        }
    };

    // Called when the inventory query has finished.
    private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // As in setup, the helper's response code drives the dialog choice in handleError.
                handleError(result.getResponse(), "onQueryInventoryFinished: " + result, result.getResponse());
                return;
            }

            // retry charges that were consumed but not yet credited by the server
            Map<String, ?> productMap = PrefsHelper.getAll("billing_charge");

            // Saved charges are resent before owned purchases are verified. Each entry maps a SKU
            // to the purchase's original JSON.
            if (productMap != null) {
                Iterator<String> iterator = productMap.keySet().iterator();

                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String productId = iterator.next();

                        // Values are cast to String, which assumes the group holds only what
                        // consumeListener stores.
                        String token = (String) productMap.get(productId);
                        Log.d(TAG, "We have product. Charging it." + " purchase = " + token);

                        // Each resend is independent; chargeCredit removes the entry once the
                        // server replies with a positive code.
                        chargeCredit(productId, token);
                    }
                }
            }

            // purchases still owned are verified and consumed
            if (inventory != null) {
                // The cast assumes the helper returns an ArrayList; each owned purchase is treated
                // as not yet verified and consumed.
                ArrayList<Purchase> purchases = (ArrayList<Purchase>) inventory.getAllPurchases();

                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    if (purchase != null) {
                        Log.d(TAG, "We have product. Consuming it." + " purchase = " + purchase.toString());

                        // Each purchase resets the shared log. Because verification is
                        // asynchronous, log events from earlier purchases arriving later go into
                        // the list begun last.
                        beginLog(purchase.getSku());
                        verifyPurchase(purchase);
                    }
                }
            }

            Log.d(TAG, "Query inventory was successful.");
        }
    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished. result: " + result + ", purchase: " + purchase);

            // The result is logged before the disposal check, so it is recorded even if the helper
            // is already gone.
            if (purchase != null) {
                logEvent("onIabPurchaseFinished", "", result.toString(), purchase.getOriginalJson());
            }

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;

            // A failure carries the helper's code; a success continues to server verification.
            if (result.isFailure()) {
                handleError(result.getResponse(), "onIabPurchaseFinished: " + result, result.getResponse());
                return;
            }

            // Verifies the purchase with the server.
            verifyPurchase(purchase);
        }
    };

    // Called when consumption of a purchase has finished
    private IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. result: " + result + ", purchase: " + purchase);

            // As in the purchase listener, the result is logged before the disposal check.
            if (purchase != null) {
                logEvent("onConsumeFinished", "", result.toString(), purchase.getOriginalJson());
            }

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;

            // If consumption fails, nothing is saved and no charge is sent; the purchase stays
            // owned and is verified again at the next inventory query.
            if (result.isFailure()) {
                handleError(result.getResponse(), "onConsumeFinished: " + result, result.getResponse());
                return;
            }

            // keep the purchase until the server has charged it
            PrefsHelper.putStringIn("billing_charge", purchase.getSku(), purchase.getOriginalJson());

            // charge the coins on the server
            chargeCredit(purchase.getSku(), purchase.getOriginalJson());
        }
    };

    /**
     * Asks the server to credit coins for one receipt. It is called after a fresh consume and for
     * each saved receipt at startup.
     */
    private void chargeCredit(final String productId, final String purchase) {
        Log.d(TAG, "chargeCredit.");

        // A null or empty receipt returns without showing progress or contacting the server.
        if (purchase == null || purchase.length() <= 0) {
            return;
        }

        // The request, and with it the dismissal of the dialog, happens only when mode is 0.
        showProgress(true);

        if (mode == 0) {
            // 코인충전 - 서버에 발급(실제 충전하는 서버)
            AccountApi.getInstance().chargeCoins(purchase, new BaseApi.ResponseListener<CoinModel>() {
                @Override
                public void onSuccess(CoinModel coinModel) {
                    if (coinModel != null) {
                        // Any positive server code, not only 20000, removes the saved receipt, so
                        // it is not resent. A zero or negative code keeps it for the next startup.
                        // For example, 40000 removes it and still shows the error dialog.
                        if (coinModel.code > 0 && PrefsHelper.containsIn("billing_charge", productId)) {
                            PrefsHelper.removeIn("billing_charge", productId);
                        }

                        // Only 20000 counts as a credit: the dialog closes, the event is logged,
                        // and the model is posted. The early return skips the error path below.
                        if (coinModel.code == 20000) {
                            showProgress(false);

                            Log.d(TAG, "Coin Consumption successful.");

                            logEvent("chargeCredit Coin onResponse", "purchase_info", "credit: " + (coinModel.row != null ? coinModel.row.coin : ""), purchase);

                            // publish the charged coin model
                            EventBus.post(coinModel);

                            return;
                        }
                    }

                    // Reached with a null body or any code other than 20000; the receipt is logged
                    // before the failure log is written.
                    logEvent("verifyPayload Coin onResponse", "purchase_info", purchase);
                    handleError(-1, "verifyPayload Coin onResponse: ", coinModel != null ? coinModel.code : 0);
                }

                @Override
                public void onError(int errorCode, String error) {
                    logEvent("chargeCredit Coin onErrorResponse", "purchase_info", "error: " + errorCode, purchase);
                    // errorCode 100 falls into the default branch of handleError, so confirming
                    // the dialog finishes the Activity. The saved receipt stays for a retry.
                    handleError(100, "chargeCredit Coin onErrorResponse: " + errorCode, 0);
                }
            });
        }
    }

    /**
     * Every show or dismiss reuses the single lazily built dialog; there is no counter, so one
     * dismissal hides it even when several requests are still pending.
     */
    private void showProgress(boolean show) {
        if (progressDialog == null) {
            progressDialog = DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.wait), false);
        }

        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    // Billing API에서 실패가 떨어진 경우에 대하여 .. 일부 코드에 대해서만 예외처리를 함
    private void handleError(int errorCode, String message, int orgErrorCode) {
        Log.e(TAG, "Billing Error: " + message);

        // The progress dialog is closed on every error path before any dialog choice is made.
        showProgress(false);

        // Debuggable builds also show the raw message in a long toast.
        if (BridgeApplication.getInstance().isDebuggable()) {
            Toast.makeText(context, "[DevMode]Billing Error: " + message, Toast.LENGTH_LONG).show();
        }

        // 일부 메시지는 노출하지 않는다
        boolean finish;
        // Codes listed in the first group show a dialog that leaves the screen open. -1005 and 1
        // return early, with no dialog and no saved log. Any other code, for example 100 from
        // chargeCredit or an unlisted helper response, shows a dialog whose confirmation finishes
        // the Activity.
        switch (errorCode) {
            case -1010:
            case -1009:
            case -1008:
            case -1007:
            case -1006:
            case -1004:
            case -1003:
            case -1002:
            case -1001:
            case -1000:
            case -1:
            case 5:
            case 6: {
                finish = false;
                break;
            }
            case -1005:
            case 1: {
                return;
            }
            default: {
                finish = true;
                break;
            }
        }

        // The same two message strings are shown for every error that reaches this point; only the
        // click behaviour differs through finish.
        DialogUtils.showConfirmDialog(
                context,
                context.getString(R.string.popup_msg_error1),
                context.getString(R.string.popup_msg_error2),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The screen closes only for the default branch, and only when the context
                        // is an Activity.
                        if (finish) {
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    }
                }, false, true, null);

        // This runs only for errors that reach the dialog, so the early-return codes leave no
        // saved log.
        saveFailureLog();
    }

    /**
     * Replaces the step list instead of clearing it; any earlier entries are discarded unless
     * already saved.
     */
    private void beginLog(String key) {
        this.logKey = key;
        this.logEntries = new ArrayList<BillingLog>();
    }

    /**
     * Entry without a receipt; purchase_info stays null.
     */
    private void logEvent(String step, String request, String response) {
        logEvent(step, request, response, null);
    }

    private void logEvent(String step, String request, String response, String receiptData) {
        BillingLog logEntry = new BillingLog();
        logEntry.step = step;
        // Every request string is prefixed with the stored "hashkey" preference value.
        logEntry.request = "hashkey: " + PrefsHelper.getString("hashkey") + ", " + request;
        logEntry.response = response;
        // The receipt JSON is parsed by Gson into BillingLog.Receipt; text that is not valid JSON
        // would throw here and stop the calling callback.
        if (receiptData != null) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            logEntry.purchase_info = gson.fromJson(receiptData, BillingLog.Receipt.class);
        }

        if (logEntries != null) {
            logEntries.add(logEntry);
        }
    }

    /**
     * Turns the current step list into a JSON array and appends it to the text already stored
     * under logKey in "billing_log".
     */
    private void saveFailureLog() {
        if (logEntries == null) {
            return;
        }

        com.google.gson.Gson gson = new com.google.gson.Gson();
        String logEntryJson = gson.toJson(logEntries);
        Log.d(TAG, "[BillingFail] " + logEntryJson);

        // Appending without a separator means two failures under the same key are stored as two
        // arrays written back to back.
        StringBuffer billingLogJsonBuf = new StringBuffer();
        if (PrefsHelper.containsIn("billing_log", logKey)) {
            billingLogJsonBuf.append(PrefsHelper.getStringIn("billing_log", logKey));
        }
        billingLogJsonBuf.append(logEntryJson);
        // A null logKey, possible if beginLog was never called, is still passed as the key here.
        PrefsHelper.putStringIn("billing_log", logKey, billingLogJsonBuf.toString());
    }
}
