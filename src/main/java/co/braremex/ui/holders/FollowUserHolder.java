/*
 * Holds the views of one followed user's row so they are looked up once per inflated row. Fields
 * ending in 1, 2 and 3 belong to the first, second and third post cell in postRow. Each cell has
 * its own layout, image, coin icon and text, and video, picture and album badge.
 */
package co.braremex.ui.holders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.ui.tools.BridgeImgView;

/**
 * Field bag for one followed user's row: the user's own views and the three post cells under
 * them. Every field is null until assigned.
 */
public class FollowUserHolder {
  public TextView nameText;
  public TextView descText;
  public BridgeImgView profileImage;
  public LinearLayout listItem;
  public RelativeLayout followButton;
  public RelativeLayout followingButton;
  public LinearLayout postRow;
  public ImageView postDetail1;
  public ImageView postDetail2;
  public ImageView postDetail3;
  public ImageView coinIcon1;
  public ImageView coinIcon2;
  public ImageView coinIcon3;
  public TextView coinText1;
  public TextView coinText2;
  public TextView coinText3;
  public ImageView videoImg1;
  public ImageView videoImg2;
  public ImageView videoImg3;
  public ImageView pictureImg1;
  public ImageView pictureImg2;
  public ImageView pictureImg3;
  public RelativeLayout postLayout1;
  public RelativeLayout postLayout2;
  public RelativeLayout postLayout3;
  public ImageView albumImg1;
  public ImageView albumImg2;
  public ImageView albumImg3;
}
