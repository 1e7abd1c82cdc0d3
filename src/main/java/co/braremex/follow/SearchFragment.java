/*
 * Shows a paged list of users fetched from the server and opens a profile when a row is tapped.
 * onCreateView builds the list and, when it holds no items, starts loading the first page; the
 * adapter's page listener requests later pages in DEFAULT_PAGE_SIZE steps. Each first-page request
 * advances a sort order stored in preferences, so successive refreshes rotate through three
 * orders. The list's at-top state drives pull-to-refresh through AppUtils.setSwipeEnabledForTab,
 * and every reply posts FollowLoadedEvent.
 */
package co.braremex.follow;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import co.braremex.R;
import co.braremex.api.BaseApi;
import co.braremex.api.UserApi;
import co.braremex.bus.EventBus;
import co.braremex.event.FollowLoadedEvent;
import co.braremex.data.model.UserListModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.PrefsHelper;
import co.braremex.ui.adapter.FollowUserAdapter;
import co.braremex.ui.items.UserItem;
import co.braremex.ui.listener.ProfileClickListener;
import co.braremex.ui.tools.ImageLoaderInitializer;


import java.util.ArrayList;

public class SearchFragment extends Fragment
{
	private final String TAG = SearchFragment.class
			.getSimpleName();
	private RelativeLayout emptyLayout,
			loadingLayout, listLayout;
	private ListView resultList;
	private boolean atTop;
	/**
	 * Start time of the latest loadResults call; refreshList compares against it to skip a reload
	 * when a request began during its wait.
	 */
	private long lastRequestTime;
	/**
	 * Sort keys sent only with first-page requests; cycleSortType rotates through them.
	 */
	private final String sortCredit = "-credit",
			sortPostDate = "-post_date",
			sortSaleDate = "-sale_date";
	private FollowUserAdapter searchAdapter;
	private ArrayList<UserItem> searchItems;
	private int pageSize = AppUtils.DEFAULT_PAGE_SIZE,
			pageOffset = 0;

	public static SearchFragment newInstance()
	{
		return new SearchFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		Logger.log(SearchFragment.class.toString());

		// bindViews and setupList must run before the isEmpty check, since setupList assigns
		// loadingLayout and its setupAdapter call creates searchItems.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search,
				container, false);
		initImageLoader();
		bindViews(rootView);
		setupList(rootView);

		// Check if list's loaded data's available
		if (searchItems.isEmpty())
		{
			loadingLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.INVISIBLE);
			pageSize = AppUtils.DEFAULT_PAGE_SIZE;
			pageOffset = 0;

