/*
 * Response whose row gives one float exchange rate and its currency string.
 */
package co.braremex.data.model;

public class ExchangeRateModel extends CommonBase {

    public Row row;

    public class Row {
        public float exchange_rate;
        public String currency;
    }

}
