/*
 * Long-press listener for lists of ProfilePostItem that asks for confirmation in a dialog and then
 * passes the pressed post's id to UserActions.deletePost.
 */
package co.braremex.ui.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import co.braremex.api.UserActions;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.ui.items.ProfilePostItem;

/**
 * Asks for confirmation before acting on the long-pressed profile post.
 */
public class DeletePostLongClickListener implements AdapterView.OnItemLongClickListener {

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View v, int position, long id) {
        // The item is read when the press happens and captured as final, so the delete targets
        // that post whatever the list does while the dialog is open.
        final ProfilePostItem item = (ProfilePostItem) parent.getAdapter().getItem(position);
        final Context context = v.getContext();
        DialogUtils.showConfirmDialog(parent.getContext(), "Notice", "Would like to delete\nthis post?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked only after the user confirms, not at the time of the long
                // press.
                if (AppUtils.isNetworkAvailable()) {
                    UserActions.deletePost(item.itemId);
                } else {
                    DialogUtils.showNoInternetDialog(context);
                }
            }
        }, true, true, null);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
