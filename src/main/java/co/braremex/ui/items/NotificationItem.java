/*
 * Turns one notification row from the server into display fields: full image URLs, a relative time
 * text and a localized message chosen by type.
 */
package co.braremex.ui.items;

import co.braremex.R;
import co.braremex.app.BridgeApplication;
import co.braremex.data.model.NotificationListModel;
import co.braremex.tool.AppUtils;
import co.braremex.ui.tools.ImageUtils;

/**
 * Notification view item
 */
public class NotificationItem {
  public String userId;
  public String image;
  public String postIcon;
  public String type;
  public String date;
  public String message;
  public String account;
  public String postId;
  public String postType;
  public int coin;
  public boolean following;

  public NotificationItem(NotificationListModel.Rows rows) {
    // Absolute URLs are kept as they are and relative ones are expanded; the post icon is always
    // expanded.
    if (ImageUtils.isAbsoluteUrl(rows.image)) {
      this.image = rows.image;
    } else {
      this.image = AppUtils.getFullImageUrl(rows.image);
    }
    this.postIcon = AppUtils.getFullImageUrl(rows.post_icon);

    this.coin = rows.coin;

    String name = rows.account;
    // Only the message uses the shortened name: a 20-character account becomes its first 15
    // characters plus "...", while account below keeps the full value.
    if (name.length() > 15) {
      name = name.substring(0, 15) + "...";
    }

    BridgeApplication context = BridgeApplication.getInstance();
    this.date = "  " + AppUtils.timeAgo(context, rows.date.date);

    this.type = rows.type;
    // An unlisted type, or a purchase of a post type other than video or image, leaves message
    // null.
    if ("purchase_post".equals(rows.type)) {
      String postType = rows.post_type;
      if ("video".equals(postType)) {
        this.message = context.getString(R.string.notification_post_video_purchase, name);
      } else if ("image".equals(postType)) {
        this.message = context.getString(R.string.notification_post_img_purchase, name);
      }
    } else if ("follower".equals(rows.type)) {
      this.message = context.getString(R.string.notification_follower, name);
    } else if ("comment".equals(rows.type)) {
      this.message = context.getString(R.string.notification_comment, name);
    } else if ("like".equals(rows.type)) {
      this.message = context.getString(R.string.like_msg, name);
    } else if ("favorite_new_post".equals(rows.type)) {
      this.message = context.getString(R.string.favorite_msg, name);
    }

    this.account = rows.account;
    this.userId = rows.user_id;
    this.following = rows.following;

    this.postId = rows.post_id;
    this.postType = rows.post_type;
  }
}
