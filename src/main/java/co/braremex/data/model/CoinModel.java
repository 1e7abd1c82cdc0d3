/*
 * Response whose single row carries a float coin value and an integer amount.
 */
package co.braremex.data.model;

public class CoinModel extends CommonBase {

    public Row row;

    public class Row {
        public float coin;
        public int amount;
    }

}
