/*
 * Item-click listener for lists of UserItem that opens ProfileDetailActivity for the tapped user,
 * passing the account and user id as extras, or shows a no-internet dialog when offline.
 */
package co.braremex.ui.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.ui.activity.ProfileDetailActivity;
import co.braremex.ui.items.UserItem;

public class ProfileClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        UserItem item = (UserItem) parent.getAdapter().getItem(position);
        String account = item.account;
        Context context = v.getContext();
        if (AppUtils.isNetworkAvailable()) {
            // The cast on the next line requires the row view's context to be an Activity;
            // overridePendingTransition(0, 0) then turns off the opening animation.
            context.startActivity(new Intent(context, ProfileDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("account", account).putExtra("user_id", item.userId));
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            DialogUtils.showNoInternetDialog(context);
        }
    }
}
