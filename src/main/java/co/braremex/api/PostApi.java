/*
 * Sends the removing requests through BaseApi.send: three DELETE calls that name a post or comment
 * by id, and one POST that deactivates the account, all answered with CommonBase. Callers use the
 * shared object from getInstance.
 */
package co.braremex.api;

import co.braremex.data.model.CommonBase;

import com.android.volley.Request;

/**
 * Removing requests. The method names are the ones the callers use; each comment says what the
 * request does.
 */
public class PostApi extends BaseApi {

    private static PostApi instance = null;

    /**
     * Lazily created shared object; synchronized so concurrent first calls still produce only one.
     */
    public static synchronized PostApi getInstance() {
        if (instance == null) {
            instance = new PostApi();
        }
        return instance;
    }

    /**
     * Deletes the signed-in user's post.
     */
    public void deletePost(String postId, ResponseListener<CommonBase> listener) {
        send(Request.Method.DELETE, "posts", CommonBase.class, listener, "post_id", postId);
    }

    /**
     * Unlikes the post.
     */
    public void unlikePost(String postId, ResponseListener<CommonBase> listener) {
        send(Request.Method.DELETE, "posts/like", CommonBase.class, listener, "post_id", postId);
    }

    /**
     * Deletes a comment (by its author or the post's owner).
     */
    public void deleteComment(String commentId, ResponseListener<CommonBase> listener) {
        // Only the comment's id goes out; no post id is sent with it.
        send(Request.Method.DELETE, "posts/comments", CommonBase.class, listener, "comment_id", commentId);
    }

    /**
     * Deactivates the signed-in user's account with the given reason.
     */
    public void deactivateUser(String reason, ResponseListener<CommonBase> listener) {
        // Unlike the other calls here this one is a POST; a null reason is left out of the query.
        send(Request.Method.POST, "users/deactivate", CommonBase.class, listener, "reason", reason);
    }
}
