/*
 * Response listing purchased posts as rows with owner account, id and image, coin as a string,
 * post id, icon, ref and post_type.
 */
package co.braremex.data.model;

import java.util.ArrayList;

public class PurchaseModel extends CommonBase {

    public ArrayList<Rows> rows;

    public class Rows {
        public String account;
        public String user_id;
        public String image;
        public String coin;
        public String id;
        public String post_icon;
        public String ref;
        public String post_type;
    }
}
