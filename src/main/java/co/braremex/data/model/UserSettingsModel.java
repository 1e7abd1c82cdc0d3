/*
 * Response whose row gives coin and credit balances, a follower count, and two exchange rates,
 * default and current. Each rate pairs a float with a currency string.
 */
package co.braremex.data.model;

public class UserSettingsModel extends CommonBase {

    public Row row;

    public class Row {
        public float coin;
        public DefaultExchangeRate default_exchange_rate;
        public ExchangeRate exchange_rate;
        public float credit;
        public int follower;
    }

    public class ExchangeRate {
        public float exchange_rate;
        public String currency;
    }

    public class DefaultExchangeRate {
        public float exchange_rate;
        public String currency;
    }

}
