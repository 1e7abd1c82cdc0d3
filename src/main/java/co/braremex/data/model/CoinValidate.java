/*
 * Response whose row holds one boolean validation flag, plus the CommonBase fields.
 */
package co.braremex.data.model;

public class CoinValidate extends CommonBase {
    public Row row;

    public class Row {
        public boolean validation;
    }

}
