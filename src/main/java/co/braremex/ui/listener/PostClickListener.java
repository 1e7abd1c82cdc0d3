/*
 * Item-click listener for lists of PostItem that opens the tapped post through
 * UserActions.openMedia, or shows a no-internet dialog when the device is offline.
 */
package co.braremex.ui.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import co.braremex.api.UserActions;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.ui.items.PostItem;

public class PostClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Passed as the last flag to UserActions.openMedia
	 */
	public boolean blockScreenShot = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		PostItem item = (PostItem) parent.getAdapter().getItem(position);
		String itemId = item.itemId;
		String postType = item.postType;
		String postIcon = item.postIcon;
		String post = item.post;
		final Context context = v.getContext();
		// The fifth argument to openMedia is always false here, while the last one comes from
		// blockScreenShot, which callers set on the instance before any click.
		if (AppUtils.isNetworkAvailable()) {
			UserActions.openMedia(context, itemId, item.coin, postType, false, postIcon, post, blockScreenShot);
		} else {
			DialogUtils.showNoInternetDialog(context);
		}
	}
}
