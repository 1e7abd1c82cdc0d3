/*
 * Shows a withdrawal form prefilled from saved preferences, loads the minimum withdrawal and the
 * user's credit from the server, and submits a withdrawal when the button is pressed. initLayout
 * binds the views and then calls loadSettings, which sends two independent requests. Their
 * callbacks fill minWithdraw, credit and the currency fields and update the on-screen text. The
 * button handler checks the two inputs and compares minWithdraw with credit before calling
 * requestWithdrawal. On success, requestWithdrawal saves the inputs back to preferences and shows
 * a completion dialog.
 */
package co.braremex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.api.AccountApi;
import co.braremex.api.BaseApi;
import co.braremex.api.UserApi;
import co.braremex.data.model.CommonBase;
import co.braremex.data.model.SettingsModel;
import co.braremex.data.model.UserSettingsModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.PrefsHelper;

public class WithdrawalRequestActivity extends CommonActivity {
    private EditText paypalAccountInput;
    private EditText fullNameInput;

    private TextView creditText;
    private TextView withdrawalExpText;
    private RelativeLayout requestButton;

    /**
     * All three start at 0 and change only in the loadSettings callbacks, so the click handler
     * compares whatever values they hold at click time.
     */
    private float minWithdraw;
    private float credit;
    private float exchangeRate;

