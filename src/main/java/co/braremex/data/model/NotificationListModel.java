/*
 * Response listing notification rows: the user with image and following flag, a type, post id,
 * type and icon, an integer coin count and a date.
 */
package co.braremex.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationListModel extends CommonBase {

    public ArrayList<Rows> rows;

    public class Rows {
        public String user_id;
        public String image;
        public String type;
        public boolean following;
        public String post_type;
        public String account;
        public String post_icon;
        public int coin;
        public String post_id;
        public Date date;
    }

    public class Date {
        /**
         * Gson reads this long from the JSON key "$date" inside each notification's date object.
         */
        @SerializedName("$date")
        public long date;
    }
}
