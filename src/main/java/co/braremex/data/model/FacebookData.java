/*
 * Holds a user profile as nested fields: id, gender, email and names, an age range with only its
 * minimum, and a picture wrapping a silhouette flag and URL.
 */
package co.braremex.data.model;

public class FacebookData {
    public String id;
    public String gender;
    public String email;
    public String first_name;
    public String last_name;
    public AgeRange age_range;
    public Picture picture;

    public class Picture {
        public Data data;

        public class Data {
            public boolean is_silhouette;
            public String url;
        }
    }

    public class AgeRange {
        public int min;
    }
}
