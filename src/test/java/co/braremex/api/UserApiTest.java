/*
 * Checks that a user search finds a registered user whatever the case of the query, and returns an
 * empty list when nothing matches.
 */
package co.braremex.api;

import co.braremex.ServerTestBase;
import co.braremex.data.model.SearchUserModel;

import org.junit.Test;

import static co.braremex.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UserApiTest extends ServerTestBase {

    @Test
    public void searchFindsARegisteredUserIgnoringCase() throws Exception {
        String id = register("zelda.search@example.com");
        SearchUserModel found = call(l -> UserApi.getInstance().searchUsers("ZELDA", 6, 0, l));
        assertEquals(id, found.row.users.get(0).user_id);
        SearchUserModel none = call(l -> UserApi.getInstance().searchUsers("nobody", 6, 0, l));
        assertTrue(none.row.users.isEmpty());
    }
}
