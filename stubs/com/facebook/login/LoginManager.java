// Stand-in for the Facebook login manager, which can't be had here. It makes up no account: the
// login screen is an Intent (action ACTION_LOGIN, extra "permissions" = the requested permissions)
// started for result with REQUEST_CODE; whoever runs the app plays that screen and answers
// RESULT_OK with the account as String extras of the result Intent:
//   "user_id" and "token" (both required), "me" = the Graph "me" JSON string that
//   GraphRequest.newMeRequest then answers with.
// RESULT_CANCELED is a cancelled login (onCancel); any other answer without "user_id" and "token"
// is a failed one (onError). A login sets the current AccessToken, which AccessTokenTracker reports.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 9002;

    private static LoginManager instance;

    private ArrayList<String> permissions = new ArrayList<>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        // Clears only the token; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                handleLoginResult(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", this.permissions);
        // The intent names no package, so Android throws ActivityNotFoundException when nothing
        // answers ACTION_LOGIN; the SDK falls back to its own login activity.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void handleLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }

        String userId = data != null ? data.getStringExtra("user_id") : null;
        String token = data != null ? data.getStringExtra("token") : null;
        if (resultCode != Activity.RESULT_OK || userId == null || userId.length() == 0
                || token == null || token.length() == 0) {
            callback.onError(new FacebookException("Login returned no account"));
            return;
        }

        AccessToken accessToken = new AccessToken(token, userId, data.getStringExtra("me"));
        AccessToken.setCurrentAccessToken(accessToken);
        // Every requested permission counts as granted here; the SDK takes the granted ones from
        // the new token and counts the rest as denied.
        callback.onSuccess(new LoginResult(accessToken, new HashSet<>(permissions), new HashSet<String>()));
    }
}
