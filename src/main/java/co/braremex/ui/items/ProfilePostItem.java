/*
 * Flattens a UserPostsModel.Rows into plain string fields that the profile grid and its click
 * listener read. Every field is copied as it is, with no checks, so each is null whenever the
 * row's value was.
 */
package co.braremex.ui.items;

import co.braremex.data.model.UserPostsModel;

/**
 * Profile post view item
 */
public class ProfilePostItem {
  public String itemId;
  public String postType;
  public String post;
  public String coin;
  public String postIcon;
  public String image;
  public String ref;
  public String credit;

  /**
   * Copies a profile post row. coin is kept as the server sent it, and image is the post
   * thumbnail, the same as postIcon.
   */
  public ProfilePostItem(UserPostsModel.Rows row) {
    this.itemId = row.id;
    this.postType = row.post_type;
    this.post = row.post;
    this.coin = row.coin;
    this.postIcon = row.post_icon;
    this.image = row.post_icon;
    this.ref = row.ref;
    this.credit = row.credit;
  }
}
