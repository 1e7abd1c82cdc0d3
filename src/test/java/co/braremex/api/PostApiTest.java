/*
 * Checks that liking a post through AccountApi and unliking it through PostApi each toggle the
 * liked flag and the like count that the viewer sees.
 */
package co.braremex.api;

import co.braremex.ServerCalls;
import co.braremex.ServerTestBase;
import co.braremex.data.model.CommonBase;
import co.braremex.data.model.PostDetailModel;

import org.junit.Test;

import static co.braremex.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PostApiTest extends ServerTestBase {

    @Test
    public void likeThenUnlike() throws Exception {
        register("paula.poster@example.com");
        String post = ServerCalls.post(0, "picture").id;
        // The post belongs to paula; registering liam afterwards makes him the user who likes it.
        register("liam.liker@example.com");
        // Liking goes through AccountApi and unliking through PostApi, and both act on the same
        // post id.
        ServerCalls.<CommonBase>call(l -> AccountApi.getInstance().likePost(post, l));
        PostDetailModel liked = call(l -> UserApi.getInstance().getPost(post, l));
        assertTrue(liked.row.liked);
        assertEquals(1, liked.row.like_cnt);
        ServerCalls.<CommonBase>call(l -> PostApi.getInstance().unlikePost(post, l));
        PostDetailModel unliked = call(l -> UserApi.getInstance().getPost(post, l));
        assertFalse(unliked.row.liked);
        assertEquals(0, unliked.row.like_cnt);
    }
}
