// Stand-in for a Facebook access token, which can't be had here: it holds what the login screen
// handed back (user id, token and the Graph "me" JSON, see LoginManager). Changing the current
// token tells every AccessTokenTracker still tracking.
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    final String me;

    public AccessToken(String token, String userId, String me) {
        this.token = token;
        this.userId = userId;
        this.me = me;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        // Held only in memory for this process; the SDK also caches the current token so that it
        // survives a restart.
        currentAccessToken = accessToken;
        if (oldAccessToken != accessToken) {
            AccessTokenTracker.notifyChanged(oldAccessToken, accessToken);
        }
    }

    /**
     * Names the user only; the token itself is not written out.
     */
    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