    /**
     * Set from the user-settings response; currencySymbol comes from currencyCode and the app
     * language, and creditDisplay holds the last text written to creditText.
     */
    private String currencyCode;
    private String currencySymbol;
    private String fullName;
    private String paypalAccount;
    private String creditDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(WithdrawalRequestActivity.class.toString());
        this.initLayout();
    }

    private void initLayout() {
        this.setContentView(R.layout.activity_withdrawal_request);

        this.setActionBarTitle(getString(R.string.settings_withdrawal_request));

        this.paypalAccountInput = (EditText) this.findViewById(R.id.paypal_account);
        this.fullNameInput = (EditText) this.findViewById(R.id.full_name);

        this.creditText = (TextView) this.findViewById(R.id.my_credit);

        // These are the keys requestWithdrawal writes after a successful request, so the form
        // reopens with the last submitted values.
        if (PrefsHelper.contains("paypal_email")) {
            this.paypalAccountInput.setText(PrefsHelper.getString("paypal_email"));
        }
        if (PrefsHelper.contains("name")) {
            this.fullNameInput.setText(PrefsHelper.getString("name"));
        }
        this.withdrawalExpText = (TextView) this.findViewById(R.id.withdrawal_txt_1);

        // Must run after creditText and withdrawalExpText are found, because the response
        // callbacks write to them.
        loadSettings();

        TextView paypalLinkText = (TextView) this.findViewById(R.id.paypal_link);
        paypalLinkText.setText(AppUtils.colorizeMarkedText(getString(R.string.withdrawal_paypal_link), getResources().getColor(R.color.braremex)));

        this.requestButton = (RelativeLayout) this.findViewById(R.id.request_btn);
        TextView requestButtonText = (TextView) this.findViewById(R.id.btn_common_txt);
        requestButtonText.setText(this.getString(R.string.withdrawal_info_update));
        this.requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order PayPal account, name, credit, and the first failure
                // shows a notice and stops; only an exactly empty string counts as missing, so
                // input made only of spaces passes.
                paypalAccount = paypalAccountInput.getText().toString();
                fullName = fullNameInput.getText().toString();
                if ("".equals(paypalAccount)) {
                    DialogUtils.showConfirmDialog(WithdrawalRequestActivity.this, getString(R.string.notice), getString(R.string.withdrawal_paypal_hint),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }, false, true, null);
                    return;
                }
                if ("".equals(fullName)) {
                    DialogUtils.showConfirmDialog(WithdrawalRequestActivity.this, getString(R.string.notice), getString(R.string.withdrawal_name_hint),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }, false, true, null);
                    return;
                }
                // Equal values pass: with minWithdraw 10 and credit 10 the request is sent, while
                // with credit 9.99 the notice appears instead.
                if (minWithdraw > credit) {
                    DialogUtils.showConfirmDialog(WithdrawalRequestActivity.this, getString(R.string.notice), getString(R.string.withdrawal_not_enough),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }, false, true, null);
                } else {
                    requestWithdrawal(fullName, paypalAccount);
                }
            }
        });
    }

    private void requestWithdrawal(final String fullName, final String paypalAccount) {
        // Only a success callback is given here, so the stored preferences change only after the
        // server accepts the request.
        AccountApi.getInstance().withdraw(fullName, paypalAccount, new BaseApi.ResponseListener<CommonBase>() {
            @Override
            public void onSuccess(CommonBase result) {
                PrefsHelper.putString("paypal_email", paypalAccount);
                PrefsHelper.putString("name", fullName);
                showCompleteDialog();
            }
        });
    }

    private void loadSettings() {
        // The two requests are independent, so their callbacks may arrive in either order; each
        // one touches only its own fields and views.
        UserApi.getInstance().getSettings("min_withdraw", new BaseApi.ResponseListener<SettingsModel>() {
            @Override
            public void onSuccess(SettingsModel settings) {
                if (settings != null) {
                    // The minimum is formatted into the explanation text and also kept for the
                    // check in the click handler.
                    withdrawalExpText.setText(String.format(getString(R.string.withdrawal_paypal_exp), settings.row.min_withdraw));
                    minWithdraw = settings.row.min_withdraw;
                }
            }
        });
        UserApi.getInstance().getUserSettings("credit,exchange_rate,coin", new BaseApi.ResponseListener<UserSettingsModel>() {
            @Override
            public void onSuccess(UserSettingsModel settings) {
                if (settings != null) {
                    // currencySymbol must be set before updateCreditDisplay runs, because that
                    // method appends it to the formatted amount.
                    exchangeRate = settings.row.exchange_rate.exchange_rate;
                    currencyCode = settings.row.exchange_rate.currency;
                    currencySymbol = getCurrencySymbol(currencyCode);
                    credit = settings.row.credit;
                    updateCreditDisplay(currencyCode);
                }
            }
        });
    }

    /**
     * The app language takes priority: when it is ko, the escaped symbol is returned for any code.
     * Otherwise krw, php and inr map to a word, and any other code gives an empty string. Expects
     * a non-null code.
     */
    private String getCurrencySymbol(String code) {
        String currencySymbol = "";
        if ("ko".equals(AppUtils.getLanguage().toLowerCase())) {
            currencySymbol = "\uc6d0";
        } else if ("krw".equals(code.toLowerCase())) {
            currencySymbol = "Won";
        } else if ("php".equals(code.toLowerCase())) {
            currencySymbol = "Pesos";
        } else if ("inr".equals(code.toLowerCase())) {
            currencySymbol = "Rupees";
        }
        return currencySymbol;
    }

    private void updateCreditDisplay(String code) {
        // Only the three listed codes show a converted amount with no decimals plus the original
        // credit in dollars. Any other code shows the credit alone with two decimals and ignores
        // exchangeRate, e.g. credit 12.5 gives "12.50".
        if ("krw".equals(code.toLowerCase()) || "php".equals(code.toLowerCase()) || "inr".equals(code.toLowerCase())) {
            // Example: exchangeRate 1200, credit 12.5, symbol "Won" gives "15,000Won  ($ 12.50)".
            creditDisplay = String.format("%,.0f" + currencySymbol + "  ($ %,.2f)", exchangeRate * credit, credit);
            this.creditText.setText(creditDisplay);
        } else {
            creditDisplay = String.format("%,.2f", credit);
            this.creditText.setText(creditDisplay);
        }
    }

    /**
     * Shown after a successful withdrawal; the confirm listener is empty, so the dialog only
     * informs the user.
     */
    private void showCompleteDialog() {
        DialogUtils.showConfirmDialog(WithdrawalRequestActivity.this, getString(R.string.notice), getString(R.string.withdrawal_complete_txt),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, false, true, null);
    }
}
