/*
 * Shows posts from followed users in a paged grid. initViews builds the adapter, fills it first
 * from the first page cached as JSON in preferences, then requests page one; later pages are
 * requested whenever the adapter reports a new page count. A first-page response replaces the list
 * and the cache, later pages append, and every response hides the spinner and posts
 * FollowLoadedEvent. Scroll position switches pull-to-refresh for tab 0 through AppUtils, and the
 * follow button sends the activity to tab 1.
 */
package co.braremex.follow;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.braremex.R;
import co.braremex.api.BaseApi;
import co.braremex.api.UserApi;
import co.braremex.bus.EventBus;
import co.braremex.event.FollowLoadedEvent;
import co.braremex.data.model.FollowPostsModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.PrefsHelper;
import co.braremex.tool.StringUtils;
import co.braremex.ui.activity.MainActivity;
import co.braremex.ui.adapter.PostGridAdapter;
import co.braremex.ui.items.PostItem;
import co.braremex.ui.listener.PostClickListener;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * This class handles the followed users posts
 */
public class FollowFragment extends Fragment {
    /* Views */
    private GridView gridView;
    /**
     * Created together with postList in setupAdapter, and it displays that same list.
     */
    private PostGridAdapter adapter;
    private RelativeLayout emptyLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout followButton;

    /* Data */
    private ArrayList<PostItem> postList;
    /**
     * Latest first page of results; only this page is written to and read from the cache.
     */
    private FollowPostsModel followPosts;
    private int pageSize;
    /**
     * Item offset of the most recent request; zero marks a first page, whose response replaces the
     * list.
     */
    private int offset;
    /**
     * Tracks whether the grid shows its first row fully; pull-to-refresh follows it.
     */
    private boolean atTop;

    /**
     * Creates an instance of FollowFragment
     * @return FollowFragment instance
     */
    public static FollowFragment newInstance() {
        return new FollowFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(FollowFragment.class.toString());
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        return view;
    }

