/*
 * Shows the user's coin balance and a list of coin packs, and starts an in-app purchase when a
 * pack is tapped. initLayout starts two UserApi requests, one for the balance and one for the
 * product list. A fixed free-coins row is added at once, and priced rows follow when the product
 * list arrives. Purchases go through BillingManager, which receives activity results forwarded
 * from onActivityResult. A CoinModel posted on the bus refreshes the balance, and onDestroy
 * unregisters from the bus and releases the billing manager.
 */
package co.braremex.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.api.BaseApi;
import co.braremex.api.UserApi;
import co.braremex.billing.BillingManager;
import co.braremex.bus.EventBus;
import co.braremex.data.model.CoinItemListModel;
import co.braremex.data.model.CoinModel;
import co.braremex.data.model.UserSettingsModel;
import co.braremex.event.DeleteEvent;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.StringUtils;
import co.braremex.ui.comp.ChildButtonRowCoin;

import com.squareup.otto.Subscribe;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Coin purchase activity
 */
public class CoinPurchaseActivity extends CommonActivity {
  public static final String TAG = CoinPurchaseActivity.class.getSimpleName();

  private Context context;
  private TextView coinsText;
  private LinearLayout coinList;
  private BillingManager billingHelper;
  private Button freeCoinButton;
  private ProgressDialog progressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered before initLayout, so the CoinModel handler is live before any request is sent.
    EventBus.register(this);
    context = this;
    initLayout();
  }

  private void initLayout() {
    setContentView(R.layout.activity_coin_purchase);
    setActionBarTitle(getString(R.string.coin_purchase_title));
    setContentVisible(false);

    // The content stays hidden until the product list arrives with code 20000 and non-null items.
    // The dialog closes when the request ends or the screen goes.
    progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.loading));
    coinList = (LinearLayout) findViewById(R.id.coin_purchase_list);

    coinsText = (TextView) findViewById(R.id.num_coins);
    loadUserCoins();

    freeCoinButton = (Button) findViewById(R.id.free_coin_btn);
    freeCoinButton.setText(getString(R.string.coin_purchase_free_coin));
    freeCoinButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(context, FreeCoinActivity.class));
      }
    });

    // Created before loadCoinItems, so it already exists by the time any product row can be
    // tapped.
    billingHelper = new BillingManager(this, 0);
    loadCoinItems();

    EventBus.post(new DeleteEvent());
  }

  private void loadCoinItems() {
    Log.d(TAG, "country: " + Locale.getDefault().getCountry());
    Locale deviceLocale = getResources().getConfiguration().locale;
    // Lower-case language code, such as en, sent with the product request.
    String deviceLang = deviceLocale.getLanguage().toLowerCase();

    // The free row is added synchronously, so it always sits above the purchasable rows added in
    // the callback.
    ChildButtonRowCoin freeItem = new ChildButtonRowCoin(this);
    freeItem.setNumCoins("1~10 " + getString(R.string.coin));
    freeItem.setPrice(getString(R.string.free));
    freeItem.setButton(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(CoinPurchaseActivity.this, FreeCoinActivity.class));
      }
    });
    freeItem.setButtonColor(R.color.btn_yellow);
    coinList.addView(freeItem);

    UserApi.getInstance().getCoinProducts(deviceLang, new BaseApi.ResponseListener<CoinItemListModel>() {
      @Override
      public void onSuccess(CoinItemListModel response) {
        if (response != null && response.code == 20000 && response.row != null && response.row.items != null) {
          Locale formatLocale;
          // If the first item is priced in KRW, every price is formatted with a country-only
          // Korean locale, otherwise with the device locale; the currency itself comes from each
          // item's own code.
          if (!response.row.items.isEmpty() && "KRW".equals(response.row.items.get(0).currency)) {
            formatLocale = new Locale("", "KR");
          } else {
            formatLocale = deviceLocale;
          }

          for (int i = 0; i < response.row.items.size(); i++) {
            CoinItemListModel.Item item = response.row.items.get(i);
            // Null entries are skipped and leave no empty row.
            if (item != null) {
              ChildButtonRowCoin coinItem = new ChildButtonRowCoin(CoinPurchaseActivity.this);
              coinItem.setNumCoins(item.title);

              NumberFormat formatter = NumberFormat.getCurrencyInstance(formatLocale);
              // item.currency must be an ISO 4217 code that Currency recognises, otherwise
              // getInstance throws IllegalArgumentException.
              formatter.setCurrency(Currency.getInstance(item.currency));
              String text = formatter.format(item.price);
              coinItem.setPrice(text);

              // The product id is stored as the button's tag and read back by
              // productClickListener.
              coinItem.setButtonTag(item.product_id, productClickListener);

              coinList.addView(coinItem);
            }
          }
          setContentVisible(true);
        }
        progressDialog.dismiss();
      }

      @Override
      public void onError(int errorCode, String description) {
        progressDialog.dismiss();
      }
    });
  }

  private void loadUserCoins() {
    // Only the success callback is overridden; the balance text is left unchanged when the row is
    // missing.
    UserApi.getInstance().getUserSettings("coin", new BaseApi.ResponseListener<UserSettingsModel>() {
      @Override
      public void onSuccess(UserSettingsModel response) {
        if (response != null && response.row != null) {
          coinsText.setText(StringUtils.formatNumber(String.valueOf(response.row.coin)));
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    EventBus.unregister(this);
    // Also dismisses the dialog shown in initLayout in case the product request had not yet
    // finished.
    progressDialog.dismiss();
    if (billingHelper != null) {
      billingHelper.destroy();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Pass on the activity result to the helper for handling
    if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
      // not handled, so handle it ourselves
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Shared by every product row; which product is bought depends only on the clicked view's tag.
   */
  private View.OnClickListener productClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      String selectedProductId = (String) v.getTag();
      Log.d(TAG, "selected productId: " + selectedProductId);
      // A row with no tag does nothing, and nothing is launched before the billing manager exists.
      if (selectedProductId != null) {
        if (billingHelper != null) {
          billingHelper.launchPurchase(selectedProductId);
        }
      }
    }
  };

  /**
   * Otto delivers any CoinModel posted on the bus here by parameter type; response.row must not be
   * null.
   */
  @Subscribe
  public void onCoinPurchaseEvent(CoinModel response) {
    coinsText.setText(StringUtils.formatNumber(String.valueOf(response.row.coin)));
  }
}
