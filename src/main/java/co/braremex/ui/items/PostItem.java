/*
 * Copies either a followed-post row or a purchased-post row into one item type, field by field.
 */
package co.braremex.ui.items;

import co.braremex.data.model.FollowPostsModel;
import co.braremex.data.model.PurchaseModel;

/**
 * User post view item
 */
public class PostItem {
  public String postIcon;
  public String postType;
  public String itemId;
  public String coin;
  public String account;
  public String image;
  public String post;
  public String userId;
  public String reference;

  public PostItem(FollowPostsModel.Rows row) {
    this.postIcon = row.post_icon;
    this.postType = row.post_type;
    this.itemId = row.id;
    this.coin = row.coin;
    this.account = row.account;
    this.image = row.image;
    this.post = row.post;
    this.userId = row.user_id;
    // The row's ref field is stored under the name reference.
    this.reference = row.ref;
  }

  /**
   * Purchase rows carry no post text, so post stays null for items built here.
   */
  public PostItem(PurchaseModel.Rows row) {
    this.postIcon = row.post_icon;
    this.postType = row.post_type;
    this.itemId = row.id;
    this.coin = row.coin;
    this.account = row.account;
    this.image = row.image;
    this.userId = row.user_id;
    this.reference = row.ref;
  }
}
