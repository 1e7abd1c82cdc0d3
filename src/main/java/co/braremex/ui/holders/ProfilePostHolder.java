/*
 * Holds the views of one grid cell. They are filled when ProfilePostGridAdapter inflates the cell
 * and read back from the view's tag when the cell is recycled.
 */
package co.braremex.ui.holders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Field bag for one profile post cell's views. All layouts and icons start null until assigned.
 */
public class ProfilePostHolder {
  public LinearLayout priceLayout;
  public TextView coinText;
  public TextView creditText;
  public RelativeLayout itemLayout;
  public RelativeLayout creditLayout;
  public RelativeLayout imageLayout;
  public ImageView videoIcon;
  public ImageView pictureIcon;
  public ImageView galleryIcon;
  public ImageView postImage;
}
