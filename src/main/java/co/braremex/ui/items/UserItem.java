/*
 * Holds one user's display fields for a user list; only the six-argument constructor sets posts,
 * and the other leaves it null.
 */
package co.braremex.ui.items;

import co.braremex.data.model.UserListModel;

import java.util.ArrayList;

/**
 * User view item
 */
public class UserItem {
  public String image;
  public String description;
  public String account;
  public String userId;
  public ArrayList<UserListModel.Posts> posts;
  public boolean following;

  public UserItem(String image, String description, String account, boolean following, String userId) {
    this.image = image;
    this.description = description;
    this.account = account;
    this.following = following;
    this.userId = userId;
  }

  public UserItem(String image, String description, String account, boolean following, String userId,
                  ArrayList<UserListModel.Posts> posts) {
    this.image = image;
    this.description = description;
    this.account = account;
    this.following = following;
    this.userId = userId;
    // Stores the caller's list itself, so later changes to that list show up through this item.
    this.posts = posts;
  }
}