    /**
     * Initializes the views
     * @param view Inflated root view
     */
    private void initViews(View view) {
        /* Layouts */
        emptyLayout = (RelativeLayout)view.findViewById(R.id.empty_layout);
        loadingLayout = (RelativeLayout)view.findViewById(R.id.loading_layout);
        // The spinner is hidden by loadCache when the cache has rows, or otherwise by the first
        // response.
        AppUtils.startSpinning((ImageView)view.findViewById(R.id.loading_img));

        /* Pagination Data */
        pageSize = AppUtils.DEFAULT_PAGE_SIZE;
        // Both are set before loadPosts below reads them.
        offset = 0;

        /* Follow grid */
        gridView = (GridView)view.findViewById(R.id.follow_listview);
        // Must run before loadCache, because it creates postList, which loadCache appends into; it
        // does so only while attached to an activity.
        setupAdapter();
        loadCache();
        gridView.setOnItemClickListener(new PostClickListener());
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no children the top is taken as 0, so an empty grid counts as being at the
                // top.
                int topRowVerticalPosition = (gridView == null || gridView.getChildCount() == 0) ? 0 : gridView.getChildAt(0).getTop();
                // At the top only when the first item is visible and its top edge has not moved
                // above the grid; scrolled up by 5 px, the top is -5 and this is false.
                boolean currAtTop = (firstVisibleItem == 0 && topRowVerticalPosition >= 0);

                // Pull-to-refresh is switched only when the at-top state flips, not on every scroll
                // callback.
                if (atTop != currAtTop) {
                    atTop = currAtTop;
                    AppUtils.setSwipeEnabledForTab(atTop, getActivity(), 0);
                }
            }
        });
        // Asynchronous; any cached rows stay on screen until the response arrives.
        loadPosts(pageSize, offset);

        // Forced true after the first request, so pull-to-refresh starts in the at-top state.
        atTop = true;
        AppUtils.setSwipeEnabledForTab(atTop, getActivity(), 0);

        /* Follow button */
        followButton = (RelativeLayout) view.findViewById(R.id.btn_follow);
        followButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                // Press shows the _p drawable; returning true consumes the gesture, so the later
                // MOVE and UP events reach this listener.
                if (action == MotionEvent.ACTION_DOWN) {
                    // setBackground exists only from API 16, so API 15 and below use the older
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        followButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.btn_common_round_p));
                    } else {
                        followButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_common_round_p));
                    }

                    return true;
                }

                // Any move restores the normal drawable, though a following UP still navigates.
                if (action == MotionEvent.ACTION_MOVE) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        followButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.btn_common_round));
                    } else {
                        followButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_common_round));
                    }

                    return true;
                }

                // Release restores the normal drawable and sends the main activity to tab 1; the
                // hosting activity must be a MainActivity or the cast throws.
                if (action == MotionEvent.ACTION_UP) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        followButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.btn_common_round));
                    } else {
                        followButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_common_round));
                    }

                    ((MainActivity) getActivity()).goToTab(1);
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Switches the main activity's pull-to-refresh with the current scroll state
     */
    public void notifyScrollState() {
        // Re-applies the last recorded at-top state without measuring the grid again.
        AppUtils.setSwipeEnabledForTab(atTop, getActivity(), 0);
    }

    /**
     * Loads followed users' posts from API
     * @param size Pagination value
     * @param offset Pagination value
     */
    private void loadPosts(final int size, final int offset) {
        // Uses the size and offset parameters rather than the fields, so each response is applied
        // to the page it was requested for even if the fields have changed since.
        UserApi.getInstance().getFollowPosts(size, offset, new BaseApi.ErrorListener<FollowPostsModel>() {
            @Override
            public void onSuccess(FollowPostsModel data) {
                // Responses with any other code only hide the spinner; those arriving after the
                // fragment has detached are ignored.
                if (data.code == 20000 && getActivity() != null) {
                    final int rowCount = data.rows.size();
                    if (rowCount > 0) {
                        // First page: clear empties the list the old adapter holds, then
                        // setupAdapter swaps in a new list and adapter, dropping any rows shown
                        // from the cache; this response then becomes the new cache.
                        if (offset == 0) {
                            postList.clear();
                            setupAdapter();

                            followPosts = data;
                            saveCache();
                        }

                        // Appends only while the list holds no more than offset items, so a page
                        // is not added twice: at offset P with P items, P-1 < P appends, while a
                        // repeat of that page arriving with 2P items fails 2P-1 < P and is
                        // skipped.
                        if((postList.size() - 1) < offset) {
                            for (int i = 0; i < rowCount; i++) {
                                postList.add(new PostItem(data.rows.get(i)));
                            }

                            adapter.notifyDataSetChanged();
                            emptyLayout.setVisibility(View.GONE);
                        }
                    } else if (offset == 0) {
                        setupAdapter();
                        adapter.notifyDataSetChanged();

                        emptyLayout.setVisibility(View.VISIBLE);
                        PrefsHelper.putString("last_home_data", "");
                    }
                }

                // The spinner hides on any response, even an empty later page.
                if (getActivity() != null) {
                    loadingLayout.setVisibility(View.GONE);
                }

                // Posted even when the response was rejected or the fragment had detached.
                EventBus.post(new FollowLoadedEvent());
            }

            @Override
            public void onError(int code, String msg) {
                // On error whatever is on screen stays; only the spinner is hidden.
                if (getActivity() != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                EventBus.post(new FollowLoadedEvent());
            }
        });
    }

    /**
     * Reloads the view
     */
    public void reload() {
        // Resetting offset to zero makes the response replace the list and refresh the cache
        // rather than append.
        pageSize = AppUtils.DEFAULT_PAGE_SIZE;
        offset = 0;
        loadPosts(pageSize, offset);
    }

    /**
     * Sets the data adapter
     */
    private void setupAdapter() {
        // While detached nothing is rebuilt, so the previous list and adapter stay in place.
        if (getActivity() != null) {
            postList = new ArrayList<>();
            adapter = new PostGridAdapter(getActivity(), R.layout.row_follow, postList, true);

            gridView.setAdapter(adapter);
            // The adapter decides when a new page is due; each reported page count triggers one
            // request for that page.
            adapter.setPageListener(new PostGridAdapter.GridPageListener() {
                @Override
                public void onPageCountChanged(int pageCount) {
                    // Pages are 1-based: pageCount 3 requests from offset 2 × DEFAULT_PAGE_SIZE.
                    offset = AppUtils.DEFAULT_PAGE_SIZE * (pageCount - 1);
                    pageSize = AppUtils.DEFAULT_PAGE_SIZE;
                    loadPosts(pageSize, offset);
                }
            });
        }
    }

    /**
     * Saves user's followed posts scope as string to PrefsHelper
     */
    public void saveCache() {
        // Stores the whole first-page model as JSON under the key that loadCache reads and the
        // empty-first-page path blanks.
        PrefsHelper.putString("last_home_data", new Gson().toJson(followPosts));
    }

    /**
     * Loads user's followed posts from PrefsHelper
     */
    public void loadCache() {
        Gson gson = new Gson();
        // Only rows from the last cached first page are restored; a missing or blank entry leaves
        // the list untouched and the spinner showing.
        String jsonStr = PrefsHelper.getString("last_home_data");
        if (!StringUtils.isEmpty(jsonStr)) {
            followPosts = gson.fromJson(jsonStr, FollowPostsModel.class);

            int count = followPosts.rows.size();

            if (count > 0) {
                for (int i=0; i<count; i++) {
                    // Rows go into the adapter's list in the cached order.
                    postList.add(i, new PostItem(followPosts.rows.get(i)));
                }

                // Hidden only when the cache has rows; a cached page with no rows leaves both
                // layouts as they are.
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }
}
