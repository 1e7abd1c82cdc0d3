/*
 * Shows the user's purchased posts in a grid with pull-to-refresh and paging. Every load goes
 * through loadPurchases. Offset 0, from the first load or a refresh, replaces the grid with a
 * fresh adapter, and later offsets from the adapter's page listener append rows. The scroll
 * listener allows the refresh gesture only while the grid is at its top. The screen registers on
 * EventBus after the first request and unregisters in onDestroy, and it shows a dialog on
 * no-internet events.
 */
package co.braremex.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import co.braremex.R;
import co.braremex.api.BaseApi;
import co.braremex.api.UserApi;
import co.braremex.bus.EventBus;
import co.braremex.event.NoInternetCheckEvent;
import co.braremex.data.model.PurchaseModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.Logger;
import co.braremex.ui.adapter.PostGridAdapter;
import co.braremex.ui.items.PostItem;
import co.braremex.ui.listener.PostClickListener;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class StorageActivity extends CommonActivity {

    private GridView gridView;
    private PostGridAdapter adapter;
    private ArrayList<PostItem> items;
    /**
     * Whether the first cell is fully in view. This also decides whether swipe refresh is enabled.
     */
    private boolean atTop;
    private RelativeLayout emptyLayout;

    private Context context;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Row count asked for; every path sets it to the default page size.
     */
    private int limit;
    /**
     * Index of the first row asked for. 0 means the grid is replaced rather than extended.
     */
    private int offset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(StorageActivity.class.toString());
        setContentView(R.layout.activity_storage);
        // context must be set before initRefresh, which reads a colour through it.
        context = this;

        AppUtils.setSecureWindow(getWindow());

        // initRefresh runs first because the scroll listener in bindViews calls
        // refreshLayout.setEnabled without a null check.
        initRefresh();
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindViews() {
        setActionBarTitle(getString(R.string.storage));
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        gridView = (GridView) findViewById(R.id.storage_listview);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstItem, int visibleItemCount, int totalItemCount) {
                // Is the scroll at the top?
                int topY = 0;
                if (gridView != null && gridView.getChildCount() != 0) {
                    topY = gridView.getChildAt(0).getTop();
                }
                boolean top = (firstItem == 0 && topY >= 0);

                // enable/disable swipe
                if (atTop != top) {
                    atTop = top;
                    // Disabling refresh away from the top lets a downward drag scroll the grid
                    // instead of starting a reload.
                    refreshLayout.setEnabled(top);
                }
            }
        });
        // An empty grid counts as being at the top, matching the refresh layout's enabled state.
        atTop = true;

        initAdapter();
        PostClickListener listener = new PostClickListener();
        // Posts opened from this grid are flagged to block screenshots.
        listener.blockScreenShot = true;
        gridView.setOnItemClickListener(listener);

        // The first load, refresh and later pages all use AppUtils.DEFAULT_PAGE_SIZE, so a full
        // first page reaches the adapter's next-page position.
        limit = AppUtils.DEFAULT_PAGE_SIZE;
        offset = 0;
        loadPurchases(limit, offset);

        // Registration comes after the load request, so no-internet events from then on show the
        // dialog until onDestroy unregisters.
        EventBus.register(this);
    }

    private void initRefresh() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_storage);
        final int bridgeColor = ContextCompat.getColor(context, R.color.braremex);
        // The same colour is passed for all four slots, so the spinner does not change colour.
        refreshLayout.setColorSchemeColors(bridgeColor, bridgeColor, bridgeColor, bridgeColor);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    public void stopRefreshing() {
        // The null check allows calls before initRefresh has bound the layout.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Each call creates a new items list and adapter. Anything holding the previous list no longer
     * sees what the grid shows.
     */
    private void initAdapter() {
        items = new ArrayList<>();
        adapter = new PostGridAdapter(context, R.layout.row_follow, items, false);
        gridView.setAdapter(adapter);
        adapter.setPageListener(new PostGridAdapter.GridPageListener() {
            @Override
            public void onPageCountChanged(int pageCount) {
                // pageCount counts from 1. With a page size of 20, pageCount 3 requests offset 40.
                offset = AppUtils.DEFAULT_PAGE_SIZE * (pageCount - 1);
                limit = AppUtils.DEFAULT_PAGE_SIZE;
                loadPurchases(limit, offset);
            }
        });
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            reload();
        }
    };

    /**
     * Asks for the first page again. When it returns rows, the offset-0 branch in loadPurchases
     * replaces the grid.
     */
    private void reload() {
        limit = AppUtils.DEFAULT_PAGE_SIZE;
        offset = 0;
        loadPurchases(limit, offset);
    }

    private void loadPurchases(int limit, final int offset) {
        // limit and offset go to the API as decimal strings, e.g. "20" and "0".
        UserApi.getInstance().getPurchases("" + limit, "" + offset, new BaseApi.ErrorListener<PurchaseModel>() {
            @Override
            public void onSuccess(PurchaseModel result) {
                // Only code 20000 changes the grid. Any other code just stops the refresh spinner
                // below.
                if (result.code == 20000) {
                    int rowCount = result.rows.size();
                    if (rowCount > 0) {
                        if (offset == 0) {
                            // This clears the old list, and initAdapter then binds a new empty
                            // one, so a refresh does not keep old rows.
                            items.clear();
                            initAdapter();
                        }
                        for (int i = 0; i < rowCount; i++) {
                            // Each page goes after the rows already shown, in response order.
                            items.add(new PostItem(result.rows.get(i)));
                        }
                        adapter.notifyDataSetChanged();
                        // The empty layout is hidden whenever any page brings rows.
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        // An empty first page shows the empty layout; any rows already in the grid
                        // stay. An empty later page changes nothing.
                        if (offset == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Runs on every success so the refresh spinner stops even when the code is not
                // 20000.
                stopRefreshing();
            }
            @Override
            public void onError(int code, String errorData) {
                // On error the grid keeps its rows and only the spinner stops.
                stopRefreshing();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the register call in bindViews.
        EventBus.unregister(this);
    }

    @Subscribe
    public void onNoInternetCheck(NoInternetCheckEvent event) {
        // Called by the bus for each NoInternetCheckEvent posted while this screen is registered.
        DialogUtils.showNoInternetDialog(context);
    }
}
