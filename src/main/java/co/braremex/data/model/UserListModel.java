/*
 * Response listing users as rows, each with account, id, image and about text and a list of posts.
 * In those posts credit and coin are floats, beside post, icon, ref, type and id strings.
 */
package co.braremex.data.model;

import java.util.ArrayList;

public class UserListModel extends CommonBase {

    public ArrayList<Rows> rows;

    public class Rows {
        public String account;
        public String user_id;
        public String image;
        public String aboutme;
        public ArrayList<Posts> posts;
    }

    public class Posts {
        public String post;
        public String post_icon;
        public float credit;
        public float coin;
        public String ref;
        public String post_type;
        public String id;

    }
}
