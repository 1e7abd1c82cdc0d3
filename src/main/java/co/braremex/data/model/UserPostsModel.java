/*
 * Response listing one user's posts as rows with post, icon, ref, id and type. Credit and coin are
 * strings here, unlike the floats in UserListModel.
 */
package co.braremex.data.model;

import java.util.ArrayList;

public class UserPostsModel extends CommonBase {

    public static String TYPE_VIDEO = "video";
    public static String TYPE_IMG = "image";

    public ArrayList<Rows> rows;

    public class Rows {
        public String post;
        public String post_icon;
        public String credit;
        public String coin;
        public String ref;
        public String id;
        public String post_type;
    }

}
