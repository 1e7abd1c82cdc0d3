/*
 * Covers the withdrawal request screen against the test server. request fills the account and name
 * fields, waits until the screen has loaded the credit and a minimum containing 50, presses
 * request and returns the dialog's text. One test has no credit and must get the not-enough
 * notice. The other builds a seller's credit through a buyer's purchase and expects the completion
 * notice, a saved payment email and zero credit left.
 */
package co.braremex.ui.activity;

import android.widget.EditText;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.ServerTestBase;
import co.braremex.api.ProfileApi;
import co.braremex.api.UserApi;
import co.braremex.data.model.CoinModel;
import co.braremex.data.model.UserSettingsModel;
import co.braremex.tool.DelayedTaskManager;
import co.braremex.tool.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static co.braremex.ServerCalls.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class WithdrawalRequestActivityTest extends ServerTestBase {

    @Before
    public void setUp() {
        DelayedTaskManager.getInstance().setDialogShowing(false);
    }

    /** Requests a withdrawal once the minimum and the credit are shown; returns the notice shown. */
    private String request(String credit) throws Exception {
        WithdrawalRequestActivity screen = Robolectric.buildActivity(WithdrawalRequestActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.paypal_account)).setText("pay@example.com");
        ((EditText) screen.findViewById(R.id.full_name)).setText("Sam Seller");
        // Credit and minimum are filled in by asynchronous loads, so the wait keeps the press from
        // running before either is shown.
        waitFor(() -> credit.equals(((TextView) screen.findViewById(R.id.my_credit)).getText().toString())
                && ((TextView) screen.findViewById(R.id.withdrawal_txt_1)).getText().toString().contains("50"));
        screen.findViewById(R.id.request_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void creditBelowTheMinimumGetsANoticeAndNothingIsRecorded() throws Exception {
        register("poor@example.com");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.withdrawal_not_enough), request("0.00"));
        // A refused request must not store the payment email preference.
        assertFalse(PrefsHelper.contains("paypal_email"));
    }

    @Test
    public void enoughCreditIsWithdrawn() throws Exception {
        register("seller@example.com");
        String sellerKey = PrefsHelper.getString("hashkey");
        String id = post(1000, "picture").id;
        // register switches the saved hashkey to the buyer, who spends 1000 coins on the post; the
        // seller's key is then put back so the screen loads the seller's credit.
        server.setCoins(register("buyer@example.com"), 1000);
        ServerCalls.<CoinModel>call(l -> ProfileApi.getInstance().getPurchase(id, l));
        PrefsHelper.putString("hashkey", sellerKey);

        // The screen must show a credit of 70.00 after the sale, and the request must then
        // complete.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.withdrawal_complete_txt), request("70.00"));
        assertEquals("pay@example.com", PrefsHelper.getString("paypal_email"));
        // After the withdrawal the server reports the seller's credit as zero.
        assertEquals(0f, ServerCalls.<UserSettingsModel>call(l -> UserApi.getInstance().getUserSettings("credit", l)).row.credit, 0f);
    }
}
