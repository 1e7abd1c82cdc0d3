/*
 * Response whose row carries one payload string, on top of the CommonBase fields.
 */
package co.braremex.data.model;

public class CoinPayload extends CommonBase {
    public Row row;

    public class Row {
        public String payload;
    }
}
