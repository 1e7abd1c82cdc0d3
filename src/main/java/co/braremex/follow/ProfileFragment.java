/*
 * Shows the signed-in user's profile screen: a header filled from stored preferences and a
 * user-info request, and two paged grids, one of the user's own posts and one of purchased posts,
 * with one grid visible at a time. onCreateView builds the grids and adapters first, shows any
 * cached first page of posts, then binds the header and requests user info; the first posts
 * request is posted 2.5 seconds later. Each adapter reports a new page count, which becomes an
 * offset for loadPosts or loadPurchases, and those append rows only when the list has not yet
 * reached that offset. The scroll view's at-top state is forwarded to
 * AppUtils.setSwipeEnabledForTab, and storageTabSelected decides which loader the refresh entry
 * points call.
 */
package co.braremex.follow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.api.BaseApi;
import co.braremex.api.UserApi;
import co.braremex.app.BridgeApplication;
import co.braremex.bus.EventBus;
import co.braremex.event.DeleteEvent;
import co.braremex.event.FollowLoadedEvent;
import co.braremex.data.model.PurchaseModel;
import co.braremex.data.model.UserInfoModel;
import co.braremex.data.model.UserPostsModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.PrefsHelper;
import co.braremex.tool.StringUtils;
import co.braremex.ui.activity.FollowListActivity;
import co.braremex.ui.activity.ProfileEditActivity;
import co.braremex.ui.adapter.PostGridAdapter;
import co.braremex.ui.adapter.ProfilePostGridAdapter;
import co.braremex.ui.items.ProfilePostItem;
import co.braremex.ui.items.PostItem;
import co.braremex.ui.comp.CustomGridView;
import co.braremex.ui.comp.CustomScrollView;
import co.braremex.ui.listener.DeletePostLongClickListener;
import co.braremex.ui.listener.PostClickListener;
import co.braremex.ui.listener.ProfilePostClickListener;
import co.braremex.ui.tools.ImageLoaderInitializer;
import co.braremex.ui.tools.BridgeImgView;
import co.braremex.ui.tools.ImageUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ProfileFragment extends Fragment
{
	private final String TAG = ProfileFragment.class
			.getSimpleName();
	/**
	 * Purchases are fetched nine per page, so the storage offset for page n is 9 * (n - 1),
	 * separate from the AppUtils.DEFAULT_PAGE_SIZE used for posts.
	 */
	private final int storagePageSize = 9;
	private RelativeLayout profileTab, storageTab, loadingLayout,
			emptyLayout;
	private TextView followersCountText, followingCountText, postsCountText,
			descText, nameText, profileTabText, storageTabText;
	private CustomGridView profileGrid, storageGrid;
	private ImageView newStorageImage;
	/**
	 * Last first-page posts response; saveProfileData writes it to preferences and
	 * restoreProfileData reads it back to show cached posts before the network answers.
	 */
	private UserPostsModel profilePosts;
	/**
	 * pageSize and pageOffset describe the next posts request and storageOffset the next purchases
	 * request; the page listeners rewrite them and the reload methods reset them to the first
	 * page.
	 */
	private int pageSize, pageOffset, storageOffset;
	/**
	 * scrolledToTop caches the last at-top state so pull-to-refresh is switched only on change;
	 * hasNewStorage mirrors whether the new-purchases dot is shown.
	 */
	private boolean storageTabSelected, scrolledToTop,
			hasNewStorage;
	private BridgeImgView avatarImage;
	private ArrayList<ProfilePostItem> profileItems;
	private ArrayList<PostItem> storageItems;
	private ProfilePostGridAdapter profileAdapter;
	private PostGridAdapter storageAdapter;
	private CustomScrollView scrollView;
	private BridgeApplication app = BridgeApplication.getInstance();
	/**
	 * Bound to the main looper, so the delayed scroll steps run on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public static ProfileFragment newInstance()
	{
		return new ProfileFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * setupLists must run before bindViews: it assigns the grids, overlays and item lists that the
	 * restored cache and later callbacks write to, while bindViews fills the header and starts the
	 * user-info request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		Logger.log(ProfileFragment.class.toString());

		View rootView = inflater.inflate(
				R.layout.fragment_profile, container, false);
		initImageLoader();
		setupLists(rootView);
		bindViews(rootView);

		return rootView;
	}

	/**
	 * The lookups must come before populateHeader and setClickListeners, which use these fields
	 * straight away.
	 */
	private void bindViews(final View v)
	{
		avatarImage = v
				.findViewById(R.id.item_profile_image);
		postsCountText = v.findViewById(R.id.posts_count);
		followersCountText = v.findViewById(R.id.followers_count);
		followingCountText = v.findViewById(R.id.following_count);
		descText = v.findViewById(R.id.desc_txt);
		nameText = v.findViewById(R.id.name_txt);
		profileTabText = v.findViewById(R.id.profile_tab_txt);
		storageTabText = v.findViewById(R.id.storage_tab_txt);
		profileTab = v.findViewById(R.id.profile_tab);
		storageTab = v.findViewById(R.id.storage_tab);
		newStorageImage = v.findViewById(R.id.noti_new_img);
		populateHeader();
		setClickListeners(v);
		loadUserInfo();
	}

	/**
	 * An empty stored description hides its view rather than showing blank text; the new-purchases
	 * dot is restored from the persisted flag.
	 */
	private void populateHeader()
	{
		nameText.setText(PrefsHelper.getString("user_first_name"));
		String userDesc = PrefsHelper.getString("user_desc");
		if (!StringUtils.isEmpty(userDesc))
		{
			descText.setText(userDesc);
		}
		else
		{
			descText.setVisibility(View.GONE);
		}

		boolean hasNewStorage = PrefsHelper.getBoolean(
				"profile_has_new_storage");

		setNewStorageIndicator(hasNewStorage);
	}

	private void setClickListeners(View v)
	{

		avatarImage.setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						DialogUtils.showProfileImageDialog(
								getActivity());
					}
				});

		v.findViewById(
				R.id.profile_edit)
				.setOnClickListener(
						new View.OnClickListener()
						{
							@Override
							public void onClick(
									View v)
							{

								startActivity(
										new Intent(
												getActivity(),
												ProfileEditActivity.class)
														.addFlags(
																Intent.FLAG_ACTIVITY_NEW_TASK));
							}
						});

		// Both follow-list entries open the same activity; the "is_follower" extra selects
		// followers (true) or followed users (false).
		v.findViewById(
				R.id.follower_layout)
				.setOnClickListener(
						new View.OnClickListener()
						{
							@Override
							public void onClick(
									View v)
							{
								getActivity().startActivity(
										new Intent(
												getActivity(),
												FollowListActivity.class)
														.putExtra(
																"is_follower",
																true));
							}
						});

		v.findViewById(
				R.id.following_layout)
				.setOnClickListener(
						new View.OnClickListener()
						{
							@Override
							public void onClick(
									View v)
							{
								getActivity().startActivity(
										new Intent(
												getActivity(),
												FollowListActivity.class)
														.putExtra(
																"is_follower",
																false));
							}
						});

		profileTab.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// storageTabSelected is set first because reloadCurrentTab reads it to
						// pick posts or purchases.
						storageTabSelected = false;
						profileGrid.setVisibility(
								View.VISIBLE);
						storageGrid.setVisibility(
								View.GONE);
						scrollView.smoothScrollTo(0,
								0);
						profileTab.setBackgroundColor(
								ContextCompat.getColor(
										getActivity(),
										android.R.color.white));
						profileTabText.setTextColor(
								ContextCompat.getColor(
										getActivity(), R.color.braremex));
						storageTab.setBackgroundColor(
								ContextCompat.getColor(
										getActivity(),
										R.color.profile_tab));
						storageTabText.setTextColor(
								ContextCompat.getColor(
										getActivity(), R.color.profile_tab_txt));

						// An empty list starts a load and shows the spinner; otherwise the loaded
						// items show with both overlays hidden.
						if (profileItems
								.isEmpty())
						{
							reloadCurrentTab();
							emptyLayout.setVisibility(
									View.INVISIBLE);
							loadingLayout.setVisibility(
									View.VISIBLE);
						}
						else
						{
							loadingLayout.setVisibility(
									View.INVISIBLE);
							emptyLayout.setVisibility(
									View.INVISIBLE);
						}
						// Repeats a jump to the top over the next few steps after the smooth
						// scroll above has started.
						scrollToTopSteps(10,
								0, 5);
					}
				});

		storageTab.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						storageTabSelected = true;
						profileGrid.setVisibility(
								View.GONE);
						storageGrid.setVisibility(
								View.VISIBLE);
						scrollView.smoothScrollTo(0,
								0);
						storageTab.setBackgroundColor(
								ContextCompat.getColor(
										getActivity(),
										android.R.color.white));
						storageTabText.setTextColor(
								ContextCompat.getColor(
										getActivity(), R.color.braremex));
						profileTab.setBackgroundColor(
								ContextCompat.getColor(
										getActivity(),
										R.color.profile_tab));
						profileTabText.setTextColor(
								ContextCompat.getColor(
										getActivity(), R.color.profile_tab_txt));

						if (storageItems
								.isEmpty())
						{
							reloadCurrentTab();
							emptyLayout.setVisibility(
									View.INVISIBLE);
							loadingLayout.setVisibility(
									View.VISIBLE);
						}
						else
						{
							loadingLayout.setVisibility(
									View.INVISIBLE);
							emptyLayout.setVisibility(
									View.INVISIBLE);
						}

						// Remember the flag before the indicator clears it
						boolean hadNewStorage = hasNewStorage;
						setNewStorageIndicator(false);
						PrefsHelper.putBoolean(
								"profile_has_new_storage",
								false);

						// Purchases are reloaded when the dot had been shown. If the list was
						// empty, reloadCurrentTab above has already started a purchases request
						// too, because storageTabSelected is already true.
						if (hadNewStorage)
						{
							reloadStorage();
						}

						scrollToTopSteps(10,
								0, 5);
					}
				});

	}

	/**
	 * Jumps to the top now and schedules itself again after delay ms until current reaches target.
	 * With (10, 0, 5) the jump runs at current 0 through 5, six jumps about 10 ms apart; the
	 * runnable posted at 5 finds current equal to target and stops. current must not start above
	 * target, or the chain never ends.
	 */
	private void scrollToTopSteps(final long delay,
			final int current, final int target)
	{
		scrollView.scrollTo(0, 0);
		mainHandler.postDelayed(
				new Runnable()
				{

					@Override
					public void run()
					{
						if (current != target)
						{
							scrollToTopSteps(delay,
									current + 1,
									target);
						}
					}
				}, delay);
	}

	/**
	 * Resets paging to the first page, creates both adapters and fills the posts list from cache.
	 * Own posts get a click listener with isMe set plus a long-click delete listener; purchased
	 * items open through a listener with blockScreenShot set. The first network load is delayed
	 * 2500 ms and uses whatever pageSize and pageOffset hold at that moment.
	 */
	private void setupLists(View rootView)
	{
		emptyLayout = rootView
				.findViewById(R.id.empty_layout);
		loadingLayout = rootView
				.findViewById(R.id.loading_layout);
		profileGrid = rootView
				.findViewById(R.id.profile_list_view);
		storageGrid = rootView
				.findViewById(R.id.storage_list_view);
		ImageView spinningImg = rootView
				.findViewById(R.id.loading_img);
		AppUtils.startSpinning(spinningImg);

		// Set parameters values for display
		pageSize = AppUtils.DEFAULT_PAGE_SIZE;
		pageOffset = 0;
		storageOffset = 0;

		// Set OnClickListeners for profile posts and purchased posts
		final ProfilePostClickListener profilePostClickListener = new ProfilePostClickListener();
		profilePostClickListener.isMe = true;

		// Adapters come before restoreProfileData because setupProfileAdapter creates the
		// profileItems list the cached rows are inserted into.
		setupProfileAdapter();
		setupStorageAdapter();
		restoreProfileData();

		PostClickListener postClickListener = new PostClickListener();
		postClickListener.blockScreenShot = true;

		storageGrid.setOnItemClickListener(
				postClickListener);

		profileGrid.setOnItemClickListener(
				profilePostClickListener);
		profileGrid.setFastScrollEnabled(true);
		profileGrid.setOnItemLongClickListener(
				new DeletePostLongClickListener());
		// Handler() binds to the calling thread's looper, the UI thread here since this runs from
		// onCreateView.
		Handler mHandler = new Handler();
		mHandler.postDelayed(
				new Runnable()
				{
					@Override
					public void run()
					{
						loadPosts(pageSize,
								pageOffset);
					}
				}, 2500);

		scrollView = rootView
				.findViewById(R.id.scroll_view);
		scrollView.setOnScrollListener(
				new CustomScrollView.OnScrollListener()
				{

					@Override
					public void onAtTopChanged(
							boolean isAtTop)
					{
						// Pull-to-refresh is switched only when the at-top state flips, not on
						// every scroll event.
						if (isAtTop)
						{
							if (!scrolledToTop)
							{
								scrolledToTop = true;
								AppUtils.setSwipeEnabledForTab(
										scrolledToTop,
										getActivity(), 2);
							}
						}
						else if (scrolledToTop)
						{
							scrolledToTop = false;
							AppUtils.setSwipeEnabledForTab(
									scrolledToTop,
									getActivity(), 2);
						}
					}
				});

		// Seed the state from the current offset so the first pull-to-refresh switch matches
		// the view.
		if (scrollView.getScrollY() == 0)
			scrolledToTop = true;
		else
			scrolledToTop = false;

		// Pushes the seeded state at once, passing the same 2 as every other call in this
		// fragment.
		AppUtils.setSwipeEnabledForTab(scrolledToTop,
				getActivity(), 2);
		scrollView.smoothScrollTo(0, 0);
	}

	public void syncScrollState()
	{
		AppUtils.setSwipeEnabledForTab(scrolledToTop,
				getActivity(), 2);
	}

	/**
	 * Posts a DeleteEvent, then requests the record for the stored "user_id". On code 20000 with
	 * the fragment attached it writes the three counts, stores the gender and loads the avatar,
	 * falling back to the bundled ic_profile bitmap when the image URL is empty. Errors are
	 * ignored, so the header keeps what it showed before.
	 */
	public void loadUserInfo()
	{
		EventBus.post(new DeleteEvent());

		UserApi.getInstance().getUserInfo(
				PrefsHelper.getString("user_id"),
				new BaseApi.ResponseListener<UserInfoModel>()
				{

					@Override
					public void onSuccess(UserInfoModel response)
					{
						// getActivity() is null once the fragment is detached; the callback then
						// skips all view and resource work.
						if (response.code == 20000
								&& getActivity() != null)
						{
							UserInfoModel.Row infoModel = response.row;
							postsCountText
									.setText(infoModel.post_count + "");
							followersCountText
									.setText(infoModel.follower_count + "");
							followingCountText
									.setText(infoModel.following_count + "");
							PrefsHelper.putString(
									"user_gender",
									infoModel.gender);

							String imageUrl = infoModel.image;
							if (ImageUtils.isEmpty(
									imageUrl)
									&& getActivity() != null)
							{
								Bitmap defaultImage = BitmapFactory
										.decodeResource(
												getActivity()
														.getResources(),
												R.drawable.ic_profile);
								avatarImage.setPendingBitmap(
										defaultImage,
										2);
							}
							else
							{
								avatarImage.loadWithRadius(
										imageUrl,
										app.getImageLoader(),
										2);
							}

							profileAdapter.notifyDataSetChanged();
							scrollToTop();
						}
					}

					@Override
					public void onError(int errorCode,
							String errorMessage)
					{

					}
				});
	}

	/**
	 * A non-empty first page (offset 0) replaces the list with a fresh adapter and is cached; an
	 * empty first page clears the list, shows the empty layout and stores an empty cache string.
	 * Every reply, success or error, posts FollowLoadedEvent and hides the loading layout, even
	 * when the code is not 20000.
	 */
	private void loadPosts(final int limit,
			final int offset)
	{
		AppUtils.logDebug(TAG,
				"profileOffset: " + offset);
		UserApi.getInstance().getUserPosts(
				PrefsHelper.getString("user_id"),
				limit, offset,
				new BaseApi.ResponseListener<UserPostsModel>()
				{

					@Override
					public void onSuccess(UserPostsModel response)
					{
						if (response.code == 20000
								&& getActivity() != null)
						{
							int size = response.rows
									.size();
							AppUtils.logDebug(TAG,
									"size: " + size);

							if (size > 0)
							{
								// Clear list before page 1
								if (offset == 0)
								{
									profileItems
											.clear();
									setupProfileAdapter();
									profilePosts = response;
									saveProfileData();
								}

								// Render views
								if ((profileItems
										.size()
										- 1) < offset)
								{
									for (int i = 0; i < size; i++)
									{
										profileItems.add(
												new ProfilePostItem(
														response.rows.get(i)));
									}
									profileAdapter
											.notifyDataSetChanged();
								}

								// UI stuff
								emptyLayout
										.setVisibility(
												View.GONE);
								profileGrid
										.setVisibility(
												View.VISIBLE);
							}
							else
							{
								// An empty page beyond the first leaves the list as it is.
								if (offset == 0)
								{
									profileItems
											.clear();
									setupProfileAdapter();
									profileAdapter
											.notifyDataSetChanged();

									// UI stuff
									emptyLayout
											.setVisibility(
													View.VISIBLE);
									profileGrid
											.setVisibility(
													View.GONE);
									PrefsHelper.putString(
											"last_profile_data",
											"");
								}
							}
						}

						EventBus
								.post(
										new FollowLoadedEvent());
						loadingLayout.setVisibility(
								View.GONE);

						// While the purchases tab shows, the new-purchases dot is cleared after
						// each posts reply as well.
						if (storageTabSelected)
						{
							setNewStorageIndicator(false);
						}
					}

					@Override
					public void onError(int errorCode,
							String errorMessage)
					{
						EventBus
								.post(
										new FollowLoadedEvent());
						loadingLayout.setVisibility(
								View.GONE);

						if (storageTabSelected)
						{
							setNewStorageIndicator(false);
						}
					}
				});
	}

	/**
	 * Same paging and append rule as loadPosts, applied to purchased posts with limit and offset
	 * sent as strings. A non-empty first page also scrolls to the top after 300 ms; purchases are
	 * not cached.
	 */
	private void loadPurchases(final int limit,
			final int offset)
	{
		AppUtils.logDebug(TAG,
				"purchase post. Limit: " + limit);
		AppUtils.logDebug(TAG,
				"purchase post. Offset: " + offset);
		UserApi.getInstance().getPurchases(
				limit + "", offset + "",
				new BaseApi.ResponseListener<PurchaseModel>()
				{

					@Override
					public void onSuccess(PurchaseModel response)
					{
						if (response.code == 20000)
						{
							int postCount = response.rows
									.size();
							if (postCount > 0)
							{
								// Clear list before page 1
								if (offset == 0)
								{
									storageItems
											.clear();
									setupStorageAdapter();
								}

								// Render views
								if ((storageItems
										.size()
										- 1) < offset)
								{
									for (int i = 0; i < postCount; i++)
									{
										storageItems.add(
												new PostItem(
														response.rows.get(i)));
									}
									storageAdapter
											.notifyDataSetChanged();
								}

								// UI stuff
								emptyLayout
										.setVisibility(
												View.GONE);
								storageGrid
										.setVisibility(
												View.VISIBLE);

								if (offset == 0)
								{
									new Handler(
											Looper
													.getMainLooper())
															.postDelayed(
																	new Runnable()
																	{
																		@Override
																		public void run()
																		{
																			scrollToTop();
																		}
																	}, 300);
								}
							}
							else
							{
								if (offset == 0)
								{
									storageItems
											.clear();
									setupStorageAdapter();
									storageAdapter
											.notifyDataSetChanged();

									// UI stuff
									emptyLayout
											.setVisibility(
													View.VISIBLE);
									storageGrid
											.setVisibility(
													View.GONE);
								}
							}
						}

						EventBus
								.post(
										new FollowLoadedEvent());
						loadingLayout.setVisibility(
								View.GONE);
					}

					@Override
					public void onError(int errorCode,
							String errorMessage)
					{
						EventBus
								.post(
										new FollowLoadedEvent());
						loadingLayout.setVisibility(
								View.GONE);
					}
				});
	}

	/**
	 * Offset 0 makes loadPosts replace the list rather than append.
	 */
	public void reloadPosts()
	{
		pageSize = AppUtils.DEFAULT_PAGE_SIZE;
		pageOffset = 0;
		loadPosts(pageSize, pageOffset);
	}

	/**
	 * Starts purchases again from offset 0 with nine per page, so the list is replaced.
	 */
	public void reloadStorage()
	{
		storageOffset = 0;
		loadPurchases(storagePageSize,
				storageOffset);
	}

	public void reloadCurrentTab()
	{
		if (storageTabSelected)
		{
			reloadStorage();

			if (storageTabSelected)
			{
				setNewStorageIndicator(false);
			}
		}
		else
		{
			reloadPosts();
		}
	}

	public void refreshUserInfo()
	{
		loadUserInfo();
	}

	/**
	 * Unlike populateHeader this also makes the view visible again, since an earlier empty
	 * description may have hidden it.
	 */
	public void refreshDescription()
	{
		String userDesc = PrefsHelper.getString("user_desc");
		if (!StringUtils.isEmpty(userDesc))
		{
			descText.setText(userDesc);
			descText.setVisibility(View.VISIBLE);
		}
		else
		{
			descText.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces both the list and the adapter instead of clearing them. While detached nothing
	 * happens and the previous list and adapter stay in place.
	 */
	private void setupProfileAdapter()
	{
		if (getActivity() != null)
		{
			profileItems = new ArrayList<>();
			profileAdapter = new ProfilePostGridAdapter(
					getActivity(),
					R.layout.row_profile,
					profileItems, true);
			profileGrid.setAdapter(
					profileAdapter);
			profileAdapter.setOnPageListener(
					new ProfilePostGridAdapter.PageListener()
					{

						@Override
						public void onPageChanged(
								int pageCount)
						{
							// Page n starts at DEFAULT_PAGE_SIZE * (n - 1). With 6 rows per page, page 3
							// starts at 12.
							pageOffset = AppUtils.DEFAULT_PAGE_SIZE
									* (pageCount - 1);
							pageSize = AppUtils.DEFAULT_PAGE_SIZE;
							loadPosts(pageSize,
									pageOffset);
						}
					});
		}
	}

	private void setupStorageAdapter()
	{
		if (getActivity() != null)
		{
			storageItems = new ArrayList<>();
			storageAdapter = new PostGridAdapter(
					getActivity(),
					R.layout.row_follow,
					storageItems, false);
			storageGrid.setAdapter(
					storageAdapter);
			storageAdapter.setPageListener(
					new PostGridAdapter.GridPageListener()
					{
						@Override
						public void onPageCountChanged(
								int pageCount)
						{
							// Page count 3 gives 9 * 2 = 18, so the third purchases request starts
							// at offset 18.
							storageOffset = storagePageSize
									* (pageCount - 1);
							loadPurchases(
									storagePageSize,
									storageOffset);
						}
					});
		}
	}

	public void scrollToTop()
	{
		scrollView.smoothScrollTo(0, 0);
		AppUtils.logDebug(TAG,
				"smooth scroll up");
	}

	public void refreshName()
	{
		nameText.setText(PrefsHelper.getString("user_first_name"));
	}

	private void initImageLoader()
	{
		ImageLoaderInitializer.initImageLoader(getActivity());
	}

	/**
	 * loadPosts calls this only for a non-empty first page, so the cache holds at most one page.
	 */
	public void saveProfileData()
	{
		Gson gson = new Gson();
		PrefsHelper.putString("last_profile_data",
				gson.toJson(profilePosts));
	}

	/**
	 * Rebuilds the posts list from the cached JSON and hides both overlays when it has rows. It
	 * must run after setupProfileAdapter has created profileItems; an empty or missing string
	 * leaves the list untouched.
	 */
	public void restoreProfileData()
	{
		Gson gson = new Gson();
		String data = PrefsHelper.getString("last_profile_data");
		if (!StringUtils.isEmpty(data))
		{
			profilePosts = gson.fromJson(data,
					UserPostsModel.class);
			int size = profilePosts.rows
					.size();

			if (size > 0)
			{
				for (int i = 0; i < size; i++)
				{
					profileItems.add(i, new ProfilePostItem(
							profilePosts.rows.get(i)));
				}

				emptyLayout.setVisibility(
						View.GONE);
				loadingLayout.setVisibility(
						View.GONE);
			}
		}
	}

	/**
	 * Keeps hasNewStorage in step with the dot; INVISIBLE keeps the dot's space in the layout. The
	 * persisted preference is written by callers, not here.
	 */
	public void setNewStorageIndicator(
			boolean hasNewStorage)
	{
		this.hasNewStorage = hasNewStorage;

		if (hasNewStorage)
		{
			newStorageImage.setVisibility(
					View.VISIBLE);
		}
		else
		{
			newStorageImage.setVisibility(
					View.INVISIBLE);
		}
	}
}
