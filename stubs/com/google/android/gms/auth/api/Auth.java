// Stand-in for the Google Sign-In API, which can't be had here. It makes up no account: the
// sign-in screen is the Intent getSignInIntent returns (action ACTION_SIGN_IN), which the app
// starts for result; whoever runs the app plays that screen and answers RESULT_OK with the account
// as String extras of the result Intent:
//   "id" (required), "email", "displayName", "givenName", "familyName", "photoUrl".
// A cancelled result, or one without data or without "id", is a failed sign-in.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Auth {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.SIGN_IN";

    public static final Object GOOGLE_SIGN_IN_API = new Object();

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static class SignInApi {

        private SignInApi() {
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            // Ignores the client; the SDK's intent opens the Play services sign-in activity.
            return new Intent(ACTION_SIGN_IN);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data != null ? data.getStringExtra("id") : null;
            if (id == null || id.length() == 0) {
                // A failed result here carries no Status; the SDK's result reports the error code
                // through getStatus().
                return new GoogleSignInResult(null);
            }

            String photoUrl = data.getStringExtra("photoUrl");
            return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra("email"),
                    data.getStringExtra("displayName"), data.getStringExtra("givenName"),
                    data.getStringExtra("familyName"), photoUrl != null ? Uri.parse(photoUrl) : null));
        }

        /**
         * No account is kept here, so signing out only reports its status.
         */
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<Status>(new Status());
        }
    }
}
