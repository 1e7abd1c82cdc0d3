/*
 * Assumes the list's adapter holds ProfilePostItem objects, such as ProfilePostGridAdapter. The
 * network check runs on every tap, before anything is opened.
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
 * Opens the tapped profile post, or shows the no-internet dialog when offline.
 */
public class ProfilePostClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Passed as the fifth argument to UserActions.openMedia
	 */
	public boolean isMe = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The cast throws ClassCastException for an adapter of any other item type.
		ProfilePostItem item = (ProfilePostItem) parent.getAdapter().getItem(position);
		String itemId = item.itemId;
		String postType = item.postType;
		String post = item.post;
		final Context context = v.getContext();
		if (AppUtils.isNetworkAvailable()) {
			// The item's coin and postIcon go along unchanged, and the last argument is always
			// false from this listener.
			UserActions.openMedia(v.getContext(), itemId, item.coin, postType, isMe, item.postIcon, post, false);
		} else {
			DialogUtils.showNoInternetDialog(context);
		}
	}
}
