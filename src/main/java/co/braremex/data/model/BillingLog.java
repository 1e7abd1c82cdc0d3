/*
 * Plain holder for one billing step: request and response strings, a step label, and a nested
 * Receipt whose fields are all strings.
 */
package co.braremex.data.model;

public class BillingLog {

    public String request;
    public String response;
    public String step;
    public Receipt purchase_info;

    public static class Receipt {
        public String orderId;
        public String packageName;
        public String productId;
        public String purchaseTime;
        public String purchaseState;
        public String developerPayload;
        public String purchaseToken;
    }

}