			loadResults(pageSize, pageOffset);
		}
		else
		{
			loadingLayout.setVisibility(View.INVISIBLE);
		}

		ImageView spinningImg = rootView
				.findViewById(R.id.loading_img);
		AppUtils.startSpinning(spinningImg);
		return rootView;
	}

	private void bindViews(ViewGroup rootView)
	{
		emptyLayout = rootView
				.findViewById(R.id.empty_layout);
		listLayout = rootView
				.findViewById(R.id.listview_layout);
	}

	private void setupList(ViewGroup rootView)
	{
		resultList = rootView
				.findViewById(R.id.local_list);

		Drawable divider = ContextCompat
				.getDrawable(getContext(), android.R.color.transparent);
		resultList.setDivider(divider);
		resultList.setOnItemClickListener(
				new ProfileClickListener());
		setupAdapter();
		resultList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// An empty list counts as top position 0 and so reports at top; a first row partly
				// scrolled off screen has a negative top and does not.
				int topRowVerticalPosition = (resultList == null
						|| resultList.getChildCount() == 0) ? 0
								: resultList.getChildAt(0).getTop();
				boolean atTop = firstVisibleItem == 0 && topRowVerticalPosition >= 0;
				// Pull-to-refresh is switched only when the at-top state flips.
				if (SearchFragment.this.atTop != atTop)
				{
					SearchFragment.this.atTop = atTop;
					AppUtils.setSwipeEnabledForTab(
							SearchFragment.this.atTop,
							getActivity(), 1);
				}
			}
		});

		// A freshly created list starts at the top, so pull-to-refresh is set without waiting for a
		// scroll.
		atTop = true;
		AppUtils.setSwipeEnabledForTab(atTop,
				getActivity(), 1);
		loadingLayout = rootView
				.findViewById(R.id.loading_layout);
	}

	public void syncScrollState()
	{
		AppUtils.setSwipeEnabledForTab(atTop,
				getActivity(), 1);
	}

	/**
	 * Only a first page carries a sort key, and fetching it advances the stored order; later pages
	 * pass null. An empty first page hides the list, clears "last_search_data" and installs an
	 * empty adapter; an empty later page changes nothing.
	 */
	private void loadResults(final int limit,
			final int offset)
	{
		lastRequestTime = System
				.currentTimeMillis();

		String selectedSortType;
		if (offset == 0)
			selectedSortType = cycleSortType();
		else
			selectedSortType = null;

		AppUtils.logDebug(TAG,
				"sortReq: " + selectedSortType);
		UserApi
				.getInstance()
				.getUsers(
						selectedSortType,
						limit, offset,
						new BaseApi.ResponseListener<UserListModel>()
						{
							@Override
							public void onSuccess(UserListModel response)
							{
								if (response.code == 20000)
								{
									int size = response.rows.size();
									loadingLayout.setVisibility(
											View.INVISIBLE);

									if (size == 0)
									{
										if (offset == 0)
										{
											emptyLayout
													.setVisibility(
															View.VISIBLE);
											resultList
													.setVisibility(
															View.GONE);
											listLayout
													.setVisibility(
															View.GONE);
											PrefsHelper.clearPrefs(
													"last_search_data");
											setupAdapter();
											searchAdapter
													.notifyDataSetChanged();
										}
									}
									else
									{
										if (offset == 0)
										{
											searchItems.clear();
											setupAdapter();
										}

										// Render views
										if ((searchItems
												.size()
												- 1) < offset)
										{
											for (int i = 0; i < size; i++)
											{
												UserListModel.Rows row = response.rows
														.get(i);
												searchItems
														.add(
																new UserItem(
																		row.image,
																		row.aboutme,
																		row.account,
																		false,
																		row.user_id,
																		row.posts));
											}
											searchAdapter
													.notifyDataSetChanged();
										}

										emptyLayout
												.setVisibility(
														View.GONE);
										listLayout
												.setVisibility(
														View.VISIBLE);
										resultList
												.setVisibility(
														View.VISIBLE);
									}
								}

								// Posted after every reply, even when the code is not 20000.
								EventBus
										.post(
												new FollowLoadedEvent());
							}

							@Override
							public void onError(int errorCode,
									String errorMessage)
							{
								loadingLayout.setVisibility(
										View.INVISIBLE);
								EventBus
										.post(
												new FollowLoadedEvent());
							}
						});
	}

	/**
	 * Waits 1000 ms, then reloads the first page only if more than 1000 ms have passed since the
	 * last request started; otherwise it just posts FollowLoadedEvent so the refresh still ends.
	 * Example: refreshes at t=0 and t=300 ms; the first fires at 1000 and sets lastRequestTime to
	 * 1000, the second checks at 1300, finds 300 ms and skips.
	 */
	public void refreshList()
	{
		AppUtils.logDebug(TAG,
				"refreshProfileList");
		new Handler(Looper.getMainLooper())
				.postDelayed(
						new Runnable()
						{
							@Override
							public void run()
							{
								if ((System
										.currentTimeMillis()
										- lastRequestTime) > 1000)
								{
									pageSize = AppUtils.DEFAULT_PAGE_SIZE;
									pageOffset = 0;
									emptyLayout
											.setVisibility(
													View.INVISIBLE);
									loadingLayout
											.setVisibility(
													View.VISIBLE);
									listLayout
											.setVisibility(
													View.INVISIBLE);
									loadResults(
											pageSize,
											pageOffset);
								}
								else
								{
									EventBus
											.post(
													new FollowLoadedEvent());
								}
							}
						}, 1000);
	}

	/**
	 * Replaces the list and adapter rather than clearing them, so the clear() before a call acts
	 * on the list being dropped. While detached it does nothing.
	 */
	private void setupAdapter()
	{
		if (getActivity() != null)
		{
			searchItems = new ArrayList<>();
			searchAdapter = new FollowUserAdapter(
					getActivity(),
					R.layout.row_search,
					searchItems, true);
			resultList.setAdapter(
					searchAdapter);
			searchAdapter
					.setOnPageListener(
							new FollowUserAdapter.PageListener()
							{
								@Override
								public void onPageChanged(
										int pageCount)
								{
									// Page n starts at AppUtils.DEFAULT_PAGE_SIZE * (n - 1).
									pageOffset = AppUtils.DEFAULT_PAGE_SIZE
											* (pageCount - 1);
									pageSize = AppUtils.DEFAULT_PAGE_SIZE;
									loadResults(
											pageSize,
											pageOffset);
								}
							});
		}
	}

	private void initImageLoader()
	{
		ImageLoaderInitializer.initImageLoader(getActivity());
	}

	/**
	 * Reads the stored sort, defaulting to sale date, then stores and returns the next one: sale
	 * date goes to credit, credit to post date, post date to sale date. Any other stored value
	 * goes to credit, so the first request ever uses credit.
	 */
	private String cycleSortType()
	{
		String currentType = PrefsHelper
				.getStringOrDefault("search_sort_type",
						sortSaleDate);
		String newType;
		if (currentType.equals(sortCredit))
			newType = sortPostDate;
		else if (currentType.equals(sortPostDate))
			newType = sortSaleDate;
		else if (currentType.equals(sortSaleDate))
			newType = sortCredit;
		else
			newType = sortCredit;

		PrefsHelper.putString("search_sort_type",
				newType);
		return newType;
	}

	public void scrollToTop()
	{
		// Scrolls back to the first row.
		resultList.smoothScrollToPosition(0);
	}
}
