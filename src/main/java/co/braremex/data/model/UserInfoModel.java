/*
 * Response whose row gives a user's profile: name, gender, image and about text, following,
 * follower and post counts, and follow and favorite flags.
 */
package co.braremex.data.model;

public class UserInfoModel extends CommonBase {
    public Row row;

    public class Row {
        public String first_name;
        public String gender;
        public String image;
        public String aboutme;
        public int following_count;
        public int follower_count;
        public int post_count;
        public boolean follow;
        public boolean favorite;
    }

}
