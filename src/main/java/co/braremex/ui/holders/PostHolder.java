package co.braremex.ui.holders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.ui.tools.BridgeImgView;

/**
 * Field bag for one post row's views. Every field is null until the caller assigns it.
 */
public class PostHolder {
  public BridgeImgView thumbImage;
  public ImageView typeIcon;
  public TextView titleText;
  public TextView subtitleText;
  public ImageView badgeIcon;
  public RelativeLayout coinLayout;
  public RelativeLayout userLayout;
  public ImageView commentIcon;
  public ImageView likeIcon;
  public ImageView checkIcon;
  public RelativeLayout postLayout;
}
