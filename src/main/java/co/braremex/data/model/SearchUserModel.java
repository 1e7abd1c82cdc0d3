/*
 * Response whose row wraps a list of found users, each with account, first name, image and user
 * id.
 */
package co.braremex.data.model;

import java.util.ArrayList;

public class SearchUserModel extends CommonBase {
    public Row row;

    public class Row {
        public ArrayList<User> users;
    }

    public class User {
        public String account;
        public String first_name;
        public String image;
        public String user_id;
    }
}
