package co.braremex.ui.items;

import co.braremex.data.model.UserListModel;

import java.util.ArrayList;

/**
 * User view item
 */
public class UserItem {
  public String userId;
  public String userName;
  public String imageUrl;
  public String bio;
  public ArrayList<UserListModel.Posts> posts;
  public boolean following;

  /**
   * posts stays null with this constructor. The six-argument one stores the given list by
   * reference.
   */
  public UserItem(String userId, String userName, String imageUrl, boolean following, String bio) {
    this.userId = userId;
    this.userName = userName;
    this.imageUrl = imageUrl;
    this.following = following;
    this.bio = bio;
  }

  public UserItem(String userId, String userName, String imageUrl, boolean following, String bio,
                  ArrayList<UserListModel.Posts> posts) {
    this.userId = userId;
    this.userName = userName;
    this.imageUrl = imageUrl;
    this.following = following;
    this.bio = bio;
    this.posts = posts;
  }
}
