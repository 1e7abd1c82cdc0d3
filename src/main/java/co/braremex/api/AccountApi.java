/*
 * Builds the account, social and coin requests on top of BaseApi.send. Each method fixes the HTTP
 * verb, the path after the host URL, the class Gson fills from the answer, and the name/value
 * pairs for the query string. A caller takes the shared object from getInstance, calls one method,
 * and gets either the parsed answer or an error code through its listener. The object keeps no
 * request state, so calls may overlap.
 */
package co.braremex.api;

import co.braremex.app.BridgeApplication;
import co.braremex.data.model.CoinModel;
import co.braremex.data.model.CoinPayload;
import co.braremex.data.model.CommonBase;
import co.braremex.data.model.RegisterUser;
import co.braremex.tool.AppUtils;

import com.android.volley.Request;

/**
 * Account, follow, like, comment and coin requests.
 */
public class AccountApi extends BaseApi {

    /**
     * Created on first use by getInstance and never replaced afterwards.
     */
    private static AccountApi instance = null;

    /**
     * Synchronized so two threads calling at once can't both see null and build separate objects;
     * the class has no fields of its own, so one object serves every caller.
     */
    public static synchronized AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    /**
     * Signs up or signs in with exactly one of googleId and facebookId; gender and image may be
     * null.
     */
    public void registerUser(String googleId, String facebookId, String email, String appVer, String fcmToken, String firstName, String lastName, String gender, String image, ResponseListener<RegisterUser> listener) {
        // Every argument travels as a query parameter, and send drops whichever of googleId,
        // facebookId, gender or image is null instead of sending it as text.
        send(Request.Method.POST, "users/register", RegisterUser.class, listener, "google_id", googleId, "facebook_id", facebookId, "email", email,
                "app_ver", appVer, "fcm_token", fcmToken, "first_name", firstName, "last_name", lastName, "gender", gender, "image", image);
    }

    public void registerVisitor(ResponseListener<CommonBase> listener) {
        // Takes nothing from the caller: the device's Android ID, the app's version name and the
        // current language identify the visitor.
        send(Request.Method.POST, "users/visitor", CommonBase.class, listener, "device_id", AppUtils.getAndroidId(),
                "app_ver", BridgeApplication.getInstance().getVersionName(), "lang", AppUtils.getLanguage());
    }

    public void followUser(String userId, ResponseListener<CommonBase> listener) {
        send(Request.Method.POST, "users/follow", CommonBase.class, listener, "user_id", userId);
    }

    public void unfollowUser(String userId, ResponseListener<CommonBase> listener) {
        // Same path as followUser; only the DELETE verb makes this an unfollow.
        send(Request.Method.DELETE, "users/follow", CommonBase.class, listener, "user_id", userId);
    }

    public void likePost(String postId, ResponseListener<CommonBase> listener) {
        send(Request.Method.POST, "posts/like", CommonBase.class, listener, "post_id", postId);
    }

    public void addComment(String comment, String postId, ResponseListener<CommonBase> listener) {
        send(Request.Method.POST, "posts/comments", CommonBase.class, listener, "comment", comment, "post_id", postId);
    }

    /**
     * Removes the signed-in user's profile image.
     */
    public void deleteProfileImage(ResponseListener<CommonBase> listener) {
        send(Request.Method.DELETE, "users/image", CommonBase.class, listener);
    }

    /**
     * The one-time coin reward for a Play Store review; row.coin is the new balance.
     */
    public void getReviewReward(ResponseListener<CoinModel> listener) {
        send(Request.Method.POST, "coins/review", CoinModel.class, listener);
    }

    public void withdraw(String name, String paypal, ResponseListener<CommonBase> listener) {
        send(Request.Method.POST, "users/withdraw", CommonBase.class, listener, "name", name, "paypal", paypal);
    }

    /**
     * Coins for successCount invites sent by SMS.
     */
    public void sendSmsReward(int successCount, ResponseListener<CoinModel> listener) {
        // The count goes out as decimal text, so 3 becomes count=3.
        send(Request.Method.POST, "coins/sms", CoinModel.class, listener, "count", "" + successCount);
    }

    /**
     * A new developer payload for buying productId.
     */
    public void getCoinPayload(String productId, ResponseListener<CoinPayload> listener) {
        send(Request.Method.POST, "coins/payload", CoinPayload.class, listener, "product_id", productId);
    }

    /**
     * Credits the coins of a validated and consumed purchase (its original JSON).
     */
    public void chargeCoins(String purchase, ResponseListener<CoinModel> listener) {
        // The purchase JSON rides in the query string, URL-encoded by send, not in a request body.
        send(Request.Method.POST, "coins/charge", CoinModel.class, listener, "purchase", purchase);
    }
}
