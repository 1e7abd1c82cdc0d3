/*
 * Builds the free-coin screen from three server settings fetched in onCreate: the SMS invite
 * reward, whether the invite row is shown at all, and the review reward. Rows are added only after
 * a reply with code 20000, so any other reply leaves the list empty. The invite row stores its
 * reward in prefs before opening InviteActivity. The review row stamps the current time in prefs
 * before opening the store page, and it is disabled once the playstore_reviewed flag is set.
 */
package co.braremex.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import co.braremex.R;
import co.braremex.api.BaseApi;
import co.braremex.api.UserApi;
import co.braremex.data.model.SettingsModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.PrefsHelper;
import co.braremex.tool.StringUtils;
import co.braremex.ui.comp.ChildButtonRowCoin;

/**
 * Ways to earn coins without paying: inviting friends by SMS (InviteActivity pays per invite) and
 * reviewing the app on the store (MainActivity pays when it resumes after the review).
 */
public class FreeCoinActivity extends CommonActivity {

    private LinearLayout freeCoinList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(FreeCoinActivity.class.toString());

        setContentView(R.layout.activity_free_coin);
        setActionBarTitle(getString(R.string.coin_purchase_free_coin));
        freeCoinList = (LinearLayout) findViewById(R.id.free_coin_list);

        // The keys go as one comma-separated string, and settings.row carries the three values
        // under the same names.
        UserApi.getInstance().getSettings("invite_sms_coin,invite_sms_show,google_review_coin", new BaseApi.ResponseListener<SettingsModel>() {
            @Override
            public void onSuccess(SettingsModel settings) {
                if (settings.code == 20000) {
                    addRows(settings.row);
                }
            }
        });
    }

    private void addRows(final SettingsModel.Row settings) {
        // The invite row is added before the review row, so when it is shown it comes first in the
        // list.
        if (settings.invite_sms_show) {
            ChildButtonRowCoin inviteRow = new ChildButtonRowCoin(this);
            inviteRow.setNumCoins(getString(R.string.friend_invite_title));
            // The invite reward goes through StringUtils.formatNumber, while the review reward
            // below is concatenated as is.
            inviteRow.setPrice("+" + StringUtils.formatNumber(String.valueOf(settings.invite_sms_coin)));
            inviteRow.setButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a ready SIM, a notice whose button does nothing is shown, and the
                    // return skips opening InviteActivity.
                    if (!AppUtils.isSimReady()) {
                        DialogUtils.showConfirmDialog(FreeCoinActivity.this, getString(R.string.notice), getString(R.string.free_coin_no_sim),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }, false, true, null);
                        return;
                    }
                    // InviteActivity reads the reward per invite from this pref.
                    PrefsHelper.putFloat("invite_sms_coin", settings.invite_sms_coin);
                    startActivity(new Intent(FreeCoinActivity.this, InviteActivity.class));
                }
            });
            freeCoinList.addView(inviteRow);
        }

        ChildButtonRowCoin reviewRow = new ChildButtonRowCoin(this);
        reviewRow.setNumCoins(getString(R.string.free_coin_review));
        reviewRow.setPrice("+" + settings.google_review_coin);
        // The review reward is paid once.
        if (PrefsHelper.getBoolean("playstore_reviewed")) {
            reviewRow.disableButton();
        } else {
            reviewRow.setButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MainActivity.onResume pays the reward once this is at least 5 s old.
                    PrefsHelper.putLong("timestamp_review", System.currentTimeMillis());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The market: scheme opens this package's page in the installed store app.
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                }
            });
        }
        freeCoinList.addView(reviewRow);
    }
}
