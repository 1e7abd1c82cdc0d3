/*
 * Response shape for a list of coin products: a row wrapping items, each with product id, texts,
 * currency, float price and integer amount.
 */
package co.braremex.data.model;

import java.util.ArrayList;

public class CoinItemListModel extends CommonBase {

    public Row row;

    public class Row {
        public ArrayList<Item> items;
    }

    public class Item {
        public String product_id;
        public String title;
        public String description;
        public String currency;
        public float price;
        public int amount;
    }

}
