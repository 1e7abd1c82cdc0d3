/*
 * Gson-bound response for a page of comments. The row holds a last_page flag and the comment list,
 * and each comment's date arrives as an object wrapping a long.
 */
package co.braremex.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommentsListModel extends CommonBase {

    public Row row;

    public class Row {
        public boolean last_page;
        public ArrayList<Comments> comments;
    }

    public class Comments {
        public String id;
        public String account;
        public String user_id;
        public String image;
        public String comment;
        public Date date;
    }

    public class Date {
        /**
         * Gson reads this long from the JSON key "$date" inside each comment's date object.
         */
        @SerializedName("$date")
        public long date;
    }
}
