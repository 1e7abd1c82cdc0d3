/*
 * Fills each row of a user search result list with an avatar, the account name and the first name.
 * Tapping a row opens that user's profile when the network is up. getView binds rows through a
 * UserHolder kept in the view tag and reads items from the same list given to ArrayAdapter. The
 * pageCount field works as in the follow list: binding the last row of the current page raises it
 * and tells the PageListener the new page number.
 */
package co.braremex.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.app.BridgeApplication;
import co.braremex.data.model.SearchUserModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.ui.activity.ProfileDetailActivity;
import co.braremex.ui.holders.UserHolder;
import co.braremex.ui.tools.BridgeImgView;
import co.braremex.ui.tools.ImageUtils;

import java.util.List;

public class SearchUserAdapter extends ArrayAdapter<SearchUserModel.User> {

    private BridgeApplication app = BridgeApplication.getInstance();
    private LayoutInflater inflater;
    private int itemLayoutId;
    /**
     * Pages the results are taken to hold, from 1; it sets which position asks for the next page.
     */
    private int pageCount;
    private List<SearchUserModel.User> items;
    /**
     * May be null; a page boundary still raises pageCount when it is.
     */
    private PageListener listener;

    public interface PageListener {
        public void onPageChanged(int page);
    }

    public void setOnPageListener(PageListener pageListener) {
        listener = pageListener;
    }

    public SearchUserAdapter(Context context, int itemLayoutId,
                             List<SearchUserModel.User> items) {

        super(context, itemLayoutId, items);

        this.itemLayoutId = itemLayoutId;
        this.items = items;

        inflater = LayoutInflater.from(context);

        pageCount = 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Context context = parent.getContext();
        UserHolder holder;

        // Views are looked up only when a row is inflated; recycled rows reuse the holder from the
        // tag.
        if (convertView == null) {

            convertView = inflater.inflate(itemLayoutId, parent, false);

            holder = new UserHolder();

            assert convertView != null;

            holder.infoLayout = (LinearLayout) convertView
                    .findViewById(R.id.list_item);
            holder.avatar = (BridgeImgView) convertView
                    .findViewById(R.id.item_profile_image);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.account);
            holder.infoText = (TextView) convertView
                    .findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            holder = (UserHolder) convertView.getTag();
        }

        // The click listener captures item and is set again on every bind, so a recycled row opens
        // the current user.
        final SearchUserModel.User item = items.get(position);

        String url = item.image;

        if (ImageUtils.isEmptyUrl(url)) {
            holder.avatar.setPendingBitmap(BitmapFactory.decodeResource(app.getResources(),
                    R.drawable.ic_profile), 2);
        } else {
            holder.avatar.loadWithRadius(url, app.getImageLoader(), 2);
        }

        // The view with id name shows the first name, while the view with id account shows the
        // account.
        holder.infoText.setText(item.first_name);

        final String account = items.get(position).account;

        holder.nameText.setText(account);

        holder.infoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same behavior as the follow list: the extras "account" and "user_id", no
                // transition animation, and a no-internet dialog when offline. The Activity cast
                // requires an Activity context.
                if (AppUtils.isNetworkAvailable()) {

                    context.startActivity(new Intent(context, ProfileDetailActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("account", account)
                            .putExtra("user_id", item.user_id));

                    ((Activity) context).overridePendingTransition(0, 0);
                } else {
                    DialogUtils.showNoInternetDialog(context);
                }
            }
        });

        // A result list shorter than one page restarts paging from 1; a full one keeps its count,
        // so the next page is asked for once.
        if (items.size() < AppUtils.DEFAULT_PAGE_SIZE) {
            pageCount = 1;
        }

        // request the next page once the last item of the current page is shown
        if (AppUtils.DEFAULT_PAGE_SIZE * pageCount - 1 == position) {

            // With a page size of 10, page 2 is requested at position 9 and page 3 at position
            // 19. The count rises before the call, so each boundary fires once.
            pageCount++;

            // As in the follow list, the count rises even when no listener is set, so that page is
            // not asked for later.
            if (listener != null) {
                listener.onPageChanged(pageCount);
            }
        }
        return convertView;
    }
}
