/*
 * Sends profile updates, the push token, coin-priced post purchases and store receipt checks
 * through BaseApi.send, each with the verb, path and answer class it needs. Callers use the shared
 * object from getInstance.
 */
package co.braremex.api;

import co.braremex.data.model.CoinModel;
import co.braremex.data.model.CoinValidate;
import co.braremex.data.model.CommonBase;

import com.android.volley.Request;

/**
 * Profile, push token, post purchase and receipt validation requests.
 */
public class ProfileApi extends BaseApi {

    private static ProfileApi instance = null;

    public static synchronized ProfileApi getInstance() {
        if (instance == null) {
            instance = new ProfileApi();
        }
        return instance;
    }

    public void updateFcmToken(String token, ResponseListener<CommonBase> listener) {
        // A null token drops the fcm_token pair from the query.
        send(Request.Method.PUT, "users/fcm", CommonBase.class, listener, "fcm_token", token);
    }

    /**
     * Blank values keep the stored ones, except aboutme. A taken account answers 40601.
     */
    public void updateProfile(String firstName, String account, String aboutme, String gender, ResponseListener<CommonBase> listener) {
        // A null argument removes its pair from the query, whereas "" is still sent as an empty
        // value.
        send(Request.Method.PUT, "users/profile", CommonBase.class, listener, "first_name", firstName, "account", account, "aboutme", aboutme, "gender", gender);
    }

    /**
     * Buys the post with coins; too few coins answers 40620. row.coin is the new balance.
     */
    public void getPurchase(String postId, ResponseListener<CoinModel> listener) {
        // Despite the get in its name this is a POST that spends coins.
        send(Request.Method.POST, "posts/purchase", CoinModel.class, listener, "post_id", postId);
    }

    /**
     * Checks a purchase's original JSON against the payload the server issued.
     */
    public void validatePurchase(String purchase, ResponseListener<CoinValidate> listener) {
        // Answers CoinValidate rather than CoinModel.
        send(Request.Method.POST, "coins/validate", CoinValidate.class, listener, "purchase", purchase);
    }
}
