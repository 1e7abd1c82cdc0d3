/*
 * Completes a Google sign-in. The activity result carrying the sign-in outcome goes to
 * handleActivityResult, which turns a successful account into a registration request to
 * AccountApi. The GoogleSignInListener is notified when the server accepts it. One shared instance
 * is used through getInstance. The GoogleApiClient is supplied from outside through setApiClient
 * and must be set before signOut. Missing name parts are filled in from the display name before
 * registering.
 */
package co.braremex.tool;

import android.content.Intent;
import android.util.Log;

import co.braremex.api.AccountApi;
import co.braremex.api.BaseApi;
import co.braremex.app.BridgeApplication;
import co.braremex.data.model.RegisterUser;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GoogleSignInHelper {
    private static final String TAG = GoogleSignInHelper.class.getSimpleName();

    private static GoogleSignInHelper instance = null;

    private GoogleApiClient apiClient;

    private GoogleSignInListener listener;

    /**
     * Only success is reported. A failed sign-in or a failed registration call produces no
     * callback.
     */
    public interface GoogleSignInListener {
        void onSignInSuccess();
    }

    public void setListener(GoogleSignInListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the single instance lazily; synchronized, so two threads cannot create two
     * instances.
     */
    public static synchronized GoogleSignInHelper getInstance() {
        if (instance == null) {
            instance = new GoogleSignInHelper();
        }
        return instance;
    }

    private GoogleSignInHelper() {

    }

    public void setApiClient(GoogleApiClient apiClient) {
        this.apiClient = apiClient;
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            String id = acct.getId();
            String email = acct.getEmail();
            // The display name is used below as a fallback source for both name parts.
            String displayName = acct.getDisplayName();
            String firstName = acct.getGivenName();
            String lastName = acct.getFamilyName();
            String photoUrl = null;
            if (acct.getPhotoUrl() != null) {
                photoUrl = acct.getPhotoUrl().toString();
            }

            AppUtils.logDebug(TAG, "Id: " + id);
            AppUtils.logDebug(TAG, "Email: " + email);
            AppUtils.logDebug(TAG, "Display name: " + displayName);
            AppUtils.logDebug(TAG, "Given name: " + firstName);
            AppUtils.logDebug(TAG, "Name: " + lastName);
            AppUtils.logDebug(TAG, "Uri photo: " + photoUrl);

            // Runs when either name part is empty and a display name exists. Example: display name
            // "A B C" gives firstName "A" and lastName " B C", with a leading space because each
            // later word is prefixed by a space. A one-word display name replaces firstName and
            // leaves lastName as it was. firstName is overwritten even when only lastName was
            // missing.
            if ((StringUtils.isEmpty(firstName) || StringUtils.isEmpty(lastName))
                    && !StringUtils.isEmpty(displayName)) {
                String[] names = displayName.split(" ");

                if (names.length > 0) {
                    firstName = names[0];
                    if (names.length > 1) {
                        String temp = "";
                        for (int i = 1; i < names.length; i++) {
                            temp = temp + " " + names[i];
                        }
                        lastName = temp;
                    }
                }
            }

            String appVer = BridgeApplication.getInstance().getVersionName();
            String fcmToken = AppUtils.getFcmToken();
            // Only the first name is written to preferences on this path, and it is written before
            // the server call.
            PrefsHelper.putString("user_first_name", firstName);

            // Unlike the Facebook path, the account id goes in the first argument, the second is
            // left null, and no gender is sent.
            AccountApi.getInstance().registerUser(id, null, email, appVer, fcmToken, firstName,
                    lastName, null, photoUrl, new BaseApi.ErrorListener<RegisterUser>() {
                        @Override
                        public void onSuccess(RegisterUser result) {
                            Log.d(TAG, "RegisterUser GMAIL result: " + result.code);
                            if (result.code == 20000 && result.row != null) {
                                // 회원가입 결과 값을 프리퍼런스에 저장한다.
                                PrefsHelper.putString("hashkey", result.row.hashkey);
                                PrefsHelper.putString("account", result.row.account);
                                PrefsHelper.putString("user_desc", result.row.aboutme);
                                PrefsHelper.putString("img_url", result.row.uri);
                                PrefsHelper.putString("join_type", result.row.join_type);
                                PrefsHelper.putString("user_id", result.row.user_id);

                                // 회원 가입 성공시 리스너 콜백
                                if (listener != null) {
                                    listener.onSignInSuccess();
                                }
                            }
                        }

                        // Registration errors are ignored, and the listener is not called.
                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });

            // Logged as signed in as soon as the request is sent, before the server has answered.
            logSignInState(true);
        } else {
            logSignInState(false);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 구글 로그인 결과 콜백
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppUtils.logDebug(TAG, "connectionResult: " + connectionResult);
    }

    public void signOut() {
        // Needs apiClient to have been set through setApiClient. The result only updates the debug
        // log.
        Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                handleStatus(status);
            }

            public void handleStatus(Status status) {

                logSignInState(false);
            }
        });
    }

    private void logSignInState(boolean isSignedIn) {
        AppUtils.logDebug(TAG, "Is Gmail signed in: " + isSignedIn);
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }
}
