/*
 * Shows the comments of one post, named by the intent's post_id, in a list loaded seven at a time,
 * and lets the user send a new comment. initView sets the layout, reads the intent, binds the
 * views and registers on the event bus, and bindViews starts the first load at offset zero. Every
 * load goes through loadComments, whose callback fills the shared comments list and adapter, sets
 * which of the empty, loading and previous-page views show, and stops the swipe indicator. A
 * swipe, a successful send or a RefreshCommentsListEvent resets paging through refreshComments,
 * while the previous-page control moves page and offset forward before loading.
 */
package co.braremex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import co.braremex.R;
import co.braremex.api.AccountApi;
import co.braremex.api.BaseApi;
import co.braremex.api.UserApi;
import co.braremex.bus.EventBus;
import co.braremex.event.RefreshCommentsListEvent;
import co.braremex.data.model.CommentsListModel;
import co.braremex.data.model.CommonBase;
import co.braremex.tool.AppUtils;
import co.braremex.tool.StringUtils;
import co.braremex.ui.adapter.CommentsAdapter;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class CommentsActivity extends CommonActivity {
    private final String TAG = CommentsActivity.class.getSimpleName();
    /**
     * Each request asks for this many comments, and page n starts at offset (n - 1) times this
     * value, so page 3 starts at offset 14.
     */
    private final int defaultPageSize = 7;
    private String postId;
    private int pageSize = defaultPageSize;
    private int offset = 0;
    /**
     * One-based page number; only the previous-page control raises it and refreshComments sets it
     * back to 1.
     */
    private int page = 1;
    private boolean isMe;
    private boolean lastPage;
    /**
     * Whether the list is scrolled fully to its top; the scroll listener touches the refresh
     * layout only when this value flips.
     */
    private boolean atTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: CommonActivity builds its frame there, and the setContentView call in
        // initView puts this screen's layout inside that frame.
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    private Context context;
    private void initView() {
        setContentView(R.layout.activity_comment);
        setActionBarTitle(getString(R.string.comments_title));
        // Set before bindViews, which needs it for the list divider and the swipe colours.
        context = this;
        // Runs before bindViews because bindViews starts the first load, which sends postId, and
        // builds the adapter, which takes isMe.
        readIntent();
        bindViews();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        EventBus.register(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        postId = intent.getStringExtra("post_id");
        // A missing extra reads as false.
        isMe = intent.getBooleanExtra("is_me", false);
        AppUtils.logDebug(TAG, "postId: " + postId);
        AppUtils.logDebug(TAG, "isMe: " + isMe);
    }

    private RelativeLayout sendLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout emptyLayout;
    private LinearLayout previousLayout;
    private LinearLayout replyLayout;
    private EditText replyEditText;
    private ImageView loadingImg;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private void bindViews() {
        sendLayout = (RelativeLayout) findViewById(R.id.send_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        previousLayout = (LinearLayout) findViewById(R.id.previous_layout);
        replyLayout = (LinearLayout) findViewById(R.id.reply_layout);
        replyEditText = (EditText) findViewById(R.id.reply_et);
        replyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loadingImg = (ImageView)findViewById(R.id.loading_img);
        // The spinner sits on the loading overlay, which the first load's callback hides on
        // success or error.
        AppUtils.startSpinning(loadingImg);

        //swipe refresh
        initSwipeRefresh();
        listView = (ListView)findViewById(R.id.list_view);
        listView.setDivider(ContextCompat.getDrawable(context, android.R.color.transparent));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pixel top of the first laid-out row, or 0 when no rows are laid out; a negative
                // value means that row is partly scrolled off.
                int topItemRowTop = listView == null || listView.getChildCount() == 0 ? 0 : listView.getChildAt(0).getTop();
                // At top only when row 0 is visible and not cut off: firstVisibleItem 0 with top
                // -12 still counts as not at top.
                boolean top = firstVisibleItem == 0 && topItemRowTop >= 0;
                if (atTop != top) {
                    atTop = top;
                    // Swipe-to-refresh is armed only at the top, so a downward drag further down
                    // scrolls the list instead of reloading it.
                    refreshLayout.setEnabled(atTop);
                }
            }
        });
        // The list starts at its top, matching the refresh layout's starting state.
        atTop = true;

        initAdapter();
        pageSize = defaultPageSize;
        offset = 0;
        loadComments(pageSize, offset);

        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(replyEditText);
                // Strips trailing whitespace only, so "  hi \n" is sent as "  hi"; whitespace-only
                // text becomes blank and is not sent.
                String text = replyEditText.getText().toString().replaceAll("\\s+$", "");
                if (!StringUtils.isBlank(text)) {
                    sendComment(text, postId);
                }
                replyEditText.setFocusable(true);
                // Cleared whether or not anything was sent; the send callbacks write the text back
                // if the send does not succeed.
                replyEditText.setText("");
            }
        });
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showKeyboard(replyEditText);
                Handler handler = new Handler(Looper.getMainLooper());
                // The 700 ms wait gives the window time to resize for the keyboard (adjust-resize
                // is set in initView) before scrolling to the last row.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom();
                    }
                }, 700);
            }
        });
        previousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page ++;
                // From page 1 a tap gives page 2 and offset 7, asking for the seven comments after
                // the first seven.
                offset = (page - 1) * defaultPageSize;
                pageSize = defaultPageSize;
                loadComments(pageSize, offset);
            }
        });
    }

    private void sendComment(final String text, String postId) {
        AccountApi.getInstance().addComment(text, postId, new BaseApi.ResponseListener<CommonBase>() {
            @Override
            public void onSuccess(CommonBase response) {
                // Only code 20000 counts as success. A successful send reloads from the first
                // page; otherwise the text goes back into the field.
                if (response.code == 20000) {
                    refreshComments();
                } else {
                    replyEditText.setText(text);
                }
            }

            @Override
            public void onError(int code, String msg) {
                replyEditText.setText(text);
            }
        });
    }

    /**
     * The pageSize and offset parameters hide the fields of the same names; the callback tests the
     * captured offset, so a later change to the fields does not affect a reply already on its way.
     */
    private void loadComments(final int pageSize, final int offset) {
        UserApi.getInstance().getComments(postId, pageSize, offset, new BaseApi.ResponseListener<CommentsListModel>() {
            @Override
            public void onSuccess(CommentsListModel response) {
                if (response.code == 20000) {
                    int size = response.row.comments.size();
                    if (size == 0) {
                        // An empty first page shows the empty view and a fresh, empty adapter; an
                        // empty later page leaves the screen as it is.
                        if (offset == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.INVISIBLE);
                            loadingLayout.setVisibility(View.INVISIBLE);
                            initAdapter();
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.INVISIBLE);
                        loadingLayout.setVisibility(View.INVISIBLE);

                        // A first-page load throws away the old rows and starts a new list and
                        // adapter.
                        if (offset == 0) {
                            comments.clear();
                            initAdapter();
                        }

                        // Adds the page only while the list holds at most offset rows: after page
                        // 1 (7 rows) a reply for offset 7 is added, but a second reply for offset
                        // 7 (14 rows, 13 < 7 false) is skipped.
                        if ((comments.size() - 1) < offset) {
                            for (int i = 0; i < size; i++) {
                                CommentsListModel.Comments comment = response.row.comments.get(i);
                                // Inserting each at index 0 reverses the page and puts it above
                                // earlier rows: [a, b, c] on an empty list gives [c, b, a], then a
                                // next page [d, e] gives [e, d, c, b, a].
                                comments.add(0, comment);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        lastPage = response.row.last_page;
                        if (lastPage) {
                            // No more pages, so the control that loads them is removed.
                            previousLayout.setVisibility(View.GONE);
                        } else {
                            previousLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    if (offset == 0) {
                        // Only first-page loads scroll down, so the row shown at the bottom is the
                        // first one of that response; older pages added above keep the user's
                        // position.
                        scrollToBottom();
                    }
                }
                // Runs for any success reply, including codes other than 20000, which otherwise
                // leave the screen unchanged.
                stopRefreshing();
            }

            @Override
            public void onError(int code, String msg) {
                // Only the loading overlay is hidden; the list and empty views keep whatever state
                // they had.
                loadingLayout.setVisibility(View.INVISIBLE);
                stopRefreshing();
            }
        });
    }

    private ArrayList<CommentsListModel.Comments> comments;
    private CommentsAdapter adapter;

    /**
     * Replaces comments with a new empty list and binds a new adapter to it, so rows held by the
     * previous list drop out of view.
     */
    private void initAdapter() {
        comments = new ArrayList<>();
        adapter = new CommentsAdapter(context, R.layout.row_comment, comments, isMe);
        listView.setAdapter(adapter);
    }

    /**
     * Back to page 1 at offset 0, so the next previous-page tap asks for offset 7 again.
     */
    private void refreshComments() {
        page = 1;
        pageSize = defaultPageSize;
        offset = 0;
        loadComments(pageSize, offset);
    }

    @Subscribe
    public void onRefreshCommentsListEvent(RefreshCommentsListEvent event) {
        refreshComments();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshComments();
        }
    };

    private void initSwipeRefresh() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        int color = ContextCompat.getColor(context, R.color.braremex);
        refreshLayout.setColorSchemeColors(color, color, color, color);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    public void stopRefreshing() {
        // Guards calls made before initSwipeRefresh has found the layout.
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private void scrollToBottom() {
        // The guard avoids scrolling to position -1 when the list is empty.
        if (!comments.isEmpty()) {
            listView.smoothScrollToPosition(comments.size() - 1);
        }
    }
}
