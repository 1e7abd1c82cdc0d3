/*
 * Hosts the app's main screen: four swipeable pages (home feed, search, profile, settings) in a
 * ViewPager, plus a bottom tab bar that also has a camera button opening a separate screen. Tab
 * clicks, page swipes, resumes and bus events all meet in goToTab and selectTab, which move the
 * pager, swap tab highlights and keep currentTab and the "previous_main_tab" preference in step. A
 * shared SwipeRefreshLayout reloads whichever fragment is showing; its spinner stops when a
 * load-finished, cancel or no-internet event comes in, or when a scheduled timeout fires. Stop
 * timestamps saved on Home or Back decide whether the home and search pages reload on return.
 * setUpViews must run first, because every handler reads the views and the static activeContext it
 * assigns.
 */
package co.braremex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import co.braremex.R;
import co.braremex.api.AccountApi;
import co.braremex.api.BaseApi;
import co.braremex.api.UserApi;
import co.braremex.app.BridgeApplication;
import co.braremex.bus.EventBus;
import co.braremex.data.model.CoinModel;
import co.braremex.data.model.UserSettingsModel;
import co.braremex.event.UserUpdateErrorEvent;
import co.braremex.event.CountEvent;
import co.braremex.event.EnabledEvent;
import co.braremex.event.DeactivateEvent;
import co.braremex.event.FollowLoadedEvent;
import co.braremex.event.LogoutEvent;
import co.braremex.event.UploadCompleteEvent;
import co.braremex.event.RefreshProfileNameEvent;
import co.braremex.event.RefreshProfileImgEvent;
import co.braremex.event.CancelSwipeAnimEvent;
import co.braremex.event.NoInternetCheckEvent;
import co.braremex.event.DeleteEvent;
import co.braremex.event.UpdateDescEvent;
import co.braremex.event.UpdateAccountTitleEvent;
import co.braremex.event.NotiIconEvent;
import co.braremex.follow.FollowFragment;
import co.braremex.follow.ProfileFragment;
import co.braremex.follow.SearchFragment;
import co.braremex.follow.SettingsFragment;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DelayedTaskManager;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.HomeWatcherReceiver;
import co.braremex.tool.PrefsHelper;
import co.braremex.tool.StringUtils;
import co.braremex.ui.DefaultActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.otto.Subscribe;

/**
 * Activity for showing the main view of the app
 */
