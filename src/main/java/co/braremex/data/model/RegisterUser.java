/*
 * Response whose row describes a registered user: uri, account, hashkey, user id, join type and
 * about text.
 */
package co.braremex.data.model;

public class RegisterUser extends CommonBase {

    public Row row;

    public class Row {
        public String uri;
        public String account;
        public String hashkey;
        public String user_id;
        public String join_type;
        public String aboutme;
    }

}
