/*
 * Builds the settings screen as a vertical list of SettingsMenuButton rows, each labelled by a
 * string resource and optionally headed by a section title, and routes row taps to the matching
 * screen. onCreateView inflates the layout and fills the list through addMenuItems. The shared
 * click listener reads the tapped view's tag as an int and switches on the same string resource
 * ids given to setRowData. So adding a row needs both a setRowData call and a matching case in the
 * listener.
 */
package co.braremex.follow;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.braremex.R;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.Logger;
import co.braremex.ui.activity.CoinPurchaseActivity;
import co.braremex.ui.activity.FreeCoinActivity;
import co.braremex.ui.activity.NotificationActivity;
import co.braremex.ui.activity.ProfileEditActivity;
import co.braremex.ui.activity.SettingsEtcActivity;
import co.braremex.ui.activity.VersionActivity;
import co.braremex.ui.activity.WebviewActivity;
import co.braremex.ui.activity.WithdrawalRequestActivity;
import co.braremex.ui.comp.SettingsMenuButton;

public class SettingsFragment extends Fragment {
    /**
     * Container the rows are appended to; it is set in onCreateView and must exist before
     * addMenuItems runs.
     */
    private LinearLayout menuList;

    /**
     * One listener serves every row. The tag must be an Integer holding a string resource id; a
     * missing tag would fail on the unboxing cast.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = (int) view.getTag();

            // Ids with no case here are ignored, so a new row without a case does nothing on tap.
            switch (id) {
                case R.string.profile_edit: {
                    // Only the profile and notification screens are started with
                    // FLAG_ACTIVITY_NEW_TASK.
                    startActivity(new Intent(getActivity(), ProfileEditActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                }
                case R.string.settings_noti: {
                    startActivity(new Intent(getActivity(), NotificationActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                }
                case R.string.settings_email: {
                    // ACTION_SENDTO with a mailto: URI is offered only to apps that handle that
                    // scheme; with none, the tap does nothing.
                    Uri uri = Uri.parse("mailto:support@mail.example");
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    // ActivityNotFoundException is caught and ignored, so a device without a mail
                    // handler shows no error.
                    try {
                        startActivity(it);
                    } catch (ActivityNotFoundException e) {
                    }
                    break;
                }
                case R.string.settings_withdrawal_request: {
                    startActivity(new Intent(getActivity(), WithdrawalRequestActivity.class));
                    break;
                }
                case R.string.settings_coin_purchase: {
                    startActivity(new Intent(getActivity(), CoinPurchaseActivity.class));
                    break;
                }
                case R.string.coin_purchase_free_coin: {
                    startActivity(new Intent(getActivity(), FreeCoinActivity.class));
                    break;
                }
                case R.string.settings_version: {
                    // The version screen opens only with a network connection; otherwise the
                    // no-internet dialog is shown instead.
                    if (AppUtils.isNetworkAvailable()) {
                        startActivity(new Intent(getActivity(), VersionActivity.class));
                    } else {
                        DialogUtils.showNoInternetDialog(getActivity());
                    }
                    break;
                }
                case R.string.settings_faq: {
                    // The page address includes the language code from AppUtils, so each language
                    // gets its own FAQ page.
                    startActivity(WebviewActivity.createIntent(getActivity(),
                            getString(R.string.settings_faq),
                            "http://docs.example/" + AppUtils.getLanguage() + "/faq.html"));
                    break;
                }
                case R.string.settings_manual: {
                    // The manual uses the same language-based address and also asks the web view
                    // to hide its action bar.
                    startActivity(WebviewActivity.createIntent(getActivity(),
                            getString(R.string.settings_manual),
                            "http://docs.example/" + AppUtils.getLanguage() + "/manual.html")
                            .putExtra("has_action_bar", false));
                    break;
                }
                case R.string.settings_etc: {
                    startActivity(new Intent(getActivity(), SettingsEtcActivity.class));
                    break;
                }
            }
        }
    };

    /**
     * Factory that takes no arguments; the fragment keeps no state beyond its views.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log(SettingsFragment.class.toString());

        // The view is inflated without attaching it, as Fragment expects; the framework adds it to
        // the container.
        View rootView = inflater.inflate(
                R.layout.fragment_settings, container, false);

        menuList = (LinearLayout) rootView.findViewById(R.id.menu_list);

        // Rows are added on every onCreateView, so a recreated view builds a fresh list inside the
        // new layout.
        addMenuItems();
        return rootView;
    }


    /**
     * The order of calls is the on-screen order. A row with the top layout visible starts a new
     * titled section, and the rows after it with the layout hidden belong to that section.
     */
    public void addMenuItems() {
        SettingsMenuButton button;

        // vertical linear layout을 이용하여 동적으로 버튼들을 배치
        button = new SettingsMenuButton(getActivity());

        // top title을 설정해야 한다면 title을 지정 & layout을 true로
        button.setTopLayoutVisibility(true);
        button.setTopTitle(getString(R.string.settings_personal));
        // The id passed here is what the click listener switches on.
        button.setRowData(R.string.profile_edit, itemClickListener);
        menuList.addView(button);

        button = new SettingsMenuButton(getActivity());
        button.setTopLayoutVisibility(true);
        button.setTopTitle(getString(R.string.coin));
        button.setRowData(R.string.settings_coin_purchase, itemClickListener);
        menuList.addView(button);

        // title이 더이상 없다고 판단되면 top title을 layout을 false로
        button = new SettingsMenuButton(getActivity());
        // The top layout is hidden, so this row continues the coin section without a title.
        button.setTopLayoutVisibility(false);
        button.setRowData(R.string.coin_purchase_free_coin, itemClickListener);
        menuList.addView(button);

        button = new SettingsMenuButton(getActivity());
        button.setTopLayoutVisibility(false);
        button.setRowData(R.string.settings_withdrawal_request, itemClickListener);
        menuList.addView(button);

        button = new SettingsMenuButton(getActivity());
        // Opens the configuration section containing notifications and version.
        button.setTopLayoutVisibility(true);
        button.setTopTitle(getString(R.string.settings_config));
        button.setRowData(R.string.settings_noti, itemClickListener);
        menuList.addView(button);

        button = new SettingsMenuButton(getActivity());
        button.setTopLayoutVisibility(false);
        button.setRowData(R.string.settings_version, itemClickListener);
        menuList.addView(button);

        button = new SettingsMenuButton(getActivity());
        // Opens the customer section; manual, FAQ, email and etc. follow in that order.
        button.setTopLayoutVisibility(true);
        button.setTopTitle(getString(R.string.settings_customer));
        button.setRowData(R.string.settings_manual, itemClickListener);
        menuList.addView(button);

        button = new SettingsMenuButton(getActivity());
        button.setTopLayoutVisibility(false);
        button.setRowData(R.string.settings_faq, itemClickListener);
        menuList.addView(button);

        button = new SettingsMenuButton(getActivity());
        button.setTopLayoutVisibility(false);
        button.setRowData(R.string.settings_email, itemClickListener);
        menuList.addView(button);

        // Last row; appending below it adds rows to the customer section unless a new title is
        // made visible.
        button = new SettingsMenuButton(getActivity());
        button.setTopLayoutVisibility(false);
        button.setRowData(R.string.settings_etc, itemClickListener);
        menuList.addView(button);
    }
}
