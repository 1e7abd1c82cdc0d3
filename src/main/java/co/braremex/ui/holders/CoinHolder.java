package co.braremex.ui.holders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Field bag for one coin row's views. All layouts and icons start null until assigned.
 */
public class CoinHolder {
  public LinearLayout rootLayout;
  public TextView titleText;
  public TextView descText;
  public RelativeLayout itemLayout;
  public RelativeLayout creditLayout;
  public RelativeLayout imageLayout;
  public ImageView iconTop;
  public ImageView iconRight;
  public ImageView iconBottom;
  public ImageView iconLeft;
}