public class MainActivity extends DefaultActivity implements
        HomeWatcherReceiver.HomeWatcherListener {

    /**
     * Points at the live instance so listeners, colors and dialogs have a Context; it is static,
     * so isActive can report from anywhere.
     */
    private static Context activeContext;
    private final String tag = MainActivity.class.getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout leftLayout;
    private ImageView notiIcon;
    private ImageView homeIcon;
    private ImageView searchIcon;
    private ImageView cameraIcon;
    private ImageView profileIcon;
    private ImageView settingsIcon;
    private ImageView homeBaseLine;
    private ImageView searchBaseLine;
    private TextView homeText;
    private TextView coinText;
    private TextView creditText;
    private TextView searchText;
    private TextView profileText;
    private TextView settingsText;
    private TextView notiCountText;
    private LinearLayout creditLayout;
    private TextView leftTitle;
    private ImageView profileBaseLine;
    private ImageView settingsBaseLine;
    /**
     * Tab index 0 home, 1 search, 2 profile, 3 settings, or 4 while the camera button is
     * highlighted; pages exist only for 0 to 3.
     */
    private int currentTab;
    private int previousTab;
    /**
     * Mirrors the refresh layout's enabled state so setSwipeEnabledForTab only touches the view
     * when the value really changes.
     */
    private boolean swipeEnabled;
    private ImageView notiNewArriveImg;
    /**
     * Stays false until the first onPageScrolled callback; from then on every scroll callback
     * turns pull-to-refresh off.
     */
    private boolean pageScrollStarted;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * These stay null until the pager adapter creates or restores the matching page, so every use
     * checks for null first.
     */
    private FollowFragment homeFragment;
    private SearchFragment searchFragment;
    private ProfileFragment profileFragment;

    /**
     * Index passed to selectTab to light up the camera icon; the adapter has no page for it.
     */
    private final int cameraTab = 4;

    /**
     * Whether the new notification indicator should be shown
     */
    private boolean notiIconFlag;
    /**
     * Set when an upload event jumps to the profile tab, so the next onResume does not put back
     * the tab stored before the upload.
     */
    private boolean returningFromUpload;

    /**
     * Check for the activity state
     *
     * @return TRUE if the activity is active
     */
    public static boolean isActive() {
        // True from setUpViews until that instance is destroyed.
        return activeContext != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the stored tab before the views are built, so the first onResume selects home
        // unless a tab switch stores something else first.
        PrefsHelper.putInt("previous_main_tab", 0);
        setUpViews();
    }

    /**
     * Set up UI elements for this activity
     */
    private void setUpViews() {
        setContentView(R.layout.activity_main);
        AppUtils.applyStatusBarColor(this, getWindow());
        // Has to be set before setupRefresh, which reads a color through activeContext, and before
        // any listener that uses it runs.
        activeContext = MainActivity.this;
        setupRefresh();
        setupTabClicks();
        // Must come before setupViewPager, which sets notiIcon's background and may call goToTab,
        // and that reads leftTitle and the tab views.
        bindViews();
        setupViewPager();
        registerHomeWatcher();
        refreshCoinAndCredit();
        // Registered last, so bus events only reach handlers once every view and the pager exist.
        EventBus.register(this);
    }

    /**
     * Initialization for main tab fragments using <code>ViewPager</code>
     */
    private void setupViewPager() {
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so with four pages most of
        // them stay loaded.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The first callback only sets the flag; later ones turn pull-to-refresh off so a
                // horizontal swipe does not also pull the spinner.
                if (pageScrollStarted) {
                    setSwipeEnabled(false);
                } else {
                    pageScrollStarted = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                // selectTab has just stored the tab being left; this overwrites it with the newly
                // shown tab, so a later resume restores this page.
                PrefsHelper.putInt("previous_main_tab", currentTab);
                if (currentTab == 0) {
                    if (homeFragment != null) {
                        homeFragment.notifyScrollState();
                    }
                    checkRefreshHome();

                    AppUtils.clearNewPostCount();

                    if (PrefsHelper.getBoolean("is_home_refresh_pending")) {
                        PrefsHelper.putBoolean("is_home_refresh_pending", false);
                        if (homeFragment != null) {
                            homeFragment.reload();
                        }
                    }
                    // The top-right icon shows notifications on every page except search, where it
                    // becomes a search button (see the noti_layout click handler).
                    AppUtils.setBackgroundCompat(activeContext, R.drawable.ic_notification, notiIcon, getResources());
                } else if (currentTab == 1) {
                    if (searchFragment != null) {
                        searchFragment.syncScrollState();
                        searchFragment.refreshList();
                    }
                    AppUtils.setBackgroundCompat(activeContext, R.drawable.btn_search, notiIcon, getResources());
                } else if (currentTab == 2) {
                    if (profileFragment != null) {
                        profileFragment.syncScrollState();
                    }
                    AppUtils.setBackgroundCompat(activeContext, R.drawable.ic_notification, notiIcon, getResources());
                } else if (currentTab == 3) {
                    // Settings has no refresh action, so pulling is turned off here and
                    // onPageScrollStateChanged leaves it off on this tab.
                    setSwipeEnabled(false);
                    AppUtils.setBackgroundCompat(activeContext, R.drawable.ic_notification, notiIcon, getResources());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Turns swiping back on whenever a drag settles or starts, except on settings.
                if (currentTab != 3) {
                    setSwipeEnabled(true);
                }
            }
        });

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                // Returning false consumes nothing, so the pager still handles every touch as
                // usual.
                return false;
            }
        });

        currentTab = 0;
        swipeEnabled = true;

        // Only when the "main_home" flag is not yet stored does the screen open on search; the
        // flag is then set, so later launches start on home.
        if (!PrefsHelper.getBoolean("main_home")) {
            PrefsHelper.putBoolean("main_home", true);
            goToTab(1);
            AppUtils.setBackgroundCompat(activeContext, R.drawable.btn_search, notiIcon, getResources());
        } else {
            AppUtils.setBackgroundCompat(activeContext, R.drawable.ic_notification, notiIcon, getResources());
        }
    }

    /**
     * Initialize tab click listeners
     */
    private void setupTabClicks() {
        findViewById(R.id.home_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When home is already showing with a refresh pending, tapping it reloads the
                // feed. The flag is cleared first, so checkRefreshHome inside goToTab does not
                // reload a second time.
                if (currentTab == 0
                        && PrefsHelper.getBoolean("is_home_refresh_pending")) {
                    PrefsHelper.putBoolean("is_home_refresh_pending", false);
                    if (homeFragment != null) {
                        homeFragment.reload();
                    }
                }
                goToTab(0);
            }
        });
        findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (currentTab == 1 && searchFragment != null) {
                    searchFragment.refreshList();
                }
                goToTab(1);
                if (searchFragment != null) {
                    // The scroll to top runs 100 ms later on the main looper, after this click and
                    // the page switch are done.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchFragment.scrollToTop();
                        }
                    }, 100);
                }
            }
        });
        findViewById(R.id.camera_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activeContext, PictureActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // Only highlights the camera icon. selectTab stores the tab being left, so
                // onResume can select it again when the picture screen closes. For example, from
                // profile (2) the stored value becomes 2, and the next resume reselects tab 2.
                selectTab(cameraTab);
            }
        });
        findViewById(R.id.profile_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTab(2);
            }
        });
        findViewById(R.id.settings_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTab(3);
            }
        });
    }

    /**
     * Bind views
     */
    private void bindViews() {
        // Left of action bar
        leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
        leftLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On the profile tab the touch is consumed, so the long click below cannot fire
                // there.
                return currentTab == 2;
            }
        });
        leftLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Debuggable builds and dev hosts open the secret screen; every other build opens
                // the bridge screen. Returning false leaves the long press unconsumed.
                boolean showSecretScreen = BridgeApplication.getInstance().isDebuggable()
                        || AppUtils.isDevHost();
                startActivity(new Intent(activeContext,
                        showSecretScreen ? SecretActivity.class : BridgeActivity.class));
                return false;
            }
        });
        notiIcon = (ImageView) findViewById(R.id.noti_img);
        homeIcon = (ImageView) findViewById(R.id.ic_home);
        searchIcon = (ImageView) findViewById(R.id.ic_search);
        cameraIcon = (ImageView) findViewById(R.id.ic_camera);
        profileIcon = (ImageView) findViewById(R.id.ic_profile);
        settingsIcon = (ImageView) findViewById(R.id.ic_settings);
        homeBaseLine = (ImageView) findViewById(R.id.home_base_line);
        searchBaseLine = (ImageView) findViewById(R.id.search_base_line);
        notiNewArriveImg = (ImageView) findViewById(R.id.noti_new_arrive_img);
        profileBaseLine = (ImageView) findViewById(R.id.profile_base_line);
        settingsBaseLine = (ImageView) findViewById(R.id.settings_base_line);
        homeText = (TextView) findViewById(R.id.home_text);
        coinText = (TextView) findViewById(R.id.coin_text);
        searchText = (TextView) findViewById(R.id.search_text);
        creditText = (TextView) findViewById(R.id.credit_txt);
        profileText = (TextView) findViewById(R.id.profile_text);
        settingsText = (TextView) findViewById(R.id.settings_text);
        notiCountText = (TextView) findViewById(R.id.noti_count_txt);
        creditLayout = (LinearLayout) findViewById(R.id.credit_layout);

        findViewById(R.id.noti_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 1) {
                    startActivity(new Intent(activeContext, SearchUserActivity.class));
                } else {
                    // Go to the notification history
                    startActivity(new Intent(activeContext, NotiHistoryActivity.class));
                }
            }
        });

        findViewById(R.id.coin_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activeContext, CoinPurchaseActivity.class));
            }
        });

        findViewById(R.id.credit_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activeContext, WithdrawalRequestActivity.class));
            }
        });
        // The developer label is only made visible; nothing in this file hides it again.
        if (AppUtils.isDevHost()) {
            findViewById(R.id.developer_txt).setVisibility(View.VISIBLE);
        }

        leftTitle = (TextView) findViewById(R.id.left_title);
    }

    /**
     * Register home key watcher to detect when user types home button
     */
    private void registerHomeWatcher() {
        HomeWatcherReceiver.register(this);
        try {
            // A failure while adding the listener is printed and swallowed, so screen setup
            // carries on.
            HomeWatcherReceiver.addListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregister home key watcher
     */
    private void unregisterHomeWatcher() {
        try {
            HomeWatcherReceiver.removeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HomeWatcherReceiver.unregister(this);
    }

    @Override
    public void onHomePressed() {
        AppUtils.logDebug(tag, "home key pressed");
        // Pressing Home counts as leaving the screen, so the stop times are saved the same way as
        // for Back.
        saveStopTimestamps();
    }

    /**
     * Go to tab selected in the intent
     */
    private void goToTabFromIntent() {
        // The default of -1 matches no tab, so goToTab does nothing without the extra. The extra is
        // used once, so later resumes keep the tab the user chose.
        goToTab(getIntent().getIntExtra("go_tab_extra", -1));
        getIntent().removeExtra("go_tab_extra");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus and the home watcher registered in setUpViews, so neither calls
        // back into a destroyed activity.
        EventBus.unregister(this);
        unregisterHomeWatcher();
        // Cleared only when it still points at this instance, so destroying an older instance does
        // not wipe a newer one's reference.
        if (activeContext == this) {
            activeContext = null;
        }
        // Resets the stored tab so a new instance does not come back on a stale tab.
        PrefsHelper.putInt("previous_main_tab", 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, and returning true
            // consumes the key. The activity stays alive, and the stop times let the next resume
            // decide on reloading.
            moveTaskToBack(true);
            saveStopTimestamps();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Save tab stop timestamps
     */
    private void saveStopTimestamps() {
        AppUtils.logDebug(tag, "setTimestamp");
        // Writes both stop times with their check flags; checkRefreshHome and checkRefreshSearch
        // each read and clear their own flag once.
        PrefsHelper.putLong("last_stop_home_time", System.currentTimeMillis());
        PrefsHelper.putBoolean("last_stop_home_check", true);
        PrefsHelper.putLong("last_stop_search_time", System.currentTimeMillis());
        PrefsHelper.putBoolean("last_stop_search_check", true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After an upload jump the profile tab is already selected; restoring the stored tab here
        // would undo that jump.
        if (!returningFromUpload) {
            selectTab(PrefsHelper.getInt("previous_main_tab"));
        }

        // Uses the token stored in preferences when it is not empty; otherwise it asks Firebase
        // for the current one. Both paths hand the result to saveFcmToken.
        String refreshedToken = PrefsHelper.getString("fcm");
        if (!StringUtils.isEmpty(refreshedToken)) {
            AppUtils.saveFcmToken(refreshedToken);
        } else {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            AppUtils.saveFcmToken(refreshedToken);
        }

        if (PrefsHelper.contains("timestamp_review")) {
            // The reward is only requested once at least 5000 ms have passed since the review
            // timestamp. Say it was stored 3000 ms ago: 3000 is under 5000, so no request is sent.
            if (System.currentTimeMillis() - PrefsHelper.getLong("timestamp_review") >= 5000) {
                AccountApi.getInstance().getReviewReward(new BaseApi.ErrorListener<CoinModel>() {
                    @Override
                    public void onError(int err, String errMsg) {
                    }

                    @Override
                    public void onSuccess(CoinModel model) {
                        // 20000 is the only response code treated as success; any other code, like
                        // onError, leaves the coins alone.
                        if (model.code == 20000) {
                            PrefsHelper.putBoolean("playstore_reviewed", true);
                            PrefsHelper.putString("user_coin", model.row.coin + "");
                            coinText.setText(String.valueOf(model.row.coin));
                        }
                    }
                });
            }
            // Removed whether or not a request was sent, so each stored timestamp is checked on
            // just one resume.
            PrefsHelper.remove("timestamp_review");
        }
        // Runs after the stored tab is restored, so a tab asked for in the intent wins over it.
        goToTabFromIntent();
        if (currentTab == 0) {
            checkRefreshHome();
            AppUtils.clearNewPostCount();
        } else if (currentTab == 1) {
            checkRefreshSearch();
        }
        returningFromUpload = false;
    }

    private void selectTab(int pos) {
        // Stores the tab being left, before currentTab changes; onPageSelected and a later
        // selectTab may overwrite it.
        PrefsHelper.putInt("previous_main_tab", currentTab);

        // The old tab is drawn as unselected before currentTab moves, so only one tab is ever
        // highlighted.
        deselectTab(currentTab);
        previousTab = currentTab;
        currentTab = pos;
        switch (currentTab) {
            case 0:
                homeIcon.setImageResource(R.drawable.ic_tab_home_p);
                homeText.setTextColor(ContextCompat.getColor(activeContext, R.color.braremex));
                homeBaseLine.setVisibility(View.VISIBLE);
                // The new-arrival dot uses the last NotiIconEvent value on every tab except
                // search, which always hides it.
                setNotiNewArriveVisible(notiIconFlag);
                break;

            case 1:
                searchIcon.setImageResource(R.drawable.ic_tab_discover_p);
                searchText.setTextColor(ContextCompat.getColor(activeContext, R.color.braremex));
                searchBaseLine.setVisibility(View.VISIBLE);
                setNotiNewArriveVisible(false);
                break;

            case 2:
                profileIcon.setImageResource(R.drawable.ic_tab_profile_p);
                profileText.setTextColor(ContextCompat.getColor(activeContext, R.color.braremex));
                profileBaseLine.setVisibility(View.VISIBLE);
                setNotiNewArriveVisible(notiIconFlag);
                if (profileFragment != null) {
                    profileFragment.scrollToTop();
                }
                break;

            case 3:
                settingsIcon.setImageResource(R.drawable.ic_tab_settings_p);
                settingsText.setTextColor(ContextCompat.getColor(activeContext, R.color.braremex));
                settingsBaseLine.setVisibility(View.VISIBLE);
                setNotiNewArriveVisible(notiIconFlag);
                break;

            case 4:
                // The camera entry has no text or base line, so only its icon changes.
                cameraIcon.setImageResource(R.drawable.ic_tab_camera_p);
                setNotiNewArriveVisible(notiIconFlag);
                break;

            default:
                break;
        }
    }

    private void deselectTab(int pos) {
        switch (pos) {
            case 0:
                homeIcon.setImageResource(R.drawable.ic_tab_home);
                homeText.setTextColor(ContextCompat.getColor(activeContext, R.color.main_btn_txt));
                homeBaseLine.setVisibility(View.INVISIBLE);
                break;

            case 1:
                searchIcon.setImageResource(R.drawable.ic_tab_discover);
                searchText.setTextColor(ContextCompat.getColor(activeContext, R.color.main_btn_txt));
                searchBaseLine.setVisibility(View.INVISIBLE);
                break;

            case 2:
                profileIcon.setImageResource(R.drawable.ic_tab_profile);
                profileText.setTextColor(ContextCompat.getColor(activeContext, R.color.main_btn_txt));
                profileBaseLine.setVisibility(View.INVISIBLE);
                break;

            case 3:
                settingsIcon.setImageResource(R.drawable.ic_tab_settings);
                settingsText.setTextColor(ContextCompat.getColor(activeContext, R.color.main_btn_txt));
                settingsBaseLine.setVisibility(View.INVISIBLE);
                break;

            case 4:
                // Matches case 4 in selectTab: only the icon was changed, so only the icon is
                // reset.
                cameraIcon.setImageResource(R.drawable.ic_tab_camera);
                break;

            default:
                break;
        }
    }

    /**
     * Initialize swipe refresh layout
     */
    private void setupRefresh() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        // All four colour-scheme slots get the same brand colour, so the spinner stays one colour.
        final int progressColor = ContextCompat.getColor(activeContext, R.color.braremex);
        refreshLayout.setColorSchemeColors(progressColor, progressColor, progressColor, progressColor);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Stop refreshing animating
     */
    public void stopRefreshing() {
        // The refresh timeout is cancelled only when a refresh was actually running.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
            DelayedTaskManager.getInstance().cancelRefreshTimeout();
        }
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Stays false when the current tab has no refresh action (settings) or its fragment
            // does not exist yet; the spinner is then stopped at once.
            boolean reqOk = false;
            if (AppUtils.isNetworkAvailable()) {
                if (currentTab == 0) {
                    if (homeFragment != null) {
                        homeFragment.reload();
                        reqOk = true;
                    }
                } else if (currentTab == 1) {
                    if (searchFragment != null) {
                        searchFragment.refreshList();
                        reqOk = true;
                    }
                } else if (currentTab == 2) {
                    if (profileFragment != null) {
                        profileFragment.reloadCurrentTab();
                        profileFragment.loadUserInfo();
                        reqOk = true;
                    }
                }
                if (reqOk) {
                    // The spinner stops later, when a FollowLoadedEvent, CancelSwipeAnimEvent or
                    // NoInternetCheckEvent arrives.
                    DelayedTaskManager.getInstance().scheduleRefreshTimeout();
                } else {
                    // Nothing was reloaded, so no load-finished event will arrive to stop the
                    // spinner.
                    stopRefreshing();
                }
            } else {
                // Without a network nothing is requested; a dialog is shown and the spinner
                // stopped straight away.
                DialogUtils.showNoInternetDialog(activeContext);
                stopRefreshing();
            }
        }
    };

    /**
     * Refresh coin and credit values
     */
    private void refreshCoinAndCredit() {
        UserApi.getInstance().getUserSettings("coin,credit",
                new BaseApi.ResponseListener<UserSettingsModel>() {
                    @Override
                    public void onSuccess(UserSettingsModel model) {
                        if (model.code == 20000) {
                            // Coins are kept with one decimal digit, e.g. 7.0 becomes "7.0", and
                            // stored as a string for other screens before being formatted for
                            // display.
                            String coinString = String.format("%.01f", model.row.coin);
                            PrefsHelper.putString("user_coin", coinString);
                            coinText.setText(StringUtils.formatCoin(coinString));

                            // Locale.US fixes the decimal point, so the "0.00" check below holds
                            // in every locale; e.g. 12.5 becomes "12.50" and shows the credit
                            // layout.
                            String creditString = String.format(Locale.US, "%.02f", model.row.credit);

                            // show credit layout
                            if (!"0.00".equals(creditString)) {
                                // The layout is only ever made visible here: a zero credit leaves
                                // it as it is, while the text is still updated.
                                creditLayout.setVisibility(View.VISIBLE);
                            }
                            creditText.setText(StringUtils.formatCredit(creditString));
                        }
                    }
                }
        );
    }

    /**
     * Enable swipe gesture
     *
     * @param isOn Flag to enable swipe
     */
    public void setSwipeEnabled(boolean isOn) {
        // -1 is the wildcard tab, so this always applies to whichever tab is current.
        setSwipeEnabledForTab(isOn, -1);
    }

    /**
     * Enable swipe gesture for the given tab
     *
     * @param isOn Flag to enable swipe
     * @param tab  Checking tab index
     */
    public void setSwipeEnabledForTab(boolean isOn, int tab) {
        // A tab-specific request only counts while that tab is showing; e.g.
        // setSwipeEnabledForTab(false, 2) while on home (0) changes nothing.
        if (tab == currentTab || tab == -1) {
            if (swipeEnabled != isOn) {
                refreshLayout.setEnabled(isOn);
                swipeEnabled = isOn;
            }
        }
    }

    @Subscribe
    public void onRefreshProfileImgEvent(RefreshProfileImgEvent event) {
        if (profileFragment != null) {
            profileFragment.loadUserInfo();
        }
    }

    @Subscribe
    public void onCoinSyncEvent(LogoutEvent event) {
        refreshCoinAndCredit();
    }

    @Subscribe
    public void onUploadCompleteEvent(UploadCompleteEvent event) {
        // The jump only happens when profile is not already showing; returningFromUpload stops the
        // next onResume from reselecting the stored tab.
        if (currentTab != 2) {
            returningFromUpload = true;
            goToTab(2);
        }
        if (profileFragment != null) {
            // Reloads posts and user info even when the fragment was already showing, so a new
            // upload appears.
            profileFragment.reloadPosts();
            profileFragment.refreshUserInfo();
        }
    }

    @Subscribe
    public void onDeactivateEvent(DeactivateEvent event) {
        // A deactivated account closes this screen; onDestroy then does the unregistering.
        finish();
    }

    @Subscribe
    public void onStopRefresh(FollowLoadedEvent e) {
        stopRefreshing();
    }

    @Subscribe
    public void onUpdateDescProfile(UpdateDescEvent updateDescEvent) {
        if (profileFragment != null) {
            profileFragment.refreshDescription();
        }
    }

    @Subscribe
    public void onRefreshProfileName(RefreshProfileNameEvent refreshProfileNameEvent) {
        if (profileFragment != null) {
            profileFragment.refreshName();
        }
    }

    @Subscribe
    public void onUpdateCoinEvent(DeleteEvent updateCoinEvent) {
        refreshCoinAndCredit();
    }

    @Subscribe
    public void onUpdateAccountTitleEvent(UpdateAccountTitleEvent e) {
        // Uses the private overload, so the event text replaces the logo in the action bar.
        setTitle(e.value);
    }

    @Subscribe
    public void onUserUpdateErrorEvent(UserUpdateErrorEvent event) {
        // Reports, in a confirm dialog, that the profile update failed as a duplicate account.
        DialogUtils.showConfirmDialog(activeContext, getString(R.string.notice),
                getString(R.string.profile_duplicated_account),
                null, false, true, null);
    }

    @Subscribe
    public void onNoInternetCheck(NoInternetCheckEvent noInternetCheckEvent) {
        DialogUtils.showNoInternetDialog(activeContext);
        stopRefreshing();
    }

    @Subscribe
    public void onNotiIconEvent(NotiIconEvent event) {
        // Stored even when not shown, so selectTab can apply it when leaving the search tab.
        notiIconFlag = event.visible;
        // The search tab never shows the new-arrival dot, matching selectTab's case 1.
        if (currentTab != 1) {
            setNotiNewArriveVisible(event.visible);
        }
    }

    @Subscribe
    public void onCancelSwipeAnimEvent(CancelSwipeAnimEvent event) {
        stopRefreshing();
    }

    @Subscribe
    public void onPostPaidEvent(EnabledEvent event) {
        // Saved to preferences as well as passed to the fragment, so the value is kept while the
        // profile fragment does not exist yet.
        PrefsHelper.putBoolean("profile_has_new_storage", event.enabled);
        if (profileFragment != null) {
            profileFragment.setNewStorageIndicator(event.enabled);
        }
    }

    /**
     * Update noti count event
     *
     * @param event CountEvent
     */
    @Subscribe
    public void onHomeNotiCountEvent(CountEvent event) {
        // A count of 0 removes the badge from layout; any other value is shown as its number, e.g.
        // 3 shows "3".
        if (event.count == 0) {
            notiCountText.setVisibility(View.GONE);
        } else {
            notiCountText.setVisibility(View.VISIBLE);
            notiCountText.setText(event.count + "");
        }
    }

    private void setNotiNewArriveVisible(boolean visible) {
        if (visible) {
            notiNewArriveImg.setVisibility(View.VISIBLE);
        } else {
            notiNewArriveImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Move to the given tab
     *
     * @param pos Tab index
     */
    public void goToTab(int pos) {
        // Each index moves the pager without animation, then calls selectTab, because the pager
        // fires no page change when it is already on that page. Indexes outside 0 to 3, such as
        // the -1 default from goToTabFromIntent, do nothing.
        if (pos == 0) {
            pager.setCurrentItem(0, false);
            selectTab(0);
            leftTitle.setVisibility(View.INVISIBLE);
            // Home is the only tab that shows the logo; setTitle hides it on the others.
            findViewById(R.id.action_bar_logo).setVisibility(View.VISIBLE);
            if (homeFragment != null) {
                homeFragment.notifyScrollState();
            }
            checkRefreshHome();
        } else if (pos == 1) {
            // Setting the check flag makes checkRefreshSearch below reload the search list each
            // time this path is taken.
            PrefsHelper.putBoolean("last_stop_search_check", true);
            pager.setCurrentItem(1, false);
            selectTab(1);
            setTitle(getString(R.string.main_search));
            if (searchFragment != null) {
                searchFragment.syncScrollState();
            }
            checkRefreshSearch();
        } else if (pos == 2) {
            pager.setCurrentItem(2, false);
            selectTab(2);
            setTitle(PrefsHelper.getString("account"));
            // Profile always allows pull-to-refresh, whatever an earlier tab switched off.
            setSwipeEnabled(true);
            if (profileFragment != null) {
                profileFragment.reloadCurrentTab();
            }
        } else if (pos == 3) {
            pager.setCurrentItem(3, false);
            selectTab(3);
            setTitle(getString(R.string.main_settings));
        }
    }

    /**
     * Set the action bar title
     *
     * @param title Title text
     */
    private void setTitle(String title) {
        // The title and the logo share the action bar's left side, so showing one hides the other.
        leftTitle.setText(title);
        leftTitle.setVisibility(View.VISIBLE);
        findViewById(R.id.action_bar_logo).setVisibility(View.INVISIBLE);
    }

    /**
     * Check if we need to refresh home feeds
     */
    private void checkRefreshHome() {
        AppUtils.logDebug(tag, "checkRefreshHome");
        // A pending refresh takes priority and is cleared here; the stop-time check only runs when
        // none is pending.
        if (PrefsHelper.getBoolean("is_home_refresh_pending")) {
            if (homeFragment != null) {
                homeFragment.reload();
                AppUtils.logDebug(tag, "refreshProfileList from follow");
            }
            PrefsHelper.putBoolean("is_home_refresh_pending", false);
        } else if (PrefsHelper.getBoolean("last_stop_home_check")) {
            long lastStopHome = PrefsHelper.getLong("last_stop_home_time");
            long timeDiff = System.currentTimeMillis() - lastStopHome;
            AppUtils.logDebug(tag, "diff from last stop: " + timeDiff);

            // Reloads only when more than five minutes (300000 ms) passed since the last stop.
            // Returning after 4 minutes gives 240000, so no reload.
            if (timeDiff > (1000 * 60 * 5)) {
                if (homeFragment != null) {
                    homeFragment.reload();
                    AppUtils.logDebug(tag, "refreshProfileList from diff");
                }
            }
            // Cleared whether or not it reloaded, so one stop leads to at most one time check.
            PrefsHelper.putBoolean("last_stop_home_check", false);
        }
    }

    /**
     * Check if we need to refresh search tab
     */
    private void checkRefreshSearch() {
        AppUtils.logDebug(tag, "checkRefreshSearch");
        // Unlike home there is no time limit: any recorded stop, or a goToTab(1) call, refreshes
        // the list once.
        if (PrefsHelper.getBoolean("last_stop_search_check")) {
            if (searchFragment != null) {
                searchFragment.refreshList();
            }
            PrefsHelper.putBoolean("last_stop_search_check", false);
        }
    }

    /**
     * Pager adapter for the main tab fragments
     */
    private class MainPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * FragmentStatePagerAdapter may save and destroy pages that leave the offscreen range, and
         * recreate them later through getItem.
         */
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A page restored with the activity comes back without getItem, so the fields are set here
         * as well.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            Object fragment = super.instantiateItem(container, pos);
            // Only the three fragment types kept in fields are recorded; the settings page is
            // returned without being stored.
            if (fragment instanceof FollowFragment) {
                homeFragment = (FollowFragment) fragment;
            } else if (fragment instanceof SearchFragment) {
                searchFragment = (SearchFragment) fragment;
            } else if (fragment instanceof ProfileFragment) {
                profileFragment = (ProfileFragment) fragment;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int pos) {
            // Fragment fields are assigned when a page is created or restored, so callers
            // null-check them.
            Fragment fragment;
            switch (pos) {
                case 0:
                    homeFragment = FollowFragment.newInstance();
                    fragment = homeFragment;
                    break;
                case 1:
                    searchFragment = SearchFragment.newInstance();
                    fragment = searchFragment;
                    break;
                case 2:
                    profileFragment = ProfileFragment.newInstance();
                    fragment = profileFragment;
                    break;
                case 3:
                    fragment = SettingsFragment.newInstance();
                    break;
                default:
                    // getCount returns 4, so positions stay 0 to 3 and this branch is only a
                    // fallback.
                    fragment = FollowFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Four pages; the camera index 4 never gets one.
            return 4;
        }
    }
}
