/*
 * Lets the user find other users by typing a keyword, and lists the results page by page. Each
 * edit stores the keyword. A non-empty keyword requests the first page from UserApi, and an empty
 * one resets the list to the empty message. The loadUsers callback drops answers for any keyword
 * other than the stored one, replaces the rows at offset 0 and appends them at later offsets.
 * initAdapter builds a fresh users list and adapter each time it runs, and the adapter's page
 * listener turns a page number into an offset for the next request.
 */
package co.braremex.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import android.widget.TextView;

import co.braremex.R;
import co.braremex.api.BaseApi;
import co.braremex.api.UserApi;
import co.braremex.data.model.SearchUserModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.StringUtils;
import co.braremex.ui.adapter.SearchUserAdapter;

import java.util.ArrayList;

public class SearchUserActivity extends CommonActivity {
    private final String tag = SearchUserActivity.class.getSimpleName();

    private Context context;

    private RelativeLayout clearLayout;
    private EditText searchEditText;
    private RelativeLayout emptyLayout;
    private RelativeLayout loadingLayout;
    private TextView emptyDesc;
    private LinearLayout replyLayout;

    /**
     * Rows shown by the current adapter. initAdapter replaces this list with a new one, so a
     * reference to an older list no longer matches what is shown.
     */
    private ArrayList<SearchUserModel.User> users;
    private ListView listView;
    /**
     * Last text typed. Both the page listener and the stale-result check in loadUsers read it.
     */
    private String keyword;
    /**
     * Sent as the limit of every request. It starts at the same constant the page listener uses to
     * compute offsets.
     */
    private int pageSize = AppUtils.DEFAULT_PAGE_SIZE;
    private SearchUserAdapter adapter;
    /**
     * Index of the first row requested. It goes back to 0 for each new keyword and is set from the
     * page number when the adapter asks for more.
     */
    private int offset = 0;
    /**
     * Kept true while the list shows its first row with that row's top edge in view.
     */
    private boolean atListTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews only registers the text watcher. listView and users, which the watcher uses,
        // are set by initListView within this same call, before any typing can reach the watcher.
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 레이아웃 설정
     */
    private void initLayout() {
        setContentView(R.layout.search_user_activity);
        setActionBarVisible(false);
        context = this;
        bindViews();
        initListView();
        // resize the layout when the keyboard is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void bindViews() {
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        clearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
        replyLayout = (LinearLayout) findViewById(R.id.reply_layout);

        // empty layout
        emptyDesc = (TextView) findViewById(R.id.empty_desc);
        emptyDesc.setText(getString(R.string.search_no_result));

        emptyLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);

        // loading image
        ImageView spinImg = (ImageView) findViewById(R.id.loading_img);
        AppUtils.startSpinning(spinImg);

        // search
        searchEditText = (EditText) findViewById(R.id.search_et);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                AppUtils.logDebug(tag, "keyword: " + keyword);
                // Storing the keyword here lets the loadUsers callback ignore answers for text the
                // user has since changed.
                SearchUserActivity.this.keyword = keyword;
                if (StringUtils.isEmpty(SearchUserActivity.this.keyword)) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    // Clearing the field swaps in a new empty adapter, so no rows from the old
                    // keyword stay visible.
                    initAdapter();
                    adapter.notifyDataSetChanged();
                } else {
                    offset = 0;
                    // Results come back through the listener in loadUsers. The lines below only
                    // choose what to show while waiting.
                    loadUsers(keyword, pageSize, offset);

                    // The users list still holds the previous keyword's rows at this point. The
                    // spinner replaces the empty message only when nothing is listed yet. The
                    // keyword is non-empty in this branch.
                    if (users.isEmpty()) {
                        if (StringUtils.isEmpty(keyword)) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.INVISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.INVISIBLE);
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        // clear button
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which resets the list and shows the
                // empty layout.
                searchEditText.setText("");
                AppUtils.showKeyboard(searchEditText);
            }
        });
    }

    /**
     * 검색 결과 리스트
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.list_view);
        listView.setDivider(ContextCompat.getDrawable(context, android.R.color.transparent));
        initAdapter();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstItem, int visibleItemCount, int totalItemCount) {
                // Is the scroll at the top?
                int topY = 0;
                if (listView != null && listView.getChildCount() != 0) {
                    topY = listView.getChildAt(0).getTop();
                }
                // For example, after a small scroll the first row's top is -12, so top is false
                // even though firstItem is still 0.
                boolean top = (firstItem == 0 && topY >= 0);

                if (atListTop != top) {
                    atListTop = top;
                }
            }
        });
        // An empty list counts as being at the top.
        atListTop = true;
    }

    private void loadUsers(final String keyword, int limit, final int offset) {
        UserApi.getInstance().searchUsers(keyword, limit, offset, new BaseApi.ErrorListener<SearchUserModel>() {
            @Override
            public void onSuccess(SearchUserModel result) {
                // Only code 20000 for the keyword still typed updates the list. Any other answer
                // just hides the spinner below.
                if (result.code == 20000 && keyword.equals(SearchUserActivity.this.keyword)) {
                    // Number of rows in this page only, not the total number of matches.
                    int resultCount = result.row.users.size();
                    // check if there are any results
                    if (resultCount == 0) {
                        // There is no results
                        if (offset == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            initAdapter();
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (offset == 0) {
                            // This clears the old list, and initAdapter then replaces it with a
                            // new empty one bound to a new adapter.
                            users.clear();
                            initAdapter();
                        }

                        // add items
                        if (users.size()-1 < offset) {
                            for (int i=0; i<resultCount; i++) {
                                users.add(result.row.users.get(i));
                            }
                            adapter.notifyDataSetChanged();
                        }
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
                // Runs for every success, including non-20000 codes and stale keywords, so the
                // spinner never stays on after an answer.
                loadingLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(int code, String errorData) {
                // On error the list and empty layout keep their current state; only the spinner
                // goes.
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Called for every reset, so each call gives the ListView a new adapter backed by a new users
     * list.
     */
    private void initAdapter() {
        users = new ArrayList<>();
        adapter = new SearchUserAdapter(context, R.layout.row_search_user, users);
        listView.setAdapter(adapter);
        adapter.setOnPageListener(new SearchUserAdapter.PageListener() {
            @Override
            public void onPageChanged(int page) {
                // Pages count from 1. With a page size of 20, page 3 gives offset 20 × 2 = 40.
                offset = AppUtils.DEFAULT_PAGE_SIZE * (page - 1);
                loadUsers(keyword, pageSize, offset);
            }
        });
    }
}
