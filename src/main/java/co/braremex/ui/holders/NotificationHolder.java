package co.braremex.ui.holders;

import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.ui.tools.BridgeImgView;

/**
 * Field bag for one notification row's views. Every field is null until assigned.
 */
public class NotificationHolder {
  public RelativeLayout layout;
  public BridgeImgView image;
  public TextView nameText;
  public TextView messageText;
  public TextView dateText;
}
