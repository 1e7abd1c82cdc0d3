/*
 * Builds the "etc" settings screen in code: three SettingsMenuButton rows for terms of service,
 * privacy policy and account deactivation are added to menuList. Every row shares one click
 * listener. The listener reads the clicked view's tag as an Integer string id and matches it
 * against the three ids passed to setRowData. The two documents open in WebviewActivity at a
 * language-specific page, and deactivation opens SettingsDeactivateActivity.
 */
package co.braremex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import co.braremex.R;
import co.braremex.tool.AppUtils;
import co.braremex.tool.Logger;
import co.braremex.ui.comp.SettingsMenuButton;

public class SettingsEtcActivity extends CommonActivity {

    private LinearLayout menuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(SettingsEtcActivity.class.toString());
        setContentView(R.layout.activity_settings_etc);
        setActionBarTitle(getString(R.string.settings_etc));

        menuList = (LinearLayout) findViewById(R.id.menu_list);
        // menuList must be found before initLayout, which adds the rows to it.
        initLayout();
    }

    /**
     * The order of addView calls sets the top-to-bottom order of the rows.
     */
    private void initLayout() {
        //terms of service
        SettingsMenuButton termsOfService = new SettingsMenuButton(this);
        termsOfService.setTopLayoutVisibility(false);
        termsOfService.setRowData(R.string.intro_terms_of_service, menuClickListener);
        menuList.addView(termsOfService);

        // privacy policy
        SettingsMenuButton privacyPolicy = new SettingsMenuButton(this);
        privacyPolicy.setTopLayoutVisibility(false);
        privacyPolicy.setRowData(R.string.intro_privacy_policy, menuClickListener);
        menuList.addView(privacyPolicy);

        // deactivate user
        SettingsMenuButton deactivate = new SettingsMenuButton(this);
        deactivate.setTopLayoutVisibility(false);
        deactivate.setRowData(R.string.deactivate, menuClickListener);
        menuList.addView(deactivate);
    }


    /**
     * Instance field initializers run at construction, before onCreate, so this listener already
     * exists when initLayout passes it in.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The string resource id doubles as the row's identity, so the switch cases must use
            // the same ids as setRowData.
            int stringResId = (Integer) v.getTag();

            switch (stringResId) {
                case R.string.intro_terms_of_service:
                    // The page path includes the app's current language code, e.g. "en" yields
                    // ".../en/terms.html".
                    startActivity(WebviewActivity.createIntent(SettingsEtcActivity.this, getString(R.string.intro_terms_of_service),
                            "http://web.app.example/" + AppUtils.getLanguage() + "/terms.html"));
                    break;

                case R.string.intro_privacy_policy:
                    startActivity(WebviewActivity.createIntent(SettingsEtcActivity.this, getString(R.string.intro_privacy_policy),
                            "http://web.app.example/" + AppUtils.getLanguage() + "/privacy.html"));
                    break;

                case R.string.deactivate:
                    startActivity(new Intent(SettingsEtcActivity.this, SettingsDeactivateActivity.class));
                    break;

                // Tags matching none of the three ids are ignored.
                default:
                    break;
            }
        }
    };
}
