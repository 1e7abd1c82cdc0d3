/*
 * Drives the coin purchase screen against a test server and checks where a purchase ends up: the
 * shown balance, the server's coin count, and the billing_charge and billing_log preference files.
 * Each test starts from zero coins. It either presets what the store returns through
 * IabHelper.setTestPurchase or places a receipt in billing_charge. It then opens the screen and
 * waits for the visible or stored result.
 */
package co.braremex.billing;

import android.app.Dialog;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.ServerTestBase;
import co.braremex.api.AccountApi;
import co.braremex.api.ProfileApi;
import co.braremex.billing.util.IabHelper;
import co.braremex.data.model.CoinPayload;
import co.braremex.data.model.CoinValidate;
import co.braremex.tool.DelayedTaskManager;
import co.braremex.tool.PrefsHelper;
import co.braremex.ui.activity.CoinPurchaseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static co.braremex.ServerCalls.coins;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BillingManagerTest extends ServerTestBase {

    @Rule
    public TestName name = new TestName();

    private CoinPurchaseActivity screen;

    @Before
    public void setUp() throws Exception {
        // With no test purchase, a tap ends without a paid order, which the unpaid test relies on.
        IabHelper.setTestPurchase(null);
        PrefsHelper.clearPrefs("billing_charge");
        PrefsHelper.clearPrefs("billing_log");
        // DelayedTaskManager is a singleton, so its dialog flag outlives a test unless reset here.
        DelayedTaskManager.getInstance().setDialogShowing(false);
        // The method name keeps each test's account separate from the others on the shared server.
        register(name.getMethodName() + "@example.com");
    }

    private void openAndTap(String productId) throws Exception {
        screen = Robolectric.buildActivity(CoinPurchaseActivity.class).setup().get();
        // Product rows come from the server after the screen is set up, so the click waits for a
        // row tagged with this product id.
        waitFor(() -> screen.findViewById(R.id.coin_purchase_list).findViewWithTag(productId) != null);
        screen.findViewById(R.id.coin_purchase_list).findViewWithTag(productId).performClick();
    }

    private String shownCoins() {
        return ((TextView) screen.findViewById(R.id.num_coins)).getText().toString();
    }

    @Test
    public void unpaidAnswerLeavesCoinsUnchanged() throws Exception {
        openAndTap("coin_100");
        // Taken right after the tap so the wait follows this progress dialog and not a later one.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals("0", shownCoins());
        assertEquals(0f, coins(), 0f);
        assertFalse(screen.isFinishing());
        assertTrue(PrefsHelper.getAll("billing_log").isEmpty());
    }

    @Test
    public void aFailedProductListClosesTheProgress() throws Exception {
        // Nothing listens on local port 1, so the product list request fails and the test only
        // checks that the progress still closes.
        PrefsHelper.putString("host_port", "http://localhost:1/");
        screen = Robolectric.buildActivity(CoinPurchaseActivity.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void boughtCoinsAreValidatedChargedAndShown() throws Exception {
        // The next purchase returns this receipt, and the test expects it validated, credited as
        // 550 coins, and gone from billing_charge once charged.
        IabHelper.setTestPurchase("{\"orderId\":\"o1\",\"productId\":\"coin_550\",\"purchaseToken\":\"t1\",\"purchaseState\":0}");
        openAndTap("coin_550");
        waitFor(() -> "550".equals(shownCoins()));
        assertEquals(550f, coins(), 0f);
        assertTrue(PrefsHelper.getAll("billing_charge").isEmpty());
    }

    @Test
    public void purchaseWithForeignPayloadIsNotChargedAndIsLogged() throws Exception {
        IabHelper.setTestPurchase("{\"orderId\":\"o2\",\"productId\":\"coin_100\",\"purchaseToken\":\"t2\","
                + "\"developerPayload\":\"forged\",\"purchaseState\":0}");
        openAndTap("coin_100");
        // A rejected receipt changes no coins, so the log entry is the only thing to wait for.
        waitFor(() -> !PrefsHelper.getAll("billing_log").isEmpty());
        assertTrue(PrefsHelper.getAll("billing_log").values().iterator().next().toString().contains("verifyPayload"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0f, coins(), 0f);
        assertEquals("0", shownCoins());
    }

    @Test
    public void pendingChargeIsRetriedOnNextInventoryQuery() throws Exception {
        // A payload the server issued for coin_100 lets this receipt pass validation, unlike the
        // forged one in the test above.
        String payload = ServerCalls.<CoinPayload>call(l -> AccountApi.getInstance().getCoinPayload("coin_100", l)).row.payload;
        String receipt = "{\"orderId\":\"o3\",\"productId\":\"coin_100\",\"purchaseToken\":\"t3\",\"developerPayload\":\""
                + payload + "\",\"purchaseState\":0}";
        assertTrue(ServerCalls.<CoinValidate>call(l -> ProfileApi.getInstance().validatePurchase(receipt, l)).row.validation);
        // Left in billing_charge as if the earlier charge never finished; opening the screen must
        // charge it and remove the key.
        PrefsHelper.putStringIn("billing_charge", "coin_100", receipt);
        screen = Robolectric.buildActivity(CoinPurchaseActivity.class).setup().get();
        waitFor(() -> "100".equals(shownCoins()));
        assertEquals(100f, coins(), 0f);
        assertFalse(PrefsHelper.containsIn("billing_charge", "coin_100"));
    }
}
