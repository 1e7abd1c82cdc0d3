/*
 * Sends GET requests for users, posts, comments, notifications, settings and coin products through
 * BaseApi.send, each naming the answer class Gson fills. Paged lists take a limit and an offset
 * that are turned into decimal text before sending, so a page of 20 after 40 rows sends
 * limit=20&offset=40. A null text argument drops its pair from the query. Callers use the shared
 * object from getInstance.
 */
package co.braremex.api;

import co.braremex.data.model.CoinItemListModel;
import co.braremex.data.model.CommentsListModel;
import co.braremex.data.model.FollowListModel;
import co.braremex.data.model.FollowPostsModel;
import co.braremex.data.model.NotificationListModel;
import co.braremex.data.model.PostDetailModel;
import co.braremex.data.model.PurchaseModel;
import co.braremex.data.model.SearchUserModel;
import co.braremex.data.model.SettingsModel;
import co.braremex.data.model.UserInfoModel;
import co.braremex.data.model.UserListModel;
import co.braremex.data.model.UserPostsModel;
import co.braremex.data.model.UserSettingsModel;

import com.android.volley.Request;

/**
 * Read requests: users, posts, comments, settings and coin products.
 */
public class UserApi extends BaseApi {

    private static UserApi instance = null;

    /**
     * Created on first call; synchronized so parallel first calls can't make two objects.
     */
    public static synchronized UserApi getInstance() {
        if (instance == null) {
            instance = new UserApi();
        }
        return instance;
    }

    public void searchUsers(String keyword, int limit, int offset, ResponseListener<SearchUserModel> listener) {
        // A null keyword leaves only the paging pairs; encode sends any spaces in it as '+'.
        send(Request.Method.GET, "users/search", SearchUserModel.class, listener, "keyword", keyword, "limit", "" + limit, "offset", "" + offset);
    }

    /**
     * A null sort keeps the sort of the previous request.
     */
    public void getUsers(String sort, int limit, int offset, ResponseListener<UserListModel> listener) {
        // A null sort is omitted by send rather than sent as the text "null".
        send(Request.Method.GET, "users", UserListModel.class, listener, "sort", sort, "limit", "" + limit, "offset", "" + offset);
    }

    public void getUserInfo(String userId, ResponseListener<UserInfoModel> listener) {
        send(Request.Method.GET, "users/info", UserInfoModel.class, listener, "user_id", userId);
    }

    public void getUserPosts(String userId, int limit, int offset, ResponseListener<UserPostsModel> listener) {
        send(Request.Method.GET, "users/posts", UserPostsModel.class, listener, "user_id", userId, "limit", "" + limit, "offset", "" + offset);
    }

    /**
     * The signed-in user's purchased posts.
     */
    public void getPurchases(String limit, String offset, ResponseListener<PurchaseModel> listener) {
        // Unlike the other paged calls, limit and offset arrive as text here, so a null in either
        // one is omitted instead of formatted.
        send(Request.Method.GET, "users/purchases", PurchaseModel.class, listener, "limit", limit, "offset", offset);
    }

    /**
     * Posts of the users the signed-in user follows.
     */
    public void getFollowPosts(int limit, int offset, ResponseListener<FollowPostsModel> listener) {
        send(Request.Method.GET, "posts/follow", FollowPostsModel.class, listener, "limit", "" + limit, "offset", "" + offset);
    }

    public void getPost(String postId, ResponseListener<PostDetailModel> listener) {
        send(Request.Method.GET, "posts/detail", PostDetailModel.class, listener, "post_id", postId);
    }

    /**
     * Newest first.
     */
    public void getComments(String postId, int limit, int offset, ResponseListener<CommentsListModel> listener) {
        send(Request.Method.GET, "posts/comments", CommentsListModel.class, listener, "post_id", postId, "limit", "" + limit, "offset", "" + offset);
    }

    /**
     * keys is a comma-separated list of SettingsModel.Row fields.
     */
    public void getSettings(String keys, ResponseListener<SettingsModel> listener) {
        // The commas of a list such as "a,b" go out encoded as a%2Cb.
        send(Request.Method.GET, "settings", SettingsModel.class, listener, "keys", keys);
    }

    /**
     * keys is a comma-separated list of UserSettingsModel.Row fields.
     */
    public void getUserSettings(String keys, ResponseListener<UserSettingsModel> listener) {
        send(Request.Method.GET, "users/settings", UserSettingsModel.class, listener, "keys", keys);
    }

    public void getCoinProducts(String lang, ResponseListener<CoinItemListModel> listener) {
        // lang comes from the caller here, whereas registerVisitor reads it from AppUtils itself.
        send(Request.Method.GET, "coins/products", CoinItemListModel.class, listener, "lang", lang);
    }

    public void getNotifications(int limit, int offset, ResponseListener<NotificationListModel> listener) {
        // No user id is sent; the only identity in the query is the hashkey that send adds.
        send(Request.Method.GET, "notifications", NotificationListModel.class, listener, "limit", "" + limit, "offset", "" + offset);
    }

    /**
     * A null or empty userId means the signed-in user.
     */
    public void getFollowers(String userId, int limit, int offset, ResponseListener<FollowListModel> listener) {
        // An empty userId is still sent as user_id= with no value, while null leaves the pair out.
        send(Request.Method.GET, "users/followers", FollowListModel.class, listener, "user_id", userId, "limit", "" + limit, "offset", "" + offset);
    }

    /**
     * A null or empty userId means the signed-in user.
     */
    public void getFollowings(String userId, int limit, int offset, ResponseListener<FollowListModel> listener) {
        // Takes the same parameters as getFollowers; only the path differs.
        send(Request.Method.GET, "users/following", FollowListModel.class, listener, "user_id", userId, "limit", "" + limit, "offset", "" + offset);
    }
}
