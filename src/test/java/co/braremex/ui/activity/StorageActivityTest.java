/*
 * Sets up seven purchases: one account posts seven one-coin pictures, and a second account gets
 * seven coins and buys each. The storage screen must then mark its window secure. Through paging,
 * it must show all seven posts in the order the server's purchase list gives for seven rows from
 * offset 0.
 */
package co.braremex.ui.activity;

import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListAdapter;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.ServerTestBase;
import co.braremex.api.ProfileApi;
import co.braremex.api.UserApi;
import co.braremex.data.model.CoinModel;
import co.braremex.data.model.PurchaseModel;
import co.braremex.ui.items.PostItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static co.braremex.ServerCalls.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StorageActivityTest extends ServerTestBase {

    @Test
    public void listsPurchasedPostsAndPagesOnFromTheFirstPage() throws Exception {
        register("seller@example.com");
        // A set, so the first comparison ignores order; order is checked separately against the
        // server listing.
        Set<String> bought = new HashSet<>();
        for (int i = 0; i < 7; i++) {
            bought.add(post(1, "picture").id);
        }
        // register makes the new account the active one, so the purchases below are made by the
        // buyer, and seven coins at one coin each buy exactly the seven posts.
        server.setCoins(register("buyer@example.com"), 7);
        for (String id : bought) {
            ServerCalls.<CoinModel>call(l -> ProfileApi.getInstance().getPurchase(id, l));
        }

        StorageActivity screen = Robolectric.buildActivity(StorageActivity.class).setup().get();
        // Masking the window flags with FLAG_SECURE gives nonzero only when the screen has set the
        // secure flag.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        GridView grid = screen.findViewById(R.id.storage_listview);
        // The grid binds the first page's last row, which asks for the next page.
        waitFor(() -> grid.getAdapter().getCount() >= 7);

        ListAdapter adapter = grid.getAdapter();
        List<String> shown = new ArrayList<>(), listed = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(((PostItem) adapter.getItem(i)).itemId);
        }
        // One request for seven rows from offset 0 returns the server's whole order in a single
        // page, the reference the screen's paged results must match.
        for (PurchaseModel.Rows row : ServerCalls.<PurchaseModel>call(l -> UserApi.getInstance().getPurchases("7", "0", l)).rows) {
            listed.add(row.id);
        }
        assertEquals(bought, new HashSet<>(shown));
        // Pages follow one another in the server's order.
        assertEquals(listed, shown);
    }
}
