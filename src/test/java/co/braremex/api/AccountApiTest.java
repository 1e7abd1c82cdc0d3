/*
 * Registers two users, has the second follow the first, and then checks the followee's profile and
 * follower list through UserApi.
 */
package co.braremex.api;

import co.braremex.ServerTestBase;
import co.braremex.data.model.CommonBase;
import co.braremex.data.model.FollowListModel;
import co.braremex.data.model.UserInfoModel;

import org.junit.Test;

import static co.braremex.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountApiTest extends ServerTestBase {

    @Test
    public void followShowsOnTheFolloweesProfileAndFollowers() throws Exception {
        String followee = register("fiona.followee@example.com");
        // Registering fred second makes him the session user, so the follow and the follow flag on
        // the profile both belong to him.
        String follower = register("fred.follower@example.com");
        CommonBase followed = call(l -> AccountApi.getInstance().followUser(followee, l));
        // 20000 is the code the server puts on a successful answer; BridgeApplicationTest expects
        // it too.
        assertEquals(20000, followed.code);
        UserInfoModel info = call(l -> UserApi.getInstance().getUserInfo(followee, l));
        assertEquals(1, info.row.follower_count);
        assertTrue(info.row.follow);
        FollowListModel followers = call(l -> UserApi.getInstance().getFollowers(followee, 6, 0, l));
        assertEquals(follower, followers.rows.get(0).user_id);
    }
}
