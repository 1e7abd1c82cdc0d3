/*
 * Drives a Facebook login and turns its result into an account registration with the app's server.
 * The constructor starts the SDK, logs out any earlier Facebook session, and wires a login
 * callback plus profile and access-token trackers. logIn opens the Facebook dialog, and the
 * hosting activity must pass its activity results to handleActivityResult so the callback manager
 * can deliver them. When the access-token tracker sees a new non-null token, requestUserInfo
 * fetches the user's profile. registerUser then saves it to preferences, calls AccountApi and
 * reports the outcome to the LoginListener.
 */
package co.braremex.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import co.braremex.api.AccountApi;
import co.braremex.api.BaseApi;
import co.braremex.app.BridgeApplication;
import co.braremex.data.model.FacebookData;
import co.braremex.data.model.RegisterUser;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class FacebookLoginHelper {
    public static final String TAG = FacebookLoginHelper.class.getSimpleName();

    private final String appId = "YOUR_FACEBOOK_APP_ID";

    private Activity activity;

    /**
     * Holds the final outcome receiver. It may stay null; every call site checks for null before
     * calling it.
     */
    private LoginListener listener;

    /**
     * Routes activity results to the LoginManager callback registered in the constructor. It is
     * fed only through handleActivityResult.
     */
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;

    /**
     * onLoginError gets 0 when the age check in registerUser rejects the user and 1 when the
     * server call fails. A login the user cancels, or one Facebook rejects, reaches neither
     * method.
     */
    public interface LoginListener {
        void onLoginSuccess();
        void onLoginError(int error);
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    public FacebookLoginHelper(Activity activity) {
        Log.d(TAG, "create");
        this.activity = activity;
        Context appContext = this.activity.getApplicationContext();
        // The SDK is initialized here, before the CallbackManager, LoginManager and trackers below
        // are used.
        FacebookSdk.sdkInitialize(appContext);
        FacebookSdk.setApplicationId(appId);

        try {
            // Logs a Base64 SHA digest of each signing certificate of the app, the key hash form
            // Facebook asks for. A failure here is only printed and does not stop the rest of the
            // setup.
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        callbackManager = CallbackManager.Factory.create();
        // Clearing any saved session first means a later login changes the current token from
        // null. That change is what makes the access-token tracker below start the profile
        // request.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "================ LoginManager onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "================ LoginManager onError");
                if (error != null) {
                    Log.d(TAG, "error: " + error.toString());
                }
                Log.d(TAG, "================");
            }

            // Only logs the token and the permissions granted or denied in this login. The profile
            // request is started by the access-token tracker, not from here.
            public void handleLoginResult(LoginResult result) {
                Log.d(TAG, "================ LoginManager onSuccess");
                Log.d(TAG, "getAccessToken: " + result.getAccessToken());
                Set<String> denied = result.getRecentlyDeniedPermissions();
                if (denied != null) {
                    for (String permission : denied) {
                        Log.d(TAG, "denied: " + permission);
                    }
                }
                Set<String> granted = result.getRecentlyGrantedPermissions();
                if (granted != null) {
                    for (String permission : granted) {
                        Log.d(TAG, "granted: " + permission);
                    }
                }
                Log.d(TAG, "================");
            }
        });

        // Logs profile changes only and plays no part in registration.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                Log.d(TAG, "================ onCurrentProfileChanged");
                if (oldProfile != null) {
                    Log.d(TAG, "oldProfile: " + oldProfile.getName());
                }

                if (currentProfile != null) {
                    Log.d(TAG, "currentProfile: " + currentProfile.getName());
                }
                Log.d(TAG, "================");
            }
        };

        // A change to a non-null token, such as the one a successful logIn produces, triggers
        // requestUserInfo. A change to null only logs.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Log.d(TAG, "================ onCurrentAccessTokenChanged");
                if (oldAccessToken != null) {
                    Log.d(TAG, "oldAccessToken: " + oldAccessToken);
                }

                if (currentAccessToken != null) {
                    Log.d(TAG, "currentAccessToken: " + currentAccessToken);
                    requestUserInfo();
                }
                Log.d(TAG, "================");
            }
        };
    }

    /**
     * Asks for the public_profile and email read permissions. The outcome comes back through the
     * activity result, which must be forwarded to handleActivityResult.
     */
    public void logIn() {
        List<String> permissionNeeds = Arrays.asList("public_profile", "email");
        LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);
    }

    private void requestUserInfo() {
        // Reads the current token again rather than using the tracker's argument. Without a token,
        // no request is made.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            Log.d(TAG, "================ meRequest onCompleted");
                            if (object != null) {
                                Log.d(TAG, "object: " + object.toString());
                                try{
                                    Gson gson = new Gson();
                                    // Gson maps the Graph response onto FacebookData, so the JSON
                                    // field names must match FacebookData's fields. Malformed JSON
                                    // is caught and printed, and nothing is registered.
                                    FacebookData fbData = gson.fromJson(object.toString(), FacebookData.class);
                                    if (fbData != null) {
                                        Log.d(TAG, "first_name: " + fbData.first_name);
                                        Log.d(TAG, "last_name: " + fbData.last_name);
                                        Log.d(TAG, "email: " + fbData.email);
                                        Log.d(TAG, "gender: " + fbData.gender);
                                        Log.d(TAG, "age_range: " + fbData.age_range.min);
                                        Log.d(TAG, "image: " + fbData.picture.data.url);
                                        // Only the lower bound of the age range is passed on as
                                        // the age. The picture URL comes from the nested
                                        // picture.data object.
                                        registerUser(fbData.id, fbData.email, BridgeApplication.getInstance().getVersionName(),
                                                fbData.first_name, fbData.last_name, fbData.age_range.min, fbData.gender,
                                                fbData.picture.data.url);
                                    }
                                } catch (JsonSyntaxException jse) {
                                    jse.printStackTrace();
                                }
                            }
                            Log.d(TAG, "================");

                        }
                    }
            );

            Bundle parameters = new Bundle();
            // This fields list decides what the me response contains.
            // picture.width(720).height(720) asks for the nested picture object read above at that
            // size. Dropping a field leaves the matching FacebookData field unset.
            parameters.putString("fields", "first_name,last_name,id,gender,email,age_range,picture.width(720).height(720)");
            request.setParameters(parameters);
            // Returns at once; onCompleted runs later, when the response arrives.
            request.executeAsync();
        }
    }

    /**
     * Stops both trackers. Until this is called they keep reacting to SDK changes, including
     * starting profile requests.
     */
    public void stopTracking() {
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    /**
     * The activity must call this from its onActivityResult; without it the FacebookCallback never
     * fires.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void registerUser(String id, String email, String appVer, String firstName, String lastName, int age, String gender, String imgUrl) {
        // A user under 17 is not registered.
        if (age < 17) {
            // Example: an age_range minimum of 13 fails the check and fires onLoginError(0), while
            // 18 continues. Nothing is written to preferences when the user is rejected.
            if (listener != null) {
                listener.onLoginError(0);
            }
            return;
        }

        // The profile is saved before the server answers, so these keys hold the Facebook values
        // even if registration then fails.
        PrefsHelper.putString("user_facebook_id", id);
        PrefsHelper.putString("user_email", email);
        PrefsHelper.putString("user_app_ver", appVer);
        PrefsHelper.putString("user_first_name", firstName);
        PrefsHelper.putString("user_last_name", lastName);
        PrefsHelper.putInt("user_age_range", age);
        PrefsHelper.putString("user_gender", gender);

        String fcmToken = AppUtils.getFcmToken();
        // The first argument stays null on this path. The Facebook id goes in the second position,
        // followed by the version, FCM token and profile fields.
        AccountApi.getInstance().registerUser(null, id, email, appVer, fcmToken, firstName, lastName, gender, imgUrl, new BaseApi.ErrorListener<RegisterUser>() {
            @Override
            public void onSuccess(RegisterUser result) {
                Log.d(TAG, "RegisterUser result: " + result.code);
                // A reply with a code other than 20000, or without a row, is only logged; the
                // listener hears nothing in that case.
                if (result.code == 20000 && result.row != null) {
                    // 회원가입 결과 값을 프리퍼런스에 저장한다.
                    PrefsHelper.putString("hashkey", result.row.hashkey);
                    PrefsHelper.putString("account", result.row.account);
                    PrefsHelper.putString("user_desc", result.row.aboutme);
                    PrefsHelper.putString("img_url", result.row.uri);
                    PrefsHelper.putString("join_type", result.row.join_type);
                    PrefsHelper.putString("user_id", result.row.user_id);

                    if (listener != null) {
                        listener.onLoginSuccess();
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                if (listener != null) {
                    // Every server or transport error maps to error 1, whatever its code or
                    // message.
                    listener.onLoginError(1);
                }
            }
        });
    }
}
