/*
 * Lists the user's notifications page by page. onCreate first clears the unread counter, cancels
 * shown notifications and posts NotiIconEvent(false) for the main screen. It then sets up the
 * adapter over the items list and loads offset 0. When the adapter reports a new page count,
 * loadNotifications fetches that page and appends it.
 */
package co.braremex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import co.braremex.R;
import co.braremex.api.BaseApi;
import co.braremex.api.UserApi;
import co.braremex.bus.EventBus;
import co.braremex.data.model.NotificationListModel;
import co.braremex.event.NotiIconEvent;
import co.braremex.tool.AppUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.NotificationHelper;
import co.braremex.ui.adapter.NotificationAdapter;
import co.braremex.ui.items.NotificationItem;

import java.util.ArrayList;

/**
 * The notification history. Opening it clears the unread count, the shown notifications and the
 * main screen's new-notification dot.
 */
public class NotiHistoryActivity extends CommonActivity {

    private ListView listView;
    private View emptyLayout;
    private ArrayList<NotificationItem> items;
    private NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(NotiHistoryActivity.class.toString());

        setContentView(R.layout.activity_noti_history);
        setActionBarTitle(getString(R.string.noti_history_title));

        // Clearing happens once per creation, so notifications arriving while this screen stays
        // open are not cleared by it.
        AppUtils.clearNotificationCount();
        NotificationHelper.getInstance().cancelAll();
        EventBus.post(new NotiIconEvent(false));

        listView = (ListView) findViewById(R.id.list_view);
        emptyLayout = findViewById(R.id.empty_layout);

        items = new ArrayList<>();
        adapter = new NotificationAdapter(this, R.layout.row_notification, items);
        listView.setAdapter(adapter);
        adapter.setPageListener(new NotificationAdapter.NotificationPageListener() {
            @Override
            public void onPageCountChanged(int count) {
                // A page count of 1 maps to offset 0, a count of 2 to one page size, and so on.
                loadNotifications(AppUtils.DEFAULT_PAGE_SIZE * (count - 1));
            }
        });

        loadNotifications(0);
    }

    private void loadNotifications(final int offset) {
        UserApi.getInstance().getNotifications(AppUtils.DEFAULT_PAGE_SIZE, offset, new BaseApi.ResponseListener<NotificationListModel>() {
            @Override
            public void onSuccess(NotificationListModel result) {
                if (result.code == 20000) {
                    // Offset 0 rebuilds the list, so the first load replaces any earlier rows.
                    if (offset == 0) {
                        items.clear();
                    }
                    // Skips a page whose rows are already in the list: appending needs size <=
                    // offset, so a repeated reply for a loaded page adds nothing.
                    if (items.size() - 1 < offset) {
                        for (NotificationListModel.Rows row : result.rows) {
                            items.add(new NotificationItem(row));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Shown only after a reply with code 20000 that leaves the list with no rows
                    // at all.
                    emptyLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
