/*
 * Response whose row describes one post: description, post, like and comment counts, and liked and
 * purchased flags.
 */
package co.braremex.data.model;

public class PostDetailModel extends CommonBase {

    public Row row;

    public class Row {
        public String description;
        public String post;
        public int like_cnt;
        public int comment_cnt;
        public boolean liked;
        public boolean purchased;
    }
}
