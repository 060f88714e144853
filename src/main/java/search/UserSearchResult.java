package search;

/** The answer to a user search: the user found, with the code a friend request needs. */
public class UserSearchResult {
    public User data;

    public static class User {
        public String uid;
        public String name;
        public String short_no;
        public String vercode;
    }
}
