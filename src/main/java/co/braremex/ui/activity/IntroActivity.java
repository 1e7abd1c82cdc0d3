/*
 * Runs the intro and login screen, where the user signs in with Facebook or Google and can open
 * the terms and privacy pages in WebviewActivity. Either successful login finishes this activity,
 * starts MainActivity and stores "is_registered" as true. During creation the activity registers
 * on the EventBus, asks for a public IP check, builds the Google API client and starts a
 * background task that copies device contacts into ContactStore. A later PublicIpEvent sets
 * ipReady, which enables a hidden tap gesture on the background that switches the stored
 * "host_type" between 1 and 0. The Google sign-in screen reports back through onActivityResult
 * with request code 9001, and every other request code goes to the Facebook helper.
 */
package co.braremex.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.app.BridgeApplication;
import co.braremex.bus.EventBus;
import co.braremex.api.UserActions;
import co.braremex.data.ContactStore;
import co.braremex.event.PublicIpEvent;
import co.braremex.event.NoInternetCheckEvent;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.FacebookLoginHelper;
import co.braremex.tool.GoogleSignInHelper;
import co.braremex.tool.Logger;
import co.braremex.tool.PrefsHelper;
import co.braremex.ui.DefaultActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.otto.Subscribe;

public class IntroActivity extends DefaultActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Shared application object, read for isDebuggable and written through putExtra when the host
     * type changes.
     */
    public static final BridgeApplication app = BridgeApplication.getInstance();
    private static final String logTag = IntroActivity.class.getSimpleName();
    /**
     * Points at the live intro activity. It is set in initViews and cleared in onDestroy only
     * while it still refers to this object.
     */
    public static IntroActivity instance;
    private RelativeLayout backgroundLayout;
    /**
     * Counts background taps inside one timed window. ResetTapCountTask sets it back to 0, and so
     * does each host switch.
     */
    private int tapCount = 0;
    /**
     * Records which host the last switch chose. It starts as false on every creation, whatever
     * "host_type" was stored before.
     */
    private boolean devServer;
    private Context context;

    private ContactStore contactDao;
    private FacebookLoginHelper facebookHelper;
    private GoogleSignInHelper googleHelper;
    private AlertDialog noInternetDialog;
    private TextView tosView;
    private TextView privacyView;


    private ProgressDialog progressDialog;

    /**
     * Gates the host-switch gesture. Only onBridgeMobileIPEvent changes it after initViews.
     */
    private boolean ipReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before initViews, so the subscriber methods are in place before
        // checkPublicIp is called.
        EventBus.register(this);
        Logger.log(IntroActivity.class.toString());
        initViews();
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
        // facebookHelper is created in initViews, so this line relies on onCreate having run.
        facebookHelper.stopTracking();
        // A newer IntroActivity may already have replaced the static reference, so only a
        // reference to this object is cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9001 is the request code used by startGoogleSignIn, so the two values must change
        // together. The progress dialog is dismissed whether or not the sign-in succeeded.
        if (requestCode == 9001) {
            hideProgress();
            googleHelper.handleActivityResult(requestCode, resultCode, data);
        } else {
            // Every other request code is treated as a Facebook login result.
            facebookHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this screen.
        moveTaskToBack(true);
    }

    private void initViews() {
        setContentView(R.layout.activity_intro);

        // 상태 바 색상.
        AppUtils.applyStatusBarColor(this, this.getWindow(), android.R.color.transparent);

        // context must be set before buildGoogleClient runs, because that method passes it to the
        // GoogleApiClient builder.
        context = this;
        instance = this;
        // The server-switch gesture stays disabled until a PublicIpEvent sets ipReady.
        ipReady = false;
        // The result comes back later as a PublicIpEvent, which handles ipReady.
        AppUtils.checkPublicIp();
        devServer = false;

        facebookHelper = new FacebookLoginHelper(this);
        googleHelper = GoogleSignInHelper.getInstance();
        // GoogleSignInHelper is a shared instance, so this listener replaces whatever listener was
        // set on it before.
        googleHelper.setListener(new GoogleSignInHelper.GoogleSignInListener() {
            @Override
            public void onSignInSuccess() {

                // Finishing first removes the intro screen from the back stack, so back in
                // MainActivity does not return here.
                finish();
                startActivity(new Intent(context, MainActivity.class));

                PrefsHelper.putBoolean("is_registered", true);
                hideProgress();
            }
        });

        buildGoogleClient();


        contactDao = new ContactStore(this);

        // Copy the device contacts into the local store in the background
        new ContactTask().execute();

        backgroundLayout = (RelativeLayout) findViewById(R.id.intro_background);
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ipReady) {
                    // Only the first tap of a series schedules the reset. Every required tap must
                    // therefore land within 2500 ms of that first tap. If only four of five taps
                    // land in time, the count drops back to 0.
                    if (tapCount == 0) {
                        Handler h = new Handler(Looper.getMainLooper());
                        h.postDelayed(new ResetTapCountTask(), 2500);
                    }

                    tapCount++;

                    // A release build needs 5 taps and a debuggable build needs 2.
                    int requiredTaps = 5;
                    if (app.isDebuggable()) { // 디버깅 모드에서는 바로 바로 바꿀 수 있게.
                        requiredTaps = 2;
                    }

                    // The switch fires on the exact required count and then resets the count. For
                    // example, if devServer is false, the fifth tap stores host_type 1 and shows
                    // "DEV SERVER". The next full series stores 0 and shows "REAL SERVER".
                    if (tapCount == requiredTaps) {
                        if (!devServer) {
                            devServer = true;

                            tapCount = 0;
                            // The host type goes both into preferences and into the application's
                            // extras.
                            PrefsHelper.putInt("host_type", 1);
                            app.putExtra("host_type", 1);
                            AppUtils.showToast(context, "DEV SERVER", false);

                        } else {
                            devServer = false;

                            tapCount = 0;
                            PrefsHelper.putInt("host_type", 0);
                            app.putExtra("host_type", 0);
                            AppUtils.showToast(context, "REAL SERVER", false);
                        }
                    }
                }

            }

            // The task is posted to the main looper, so it runs on the same thread as the click
            // handler that reads tapCount.
            class ResetTapCountTask implements Runnable {
                @Override
                public void run() {
                    tapCount = 0;
                }
            }
        });

        findViewById(R.id.fb_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection, only the no-internet dialog is shown and no login
                // starts.
                if (AppUtils.isNetworkAvailable()) {
                    facebookHelper.logIn();
                    // The dialog is stored in progressDialog so that hideProgress can dismiss it
                    // from the login callbacks.
                    progressDialog = DialogUtils.showProgressDialog(IntroActivity.this, "Logging in...");
                } else {
                    DialogUtils.showNoInternetDialog(context);
                }
            }
        });

        facebookHelper.setListener(new FacebookLoginHelper.LoginListener() {
            @Override
            public void onLoginSuccess() {
                finish();
                startActivity(new Intent(context, MainActivity.class));

                PrefsHelper.putBoolean("is_registered", true);
                hideProgress();
            }

            @Override
            public void onLoginError(int error) {
                hideProgress();
                // Only error 0 shows the failure dialog. Any other value just hides the progress
                // dialog.
                if (error == 0) {
                    DialogUtils.showConfirmDialog(context, getString(R.string.notice), getString(R.string.intro_fail), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {}
                    }, false, true, null);
                }
            }
        });

        tosView = (TextView) findViewById(R.id.tos);
        tosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address includes the current language code from AppUtils.getLanguage,
                // and the privacy link below builds its address the same way.
                startActivity(WebviewActivity.createIntent(context,
                        getString(R.string.intro_terms_of_service),
                        "http://web.portal.example/"+AppUtils.getLanguage()+"/terms.html"));
            }
        });

        privacyView = (TextView) findViewById(R.id.privacy);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebviewActivity.createIntent(context,
                        getString(R.string.intro_privacy_policy),
                        "http://web.portal.example/"+AppUtils.getLanguage()+"/privacy.html"));
            }
        });

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable()) {
                    startGoogleSignIn();
                } else {
                    DialogUtils.showNoInternetDialog(context);
                }
            }
        });

        Button signOutButton = (Button) findViewById(R.id.sign_out_button);
        // The sign-out button is made visible and given a handler only in debuggable builds.
        // Otherwise it keeps the visibility set by the layout.
        if (app.isDebuggable()) {
            signOutButton.setVisibility(View.VISIBLE);
            signOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    googleHelper.signOut();
                }
            });
        }

        // The visitor is registered only when a network connection is present at creation, and
        // this screen does not retry.
        if (AppUtils.isNetworkAvailable()) {
            UserActions.registerVisitor();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures reach this method because buildGoogleClient passes this activity to
        // enableAutoManage as the failure listener.
        googleHelper.onConnectionFailed(connectionResult);
    }

    // Copy device contacts that have phone numbers into the local contact store
    private void syncContacts() {
        // Runs on the ContactTask worker thread. Each contact that has a phone number needs a
        // second query for its phone rows. The stored phone number without dashes is the key used
        // to skip entries that already exist.
        String name, phoneNumber;
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (cur != null) {
            // If the cursor has no rows the loop is skipped, but the cursor is still closed below.
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts._ID));
                    name = cur.getString(cur.getColumnIndex(ContactsContract.
                            Contacts.DISPLAY_NAME));

                    // HAS_PHONE_NUMBER is read as a string and parsed. Contacts with 0 are never
                    // queried for phone rows.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        // The phone rows are limited to this contact by passing its _ID as the
                        // CONTACT_ID selection argument.
                        Cursor pCur = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                        if (pCur != null) {
                            while (pCur.moveToNext()) {
                                // Dashes are removed before the duplicate check, so
                                // "010-1234-5678" and "01012345678" count as the same stored
                                // number.
                                phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.
                                        CommonDataKinds.Phone.NUMBER)).replace("-", "");

                                // Skip numbers that are already stored
                                if (!contactDao.hasContact(phoneNumber)) {
                                    Log.d(logTag, "\n"+name+" : "+phoneNumber);
                                    // Enter into database
                                    contactDao.insertContact(name, phoneNumber);
                                }
                            }
                            // Each phone cursor is closed after its rows are read, so only one
                            // phone cursor is open at a time.
                            pCur.close();
                        }
                    }
                }
            }
            // Closed outside the count check, so an empty result is closed too.
            cur.close();
        }
    }

    public void showProgress() {
        // Replaces the stored dialog reference, so hideProgress dismisses only the dialog shown
        // most recently.
        progressDialog = DialogUtils.showProgressDialog(this, "Logging in...");
    }

    public void hideProgress() {
        // progressDialog stays null until a login has shown a dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Subscribe
    public void onBridgeMobileIPEvent(PublicIpEvent event) {
        // A false flag disables the host-switch gesture again.
        ipReady = event.flag;
    }

    @Subscribe
    public void onNoInternetCheck(NoInternetCheckEvent event) {
        // The previous dialog is closed first, so repeated events leave only one dialog open.
        if (noInternetDialog != null) {
            noInternetDialog.dismiss();
        }

        noInternetDialog = DialogUtils.showNoInternetDialog(context);

        // Any login progress dialog is closed as well, because a login cannot finish without a
        // connection.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void startGoogleSignIn() {
        // The progress dialog is shown before the sign-in screen opens, and onActivityResult
        // dismisses it.
        showProgress();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleHelper.getApiClient());
        // This request code must match the check in onActivityResult.
        startActivityForResult(signInIntent, 9001);
    }

    private void buildGoogleClient() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The client is stored on the shared helper, where startGoogleSignIn reads it back through
        // getApiClient.
        googleHelper.setApiClient(googleApiClient);
    }

    /**
     * Exists only to run syncContacts off the main thread. No result comes back to the UI.
     */
    public class ContactTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            syncContacts();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // No screen update follows the sync. InviteActivity reads the stored contacts later.
            super.onPostExecute(v);
        }
    }
}
