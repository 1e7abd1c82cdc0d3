// Stand-in for the in-app billing inventory, which can't be had here: the purchases owned and not
// yet consumed (see IabHelper).
package co.braremex.billing.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final ArrayList<Purchase> purchases = new ArrayList<>();

    Inventory(List<Purchase> purchases) {
        this.purchases.addAll(purchases);
    }

    public List<Purchase> getAllPurchases() {
        // Returns its own list rather than a copy, so changes to it show in this inventory.
        return purchases;
    }
}
