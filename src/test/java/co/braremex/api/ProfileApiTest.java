/*
 * Checks buying a 10-coin post. With 5 coins the purchase fails with 40620 and nothing is charged;
 * with 25 coins it succeeds, leaves 15 and marks the post purchased.
 */
package co.braremex.api;

import co.braremex.ServerCalls;
import co.braremex.ServerTestBase;
import co.braremex.data.model.CoinModel;
import co.braremex.data.model.PostDetailModel;

import org.junit.Test;

import static co.braremex.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileApiTest extends ServerTestBase {

    @Test
    public void buyingAPostNeedsEnoughCoinsAndIsCharged() throws Exception {
        register("sam.seller@example.com");
        String post = ServerCalls.post(10, "picture").id;
        String buyer = register("bob.buyer@example.com");
        // setCoins sets the buyer's balance directly on the server, skipping the app.
        server.setCoins(buyer, 5);
        assertEquals(40620, ErrorCodes.<CoinModel>of(l -> ProfileApi.getInstance().getPurchase(post, l)));
        assertEquals(5f, ServerCalls.coins(), 0);

        server.setCoins(buyer, 25);
        CoinModel bought = call(l -> ProfileApi.getInstance().getPurchase(post, l));
        // 25 minus the price of 10 leaves 15, and the purchase answer carries that new balance.
        assertEquals(15f, bought.row.coin, 0);
        assertTrue(ServerCalls.<PostDetailModel>call(l -> UserApi.getInstance().getPost(post, l)).row.purchased);
    }
}
