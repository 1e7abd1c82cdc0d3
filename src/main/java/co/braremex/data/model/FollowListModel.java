/*
 * Response listing users as rows, each with a following flag, account, user id and image.
 */
package co.braremex.data.model;

import java.util.ArrayList;

public class FollowListModel extends CommonBase {

    public ArrayList<Rows> rows;

    public class Rows {
        public boolean following;
        public String account;
        public String user_id;
        public String image;
    }
}
