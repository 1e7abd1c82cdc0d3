/*
 * Response listing posts as rows, each with author account, id and image, coin stored as a string,
 * the post and its icon, and ref and post_type strings. The static strings name video and image
 * types and album, picture and video refs. They are not final, and REF_VIDEO holds the same text
 * as TYPE_VIDEO.
 */
package co.braremex.data.model;

import java.util.ArrayList;

public class FollowPostsModel extends CommonBase {

    public static String TYPE_VIDEO = "video";
    public static String TYPE_IMG = "image";
    public static String REF_ALBUM = "album";
    public static String REF_PICTURE = "picture";
    public static String REF_VIDEO = "video";

    public ArrayList<Rows> rows;

    public class Rows {
        public String account;
        public String user_id;
        public String image;
        public String coin;
        public String id;
        public String post;
        public String post_icon;
        public String ref;
        public String post_type;
    }

}
