/*
 * Holds the views of one post row, such as avatar, post image, name, coin and type icons, so they
 * are looked up once and reused.
 */
package co.braremex.ui.holders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.ui.tools.BridgeImgView;

public class PostHolder {
  public BridgeImgView profileIcon;
  public ImageView postImage;
  public TextView nameText;
  public TextView coinText;
  public ImageView pictureIcon;
  public RelativeLayout listItem;
  public RelativeLayout imageLayout;
  public ImageView videoIcon;
  public ImageView coinIcon;
  public ImageView galleryIcon;
  public RelativeLayout titleLayout;
}
